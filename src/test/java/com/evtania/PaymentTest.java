package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtania.stubs.Backend;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends AppTest {

    /**
     * Starts the screen with the user's sign-in extras and waits until the plan list's adapter is
     * set, which happens only after the plans arrive.
     */
    PaymentPlanActivity plans(JSONObject user) throws Exception {
        final PaymentPlanActivity activity = Robolectric.buildActivity(PaymentPlanActivity.class,
                withUser(new Intent(), user)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.pay_list)).getAdapter() != null;
            }
        });
        return activity;
    }

    /** Picks the plan at position and presses Pay now. */
    static void pay(PaymentPlanActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.pay_list);
        // A freshly built row is clicked, so the selection depends on the listener the adapter
        // attaches in getView.
        list.getAdapter().getView(position, null, list).findViewById(R.id.one_month).performClick();
        activity.findViewById(R.id.buttonPay_now).performClick();
    }

    @Test
    public void plansAreListedAndOneMustBePicked() throws Exception {
        PaymentPlanActivity activity = plans(user("free"));
        ListView list = (ListView) activity.findViewById(R.id.pay_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("One Month(499Rs.)",
                ((TextView) adapter.getView(1, null, list).findViewById(R.id.payment_name)).getText().toString());
        // No plan has been picked yet, so Pay now must refuse with a toast.
        activity.findViewById(R.id.buttonPay_now).performClick();
        waitForToast("You must select any one plan");
    }

    @Test
    public void freePlanStartsTheTrialAndSignsIn() throws Exception {
        JSONObject user = user("free");
        PaymentPlanActivity activity = plans(user);
        pay(activity, 0);
        assertEquals(MainActivity.class.getName(), waitForNext(activity).getComponent().getClassName());
        // The backend updated this same object, so the status reads trial without another request.
        assertEquals("trial", user.getString("payment_status"));
        assertEquals(user.getString("user_id"),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("user_id", null));

        // The trial is granted once: taking it again after it ran out changes nothing.
        synchronized (Backend.users) {
            // A past payment date makes the trial look used up when the backend next handles the
            // free plan.
            user.put("payment_date", "2026-01-01");
        }
        PaymentPlanActivity again = plans(user);
        pay(again, 0);
        // The loading dialog closing marks the reply as handled; the status and date must be as
        // they were left.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals("trial", user.getString("payment_status"));
        assertEquals("2026-01-01", user.getString("payment_date"));
    }

    @Test
    public void freePlanSignsInASocialUser() throws Exception {
        // A social sign-in user: no mobile or password, and a unique social_id that must end up in
        // preferences.
        JSONObject user = user("free").put("login_type", "google").put("social_id", "g" + System.nanoTime())
                .put("mobile_number", "").put("password", "");
        PaymentPlanActivity activity = plans(user);
        pay(activity, 0);
        assertEquals(MainActivity.class.getName(), waitForNext(activity).getComponent().getClassName());
        assertEquals(user.getString("social_id"),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("social_id", null));
    }

    @Test
    public void paidPlanOpensThePaymentGatewayWhichTakesNoPayment() throws Exception {
        JSONObject user = user("free");
        PaymentPlanActivity plans = plans(user);
        pay(plans, 2);
        Intent pay = next(plans);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("pay_id"));

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        String page = shadowOf((WebView) payment.findViewById(R.id.activity_payment_webview)).getLastLoadedUrl();
        // The random parameter's value differs per load, so only the prefix up to it is compared.
        assertTrue(page, page.startsWith("https://service.example/api/payment-gateway/submit.php?user_id="
                + user.getString("user_id") + "&plan_id=3&random="));
        shadowOf(payment).clickMenuItem(R.id.menu_payment_done);
        // The backend still has this user as free, so done only shows a toast and changes nothing.
        waitForToast("Payment not done yet");
        assertEquals("free", user.getString("payment_status"));
        payment.onBackPressed();
        waitFor(payment::isFinishing);
    }

    @Test
    public void paidUserIsSignedInFromThePaymentScreen() throws Exception {
        JSONObject user = user("free");
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                withUser(new Intent(), user).putExtra("pay_id", "2")).setup().get();
        // Marking the user paid before done is pressed lets the payment check pass and sign the
        // user in.
        synchronized (Backend.users) {
            user.put("payment_status", "paid");
        }
        shadowOf(payment).clickMenuItem(R.id.menu_payment_done);
        assertEquals(MainActivity.class.getName(), waitForNext(payment).getComponent().getClassName());
        assertEquals(user.getString("email_address"),
                PreferenceManager.getDefaultSharedPreferences(payment).getString("email_address", null));
        // Paid and signed in: Back leaves the screen.
        payment.onBackPressed();
        waitFor(payment::isFinishing);
    }
}
