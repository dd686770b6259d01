/*
 * Comparator that puts every '#' row after all others and orders the rest by plain String
 * comparison of their sort letters.
 */
package com.ly.gjcar.driver.sortlist;

import java.util.Comparator;

/**
 * Orders rows by their section letter, A to Z, with "#" (names that don't start with a letter)
 * last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean first = "#".equals(o1.getSortLetters());
        boolean second = "#".equals(o2.getSortLetters());
        if (first || second) {
            // Two '#' rows compare equal; a lone '#' on the left returns 1, which moves it later.
            return first == second ? 0 : (first ? 1 : -1);
        }
        // Sort letters other than '#' must be non-null here.
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
