/*
 * Stand-in for Facebook Login, a sign-in service that is not rebuilt here: just enough for the app to run.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
