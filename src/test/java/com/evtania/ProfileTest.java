package com.evtania;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends AppTest {

    /** Stores the user as sign-in does. */
    static void signedIn(JSONObject user) throws Exception {
        // commit writes synchronously, so the activity created next reads these values; the
        // password is not among them.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String key : new String[]{"user_id", "mobile_number", "email_address", "first_name", "last_name", "login_type", "social_id"}) {
            prefs.putString(key, user.getString(key));
        }
        prefs.commit();
    }

    @Test
    public void profileShowsTheUserAndTheTrialAndOpensChangePassword() throws Exception {
        JSONObject user = user("trial");
        signedIn(user);
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("Asha Rao", text(profile, R.id.user_name));
        // Email and mobile share one view, joined by a newline.
        assertEquals(user.getString("email_address") + "\n" + user.getString("mobile_number"), text(profile, R.id.user_email));
        waitForText(profile.getWindow().getDecorView(), R.id.activity_profile_plan_name, "7 days trial free");
        assertEquals("trial", text(profile, R.id.activity_profile_status));
        // user("trial") sets payment_date to today in this same format, and the screen shows it as
        // given.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(profile, R.id.activity_profile_pay_date));
        profile.findViewById(R.id.activity_profile_bt_change).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), next(profile).getComponent().getClassName());
    }

    @Test
    public void userWithoutPlanSeesNoPlanSelected() throws Exception {
        signedIn(user("free"));
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        waitForText(profile.getWindow().getDecorView(), R.id.activity_profile_plan_name, "No Plan Selected");
        // A free user has no plan, so the status view is hidden rather than left blank.
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_status).getVisibility());
    }

    /**
     * Sets all three fields on each call, so a case never inherits text from the previous one.
     */
    static void change(ChangePasswordActivity activity, String old, String neu, String confirm) {
        ((EditText) activity.findViewById(R.id.activity_change_password_et_password)).setText(old);
        ((EditText) activity.findViewById(R.id.activity_change_password_et_password_new)).setText(neu);
        ((EditText) activity.findViewById(R.id.activity_change_password_et_password_new_confirm)).setText(confirm);
        activity.findViewById(R.id.activity_change_password_bt_change).performClick();
    }

    @Test
    public void passwordChangeChecksFieldsAndTheOldPasswordThenStoresTheNew() throws Exception {
        JSONObject user = user("trial");
        signedIn(user);
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        View screen = activity.getWindow().getDecorView();
        // Each case breaks one rule in turn: an empty old password, a five-character new password,
        // a confirm that differs, then a wrong old password that only the backend can reject,
        // hence the wait.
        change(activity, "", "newpass1", "newpass1");
        assertEquals(activity.getString(R.string.validation_required_password_old),
                text(activity, R.id.activity_change_password_tv_password_validation_message));
        change(activity, "secret1", "short", "short");
        assertEquals(activity.getString(R.string.validation_length_password),
                text(activity, R.id.activity_change_password_tv_password_validation_message_new));
        change(activity, "secret1", "newpass1", "newpass2");
        assertEquals("Password don't match", text(activity, R.id.activity_change_password_tv_password_validation_message_new_confirm));
        change(activity, "wrongpass", "newpass1", "newpass1");
        waitForText(screen, R.id.activity_change_password_tv_password_validation_message,
                activity.getString(R.string.validation_incorrect_password));

        // A valid change closes the screen after the toast and updates the backend's record, which
        // is this same user object.
        change(activity, "secret1", "newpass1", "newpass1");
        waitForToast("Password changed successfully");
        assertEquals(true, activity.isFinishing());
        assertEquals("newpass1", user.getString("password"));
    }
}
