package com.obmevo.palmhealth.util;

import android.content.Context;
import android.util.Log;

/**
 * Push alias/tag registration. The JPush SDK is not available here (its stand-in only has
 * init/setDebugMode), so the alias is only logged.
 */
public class JPushUtil {

    /** The context is not needed while there is no push SDK. */
    public JPushUtil(Context context) {
    }

    public void setAliasAndTags(int sequence, String alias) {
        Log.i("JPushUtil", "alias " + alias + " (sequence " + sequence + ") not registered: no push SDK");
    }
}
