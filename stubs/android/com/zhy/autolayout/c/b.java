// Stand-in for zhy AutoLayout's AutoUtils (com.zhy.autolayout.utils.AutoUtils, named c.b by the
// callers): as with AutoLayoutActivity, views keep the sizes they declare, so both calls leave
// the view as it is (views without layout params included).
package com.zhy.autolayout.c;

import android.view.View;

public class b {

    public static void a(View view) {
    }

    public static void d(View view) {
    }
}
