/*
 * Shows the splash layout for three seconds, then opens SignInActivity when no user id is stored
 * under sp_user_id, or MainActivity otherwise, each as the only activity of a new task. The
 * Runnable is kept in open so that onDestroy can cancel it.
 */
package com.evtania;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    /**
     * Created during activity construction on the main thread, so open also runs on the main
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable open;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        getShaKey();
        // The delay is 3000 ms, and the stored user id is read when the Runnable fires, not when
        // it is posted.
        handler.postDelayed(open = new Runnable() {
            @Override
            public void run() {
                // A null default means only a missing key counts as signed out; a stored empty
                // string still opens MainActivity.
                if (sharedPreferences.getString(getString(R.string.sp_user_id), null)==null){
                    Intent signInActivity = new Intent(SplashActivity.this, SignInActivity.class);
                    signInActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(signInActivity);
                }
                else {
                    Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainActivity);
                }
            }
        }, 3000);

    }

    /** Leaving the splash before its three seconds pass opens nothing. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(open);
        super.onDestroy();
    }
    /**
     * Computes a SHA digest of each signing certificate of this package and Base64-encodes it; a
     * missing package or algorithm only prints a stack trace.
     */
    private void getShaKey(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.evtania", PackageManager.GET_SIGNATURES);
            for(Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(),Base64.DEFAULT);
            }
        }catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

}
