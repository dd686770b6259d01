// Stand-in for zhy AutoLayout's AutoLayoutActivity (com.zhy.autolayout): the app's activity base,
// an AppCompatActivity. The library's scaling of layout sizes to the screen is left out, so
// layouts keep the sizes they declare.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
