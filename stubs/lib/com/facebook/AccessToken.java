/*
 * Stand-in for Facebook Login, a sign-in service that is not rebuilt here: just enough for the app to run.
 */
package com.facebook;

import android.os.Bundle;

/** Carries the id, name and email extras the login screen returned. */
public class AccessToken {

    final Bundle user;

    AccessToken(Bundle user) {
        this.user = user;
    }

    public String getToken() {
        return user.getString("id");
    }
}
