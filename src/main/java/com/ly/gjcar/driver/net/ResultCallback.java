/*
 * Callback interface with a typed result method and a separate finish method.
 */
package com.ly.gjcar.driver.net;

public interface ResultCallback<T> {

    void onResult(T result);

    void onFinish();
}
