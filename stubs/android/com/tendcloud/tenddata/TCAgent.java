// Stand-in for TalkingData's analytics agent (com.tendcloud.tenddata.TCAgent). An analytics
// service isn't rebuilt: this keeps the settings the app makes and logs them when LOG_ON is set.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static boolean LOG_ON = true;

    private static boolean reportUncaughtExceptions;

    public static void init(Context context) {
        if (LOG_ON) {
            Log.d("TCAgent", "init " + context.getPackageName());
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
        if (LOG_ON) {
            Log.d("TCAgent", "report uncaught exceptions: " + reportUncaughtExceptions);
        }
    }
}
