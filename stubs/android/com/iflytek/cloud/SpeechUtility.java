// Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud). The speech engine isn't rebuilt:
// createUtility keeps the parameters the app gives ("appid=…") and hands back the utility.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
