/*
 * Mutable holder for the finish data of one order: a day count, start and finish dates, start and
 * finish coordinates, and the kilos and minutes values. Every field except day is a String, so
 * coordinates, dates and amounts are kept as text and are neither parsed nor checked here; callers
 * must convert them.
 */
package com.ly.gjcar.driver.bean;

public class OrderBaoFinishBean {
    /**
     * The only numeric field, so when it is never set it reads as 0 rather than null.
     */
    private int day;
    private String finishDate;
    /**
     * Coordinates are held as text, so a missing value reads as null, not as 0.
     */
    private String finishLat;
    private String finishLng;
    private String kilos;
    private String minutes;
    private String startDate;
    private String startLat;
    private String startLng;

    public int getDay() {
        return day;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public String getFinishLat() {
        return finishLat;
    }

    public String getFinishLng() {
        return finishLng;
    }

    public String getKilos() {
        return kilos;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartLat() {
        return startLat;
    }

    public String getStartLng() {
        return startLng;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public void setFinishLat(String finishLat) {
        this.finishLat = finishLat;
    }

    public void setFinishLng(String finishLng) {
        this.finishLng = finishLng;
    }

    public void setKilos(String kilos) {
        this.kilos = kilos;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }
}
