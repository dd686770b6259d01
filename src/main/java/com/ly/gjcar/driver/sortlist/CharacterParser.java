/*
 * Converts each char of a string to its first Hanyu Pinyin reading through pinyin4j. It uses one
 * output format, configured in the constructor, for lower case, no tone marks and v in place of ü.
 * Chars with no reading pass through lower-cased, so "Abc中" becomes "abczhong". getInstance lazily
 * creates a shared instance under the class lock, but the public constructor also allows separate
 * instances.
 */
package com.ly.gjcar.driver.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into lower-case pinyin without tones ("中国" → "zhongguo"), through pinyin4j.
 * Characters that have no pinyin are kept, lower-cased.
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * Same as {@link #getSpelling(String)}.
     */
    public String convert(String text) {
        return getSpelling(text);
    }

    /**
     * For a character with several readings the first one is taken.
     */
    public String getSpelling(String text) {
        // text must not be null; an empty string gives an empty result.
        StringBuilder spelling = new StringBuilder();
        // Works on UTF-16 units, so each char is looked up on its own.
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // pinyin4j returns null for chars that have no reading, which sends them to the
                // lower-case branch below.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            if (readings != null && readings.length > 0) {
                spelling.append(readings[0]);
            } else {
                spelling.append(Character.toLowerCase(c));
            }
        }
        return spelling.toString();
    }
}
