/*
 * Holds a decoded {code, message, data} reply; its only behaviour is toString, which prints each
 * part on its own line.
 */
package com.ly.gjcar.driver.model;

/**
 * A server reply envelope {code, message, data} as a model (Gson fills it by field name).
 */
public class ResultData {

    private int code;
    private String message;
    private String data;

    @Override
    public String toString() {
        return "code=" + code + "\nmessage=" + message + "\ndata=" + data;
    }
}
