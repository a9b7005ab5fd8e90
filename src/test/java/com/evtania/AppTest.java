package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evtania.stubs.Backend;
import com.evtania.stubs.StandIns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in servers and waits for the app's replies on the main looper. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        // An installed app is signed; SplashActivity digests the signatures.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.evtania").signatures = new Signature[]{new Signature("0a0b")};
    }

    private static int serial;

    /** Grants READ_PHONE_STATE, as the user would, on a device with an id and a SIM. */
    public static void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("356938035643809");
        phone.setSimSerialNumber("8991101200003204510");
    }

    /** A user the stand-in backend knows, with a new email and mobile; status free, trial or paid. */
    public static JSONObject user(String status) throws Exception {
        String n = System.nanoTime() % 100000000 + "" + serial++;
        JSONObject user = new JSONObject().put("user_id", "u" + n).put("email_address", "user" + n + "@mail.example")
                .put("mobile_number", "9" + n).put("first_name", "Asha").put("last_name", "Rao")
                .put("login_type", "email").put("social_id", "").put("password", "secret1").put("payment_status", status);
        if (!status.equals("free")) {
            user.put("plan_id", "1").put("payment_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        }
        synchronized (Backend.users) {
            Backend.users.put(user.getString("user_id"), user);
        }
        return user;
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets the main looper's clock run on, firing what is due. */
    public static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void waitForText(final View root, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = root.findViewById(id);
                return view != null && ((TextView) view).getText().toString().contains(expected);
            }
        });
    }

    /** Waits for the field message under a form field, shown. */
    public static void waitForMessage(Activity activity, int id, int message) throws Exception {
        waitForText(activity.getWindow().getDecorView(), id, activity.getString(message));
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    /** Waits for the next activity the given one starts. */
    public static Intent waitForNext(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (next[0] = next(activity)) != null;
            }
        });
        return next[0];
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The extras sign-in and sign-up hand to the payment screens for this user. */
    public static Intent withUser(Intent intent, JSONObject user) throws Exception {
        for (String key : new String[]{"user_id", "mobile_number", "email_address", "first_name", "last_name", "login_type", "social_id"}) {
            intent.putExtra(key, user.getString(key));
        }
        return intent.putExtra("password", user.getString("password")).putExtra("imei", "356938035643809");
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
