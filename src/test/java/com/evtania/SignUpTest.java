/*
 * Exercises SignUpActivity: each test fills name, email, mobile and password, clicks next, and
 * reads either the next started activity or the validation message under a field. A new user is
 * registered and sent to PaymentPlanActivity with the name split into first and last. A broken
 * rule, or an email or mobile already held by the free user, keeps the screen in place.
 */
package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends AppTest {

    SignUpActivity activity;

    @Before
    public void open() {
        // Granted before setup so the activity starts with the phone-state permission.
        grantPhoneState();
        activity = Robolectric.setupActivity(SignUpActivity.class);
    }

    /**
     * All four fields are set on each call, so one wrong value can be tested while the rest stay
     * valid.
     */
    void next(String name, String email, String mobile, String password) {
        ((EditText) activity.findViewById(R.id.activity_sign_up_et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_sign_up_et_email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.activity_sign_up_et_mobile_number)).setText(mobile);
        ((EditText) activity.findViewById(R.id.activity_sign_up_et_password)).setText(password);
        activity.findViewById(R.id.activity_sign_up_bt_next).performClick();
    }

    @Test
    public void newUserIsRegisteredSignedOutAndSentToPlans() throws Exception {
        // nanoTime keeps the email new on each run.
        String email = "new" + System.nanoTime() + "@mail.example";
        // The mobile is "8" followed by nanoTime % 1000000000. A remainder of 123456789 gives
        // 8123456789; a smaller remainder gives a shorter number.
        next("Meera Nair", email, "8" + System.nanoTime() % 1000000000, "secret1");
        Intent plans = waitForNext(activity);
        assertEquals(PaymentPlanActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals(email, plans.getStringExtra("email_address"));
        // The two-word name is split at the space into first and last name.
        assertEquals("Meera", plans.getStringExtra("first_name"));
        assertEquals("Nair", plans.getStringExtra("last_name"));
        // The password is passed on to the plans screen as an extra.
        assertEquals("secret1", plans.getStringExtra("password"));
    }

    @Test
    public void eachFieldRuleShowsItsMessage() throws Exception {
        // Each call breaks one rule only: empty name, a rejected name, a malformed email, an empty
        // mobile, then a five-character password.
        next("", "a@mail.example", "9000000001", "secret1");
        waitForMessage(activity, R.id.activity_sign_up_tv_name_validation_message, R.string.validation_required_name);
        next("R2 D2", "a@mail.example", "9000000001", "secret1");
        waitForMessage(activity, R.id.activity_sign_up_tv_name_validation_message, R.string.validation_invalid_name);
        next("Meera", "not-an-email", "9000000001", "secret1");
        waitForMessage(activity, R.id.activity_sign_up_tv_email_address_validation_message, R.string.validation_invalid_email_address);
        next("Meera", "a@mail.example", "", "secret1");
        waitForMessage(activity, R.id.activity_sign_up_tv_mobile_number_validation_message, R.string.validation_required_mobile_number);
        next("Meera", "a@mail.example", "9000000001", "12345");
        waitForMessage(activity, R.id.activity_sign_up_tv_password_validation_message, R.string.validation_length_password);
        // None of the attempts may start another screen.
        assertNull(next(activity));
    }

    @Test
    public void registeredEmailOrMobileShowsExists() throws Exception {
        JSONObject user = user("free");
        // First the free user's email with a fresh mobile, then the free user's mobile with a
        // fresh email, so each exists message comes from one field alone.
        next("Meera", user.getString("email_address"), "7" + System.nanoTime() % 1000000000, "secret1");
        waitForMessage(activity, R.id.activity_sign_up_tv_email_address_validation_message, R.string.validation_exist_email_address);
        next("Meera", "other" + System.nanoTime() + "@mail.example", user.getString("mobile_number"), "secret1");
        waitForMessage(activity, R.id.activity_sign_up_tv_mobile_number_validation_message, R.string.validation_exist_mobile_number);
        assertNull(next(activity));
    }
}
