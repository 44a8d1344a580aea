// Stand-in for com.wn.utils.NetUtils of the in-house "com.wn" library (not served by any registry).
// Under Robolectric the shadow ConnectivityManager reports a connected network, so this is true there.
package com.wn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
