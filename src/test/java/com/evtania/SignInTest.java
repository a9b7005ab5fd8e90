/*
 * Exercises SignInActivity against the user records in Backend.users. Each test opens the screen
 * after granting phone state, then either fills the id and password fields and clicks sign in, or
 * presses a social login button and answers its result. Outcomes are read from the next started
 * activity, preferences, validation message views, toasts and dialogs. A trial user reaches
 * MainActivity with the profile stored in preferences, while a free user and new social accounts
 * go to PaymentPlanActivity.
 */
package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.evtania.stubs.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SignInTest extends AppTest {

    SignInActivity activity;

    @Before
    public void open() {
        // Granted before setup so the activity starts with the phone-state permission.
        grantPhoneState();
        activity = Robolectric.setupActivity(SignInActivity.class);
    }

    void signIn(String id, String password) {
        ((EditText) activity.findViewById(R.id.activity_sign_in_et_mobile_email)).setText(id);
        ((EditText) activity.findViewById(R.id.activity_sign_in_et_password)).setText(password);
        // Both fields are set before each click, so each call replaces what an earlier call typed.
        activity.findViewById(R.id.activity_sign_in_bt_sign_in).performClick();
    }

    @Test
    public void trialUserSignsInToMain() throws Exception {
        JSONObject user = user("trial");
        // The trial user signs in with the email address.
        signIn(user.getString("email_address"), "secret1");
        assertEquals(MainActivity.class.getName(), waitForNext(activity).getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seven profile keys must be stored exactly as they appear in the user's record.
        for (String key : new String[]{"user_id", "mobile_number", "email_address", "first_name", "last_name", "login_type", "social_id"}) {
            assertEquals(user.getString(key), prefs.getString(key, null));
        }
    }

    @Test
    public void freeUserIsSignedOutAndSentToPlans() throws Exception {
        JSONObject user = user("free");
        // The free user signs in with the mobile number, which covers the other id form.
        signIn(user.getString("mobile_number"), "secret1");
        Intent plans = waitForNext(activity);
        assertEquals(PaymentPlanActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals(user.getString("user_id"), plans.getStringExtra("user_id"));
        // No imei is left on the backend record.
        assertFalse(Backend.users.get(user.getString("user_id")).has("imei"));
        // No user_id is left in preferences, so the free user is signed out.
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("user_id", null));
    }

    @Test
    public void fieldRulesAndServerErrorsShowUnderTheirField() throws Exception {
        // Each attempt breaks one rule in turn and waits for that rule's message: empty id, empty
        // password, a five-character password, an unknown id, then a wrong password.
        signIn("", "");
        waitForMessage(activity, R.id.activity_sign_in_tv_mobile_email_validation_message, R.string.validation_required_mobile_email);
        signIn("someone@mail.example", "");
        waitForMessage(activity, R.id.activity_sign_in_tv_password_validation_message, R.string.validation_required_password);
        signIn("someone@mail.example", "12345");
        waitForMessage(activity, R.id.activity_sign_in_tv_password_validation_message, R.string.validation_length_password);
        signIn("nobody@mail.example", "secret1");
        waitForMessage(activity, R.id.activity_sign_in_tv_mobile_email_validation_message, R.string.validation_incorrect_mobile_email);
        signIn(user("trial").getString("email_address"), "wrong-password");
        waitForMessage(activity, R.id.activity_sign_in_tv_password_validation_message, R.string.validation_incorrect_password);
        // None of the five attempts may start another screen.
        assertNull(next(activity));
    }

    @Test
    public void userSignedInOnAnotherDeviceIsTurnedAway() throws Exception {
        JSONObject user = user("paid");
        // An imei other than this device's marks the paid user as signed in elsewhere.
        user.put("imei", "another-device");
        signIn(user.getString("email_address"), "secret1");
        waitForToast(activity.getString(R.string.already_signin));
        assertNull(next(activity));
    }

    @Test
    public void withoutNetworkAnAlertShows() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("someone@mail.example", "secret1");
        assertEquals("No Network Connection", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    @Test
    public void signUpOpensSignUp() {
        activity.findViewById(R.id.activity_sign_in_tv_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /** Answers the login screen the button opened with resultCode and data. */
    void socialLogin(int button, int resultCode, Intent data) {
        activity.findViewById(button).performClick();
        // The intent started for result is kept so the result can be sent back to it.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // Taking the login intent off the started list keeps it out of the next() checks that
        // follow.
        next(activity);
        // Delivers the result as if the login screen had finished.
        shadowOf(activity).receiveResult(login.intent, resultCode, data);
    }

    static Intent account(String id) {
        // The email is built from the id, so each id gives its own account.
        return new Intent().putExtra("id", id).putExtra("name", "Ravi Kumar")
                .putExtra("email", "ravi" + id + "@mail.example");
    }

    @Test
    public void facebookLoginRegistersTheUserAndGoesToPlans() throws Exception {
        // A cancelled login with null data must start nothing.
        socialLogin(R.id.activity_sign_in_facebook_login, Activity.RESULT_CANCELED, null);
        pass(1);
        assertNull(next(activity));
        // nanoTime gives a new social id on each run, so the backend registers a new user.
        String id = "fb" + System.nanoTime();
        socialLogin(R.id.activity_sign_in_facebook_login, Activity.RESULT_OK, account(id));
        Intent plans = waitForNext(activity);
        assertEquals(PaymentPlanActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("facebook", plans.getStringExtra("login_type"));
        assertEquals(id, plans.getStringExtra("social_id"));
        // The first name is the first word of the name extra.
        assertEquals("Ravi", plans.getStringExtra("first_name"));
    }

    @Test
    public void googleLoginRegistersTheUserAndGoesToPlans() throws Exception {
        // Here the cancelled result carries an empty intent instead of null.
        socialLogin(R.id.activity_sign_in_google_plus_login, Activity.RESULT_CANCELED, new Intent());
        pass(1);
        assertNull(next(activity));
        String id = "g" + System.nanoTime();
        socialLogin(R.id.activity_sign_in_google_plus_login, Activity.RESULT_OK, account(id));
        Intent plans = waitForNext(activity);
        assertEquals(PaymentPlanActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("google", plans.getStringExtra("login_type"));
        assertEquals("ravi" + id + "@mail.example", plans.getStringExtra("email_address"));
        // The new user's id is passed on to the plans screen.
        assertTrue(plans.hasExtra("user_id"));
    }
}
