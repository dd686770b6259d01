// Stand-in for TalkingData's analytics agent (com.tendcloud.tenddata.TCAgent). An analytics
// service isn't rebuilt: this logs the settings the app makes when LOG_ON is set.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static boolean LOG_ON = true;

    /**
     * Only logs; TalkingData's init starts collecting and sending usage data.
     */
    public static void init(Context context) {
        if (LOG_ON) {
            Log.d("TCAgent", "init " + context.getPackageName());
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        if (LOG_ON) {
            Log.d("TCAgent", "report uncaught exceptions: " + report);
        }
    }
}
