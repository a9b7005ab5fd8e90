/*
 * Stand-in for Google Sign-In and App Indexing, services that are not rebuilt here: just enough for the app to run.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id, displayName, email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
