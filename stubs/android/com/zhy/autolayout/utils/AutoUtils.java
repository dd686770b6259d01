// Stand-in for zhy AutoLayout's AutoUtils (com.zhy.autolayout.utils.AutoUtils): as with
// AutoLayoutActivity, views keep the sizes they declare, so both calls leave the view as it is
// (views without layout params included).
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    public static void auto(View view) {
    }

    public static void autoSize(View view) {
    }
}
