/*
 * Callback interface that receives a single new index value.
 */
package com.ly.gjcar.driver.twoview.expandable;

public interface IndexListener {
    void onIndexChanged(int newIndex);
}
