/*
 * Plain mutable holder with no validation. Fields start as null or 0, so a new row is unselected
 * and has no section letter until one is set.
 */
package com.ly.gjcar.driver.sortlist;

/**
 * One row of a letter-sorted list: a country or city name, its code, its section letter and
 * whether it is selected (1) or not (0).
 */
public class SortModel {

    private String name;
    private String countryId;
    /**
     * This is the value PinyinComparator compares; '#' sorts after every letter.
     */
    private String sortLetters;
    private int selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelectState(int selected) {
        this.selected = selected;
    }
}
