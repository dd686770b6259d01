// Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud). The speech engine isn't rebuilt:
// createUtility hands back a utility; the parameters the app gives ("appid=…") go nowhere.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
