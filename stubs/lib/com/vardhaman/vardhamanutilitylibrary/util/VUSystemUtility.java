/*
 * Stand-in for the vardhaman utility library (no registry serves it), written from the app's callers.
 */
package com.vardhaman.vardhamanutilitylibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class VUSystemUtility {

    private final Context context;

    private VUSystemUtility(Context context) {
        this.context = context;
    }

    public static VUSystemUtility getInstance(Context context) {
        return new VUSystemUtility(context);
    }

    /** Logs the SHA digest, in Base64, of each certificate the app is signed with. */
    public void generateFBHashKey() {
        try {
            for (Signature signature : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            Log.d("KeyHash", e.toString());
        }
    }
}
