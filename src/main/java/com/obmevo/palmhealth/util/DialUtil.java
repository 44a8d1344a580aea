package com.obmevo.palmhealth.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DialUtil {

    /** Opens the dialer with the number filled in. */
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }
}
