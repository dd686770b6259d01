// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api). The push service itself
// can't be had: this keeps the alias the app sets (readable through getAlias) and answers each call through TagAliasCallback on the main thread. Pushes reach the app's
// receiver as broadcasts with the actions and extras below, which match the manifest.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** Result code of an alias/tags call made before init (this stand-in's own code). */
    public static final int RESULT_NOT_INITIALIZED = -1;

    private static boolean debugMode;
    private static boolean initialized;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Only marks the interface ready and logs in debug mode; the JPush SDK's init also starts its
     * push service, but here no registration ID or push broadcast ever follows.
     */
    public static void init(Context context) {
        initialized = true;
        if (debugMode) {
            Log.d("JPush", "init " + context.getPackageName());
        }
    }

    /**
     * A null alias leaves the current one; "" clears it. Tags are only handed back.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        final int code = initialized ? 0 : RESULT_NOT_INITIALIZED;
        if (code == 0 && alias != null) {
            JPushInterface.alias = alias;
        }
        if (debugMode) {
            Log.d("JPush", "setAliasAndTags " + alias + " " + tags + " -> " + code);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, tags);
                }
            });
        }
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    /** The alias last set, or null if none was. */
    public static String getAlias() {
        return alias;
    }
}
