package com.obmevo.palmhealth.util;

import android.content.Context;
import android.util.Log;

/**
 * Push alias/tag registration. The JPush SDK is not available here (its stand-in only has
 * init/setDebugMode), so the alias is only logged.
 */
public class JPushUtil {

    private final Context context;

    public JPushUtil(Context context) {
        this.context = context;
    }

    public void setAliasAndTags(int sequence, String alias) {
        Log.i("JPushUtil", "alias " + alias + " (sequence " + sequence + ") not registered: no push SDK");
    }
}
