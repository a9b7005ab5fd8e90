/*
 * Stand-in for Facebook Login, a sign-in service that is not rebuilt here: just enough for the app to run.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }
}
