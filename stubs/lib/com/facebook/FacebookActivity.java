/*
 * Stand-in for Facebook Login, a sign-in service that is not rebuilt here: just enough for the app to run.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/** The login screen: no Facebook service is reachable here, so it returns cancelled at once. */
public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
