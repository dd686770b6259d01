/*
 * Runs only the base class's creation and sets no layout of its own.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;

public class HttpActivity extends LocationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
