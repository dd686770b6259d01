/*
 * Holds a bank's name, readable through getName and never set inside this class.
 */
package com.ly.gjcar.driver.bean;

/**
 * A bank of the resource/bank list.
 */
public class BankBean {
    private String name;

    public String getName() {
        return name;
    }
}
