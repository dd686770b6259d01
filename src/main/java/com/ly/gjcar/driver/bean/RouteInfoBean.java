/*
 * Holds one itinerary stop's name with its start and end times as strings, exposed through getters
 * only.
 */
package com.ly.gjcar.driver.bean;

/**
 * A stop of a line day's itinerary (lineDayDetails), with its times as "HH:mm".
 */
public class RouteInfoBean {
    private String nodeName;
    private String startTime;
    private String endTime;

    public String getNodeName() {
        return nodeName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
