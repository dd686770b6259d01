/*
 * Carries a count and a source string together as one object; both are plain mutable fields.
 */
package com.ly.gjcar.driver.bean;

public class OrderListNumEventBus {
    private int num;
    private String source;

    public int getNum() {
        return num;
    }

    public String getSource() {
        return source;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
