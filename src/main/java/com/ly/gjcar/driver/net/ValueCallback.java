/*
 * Callback interface with two methods: one passes only a value, the other also passes an int
 * position.
 */
package com.ly.gjcar.driver.net;

/**
 * Hands a list item from an adapter to its screen: onValue for an action on the item,
 * onValueAt for a tap on the row at a position.
 */
public interface ValueCallback {

    void onValue(Object value);

    void onValueAt(Object value, int position);
}
