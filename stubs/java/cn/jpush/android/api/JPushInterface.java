// Stand-in for cn.jpush.android.api.JPushInterface (JPush push SDK; needs native code and the JPush servers).
// Push is only initialised by the app, so both calls are no-ops.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
