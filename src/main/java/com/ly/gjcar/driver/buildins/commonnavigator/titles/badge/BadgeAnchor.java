package com.ly.gjcar.driver.buildins.commonnavigator.titles.badge;

/**
 * Reference positions a badge can be placed against, each an edge, a center line or an edge
 * center.
 */
public enum BadgeAnchor {

    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    CONTENT_LEFT,
    CONTENT_TOP,
    CONTENT_RIGHT,
    CONTENT_BOTTOM,
    CENTER_X, // 水平中心
    CENTER_Y, // 垂直中心
    LEFT_EDGE_CENTER_X,
    TOP_EDGE_CENTER_Y,
    RIGHT_EDGE_CENTER_X,
    BOTTOM_EDGE_CENTER_Y
}
