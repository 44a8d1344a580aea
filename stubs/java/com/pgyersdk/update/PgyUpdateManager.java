// Stand-in for com.pgyersdk.update.PgyUpdateManager (Pgyer update-check SDK, not served by any registry).
// No update service here: every call is a no-op.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

    public static void setIsForced(boolean forced) {
    }

    public static void register(Activity activity) {
    }

    public static void unregister() {
    }
}
