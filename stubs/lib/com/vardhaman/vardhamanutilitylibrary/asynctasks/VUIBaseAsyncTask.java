/*
 * Stand-in for the vardhaman utility library (no registry serves it), written from the app's callers.
 */
package com.vardhaman.vardhamanutilitylibrary.asynctasks;

import org.json.JSONObject;

/** Receives the result of a VUBaseAsyncTask on the UI thread: 1 and the reply, or 0 and an empty object. */
public interface VUIBaseAsyncTask {
    void onTaskCompleted(int statusCode, JSONObject result);
}
