/*
 * Stand-in for the vardhaman utility library (no registry serves it), written from the app's callers.
 */
package com.vardhaman.vardhamanutilitylibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VUNetworkUtil {

    /** True when the system reports a connected network. */
    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
