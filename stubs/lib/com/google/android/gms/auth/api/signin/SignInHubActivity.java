/*
 * Stand-in for Google Sign-In and App Indexing, services that are not rebuilt here: just enough for the app to run.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

/** The sign-in screen: no Google service is reachable here, so it returns cancelled at once. */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
