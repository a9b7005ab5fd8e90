/*
 * Shows a payment page for a chosen plan in a WebView, then asks the server whether the user has
 * paid before leaving the screen. onCreate reads the user and plan from the launching Intent and
 * loads the gateway page. The back key, the home arrow and the done menu item each build a
 * user-info POST and queue it on the shared AppController queue. That reply decides whether to
 * close, to warn that payment is pending, or, once paid and not logged in, to queue a login POST.
 * The login reply stores the profile in default shared preferences and restarts MainActivity as a
 * fresh task.
 */
package com.evtania;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtania.Application.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    WebView wvPayment;
    /**
     * Copied from Intent extras only when pay_id is non-empty; otherwise they stay null, and
     * string concatenation puts the literal text "null" into the payment URL.
     */
    String userID, payID, mypassword, imei, mobileNumber, emailAddress, firstName, lastName, loginType, socialID;
    SharedPreferences sharedPreferences;
    /**
     * Rebuilt by the create methods on every action and kept in fields so the caller can queue the
     * request just made, so the matching create method must run before each addToRequestQueue
     * call.
     */
    private StringRequest userDetailRequest,signInRequest;
    private Tracker mTracker;
    String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        screenName = getResources().getString(R.string.payment_screen);

        // The user fields are read with string-resource keys, the same keys the login reply later
        // uses for shared preferences.
        if(!getIntent().getStringExtra("pay_id").isEmpty())
        {
            payID = getIntent().getStringExtra("pay_id");
            mypassword = getIntent().getStringExtra("password");
            imei = getIntent().getStringExtra("imei");
            userID = getIntent().getStringExtra(getString(R.string.sp_user_id));
            mobileNumber = getIntent().getStringExtra(getString(R.string.sp_mobile_number));
            emailAddress = getIntent().getStringExtra(getString(R.string.sp_email_address));
            firstName = getIntent().getStringExtra(getString(R.string.sp_first_name));
            lastName = getIntent().getStringExtra(getString(R.string.sp_last_name));
            loginType = getIntent().getStringExtra(getString(R.string.sp_login_type));
            socialID = getIntent().getStringExtra(getString(R.string.sp_social_id));
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        wvPayment = (WebView) findViewById(R.id.activity_payment_webview);
        // Lets the gateway page run JavaScript and lets its scripts open windows without a user
        // gesture.
        wvPayment.getSettings().setJavaScriptEnabled(true);
        wvPayment.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvPayment.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvPayment.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigation the page starts is loaded in this same WebView, and returning
                // true tells the WebView the client has handled it.
                view.loadUrl(url);
                return true;
            }
        });
        Random rand = new Random();
        // nextInt(9000) gives 0 to 8999, so adding 1000 yields a four-digit value from 1000 to
        // 9999, drawn anew on each onCreate.
        int random = rand.nextInt(9000) + 1000;
        // For example, userID "15", payID "3" and random 4821 give
        // ...submit.php?user_id=15&plan_id=3&random=4821.
        String loadurl = "https://service.example/api/payment-gateway/submit.php?user_id="+userID+"&plan_id="+payID+"&random="+random;
        wvPayment.loadUrl(loadurl);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen from another activity sends a new
        // screen-view hit.
        Log.i("Analytics", "Setting screen name: " + screenName);
        mTracker.setScreenName("Screen: " + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The home arrow passes true so the activity may close after the check, while done passes
        // false so it stays open and only reports the payment state.
        if(id==android.R.id.home)
        {
            createStringRequestForUserDetail(true);
            AppController.getInstance().addToRequestQueue(userDetailRequest, "UserDetail");
        }
        else if(id==R.id.menu_payment_done)
        {
            createStringRequestForUserDetail(false);
            AppController.getInstance().addToRequestQueue(userDetailRequest, "UserDetail");
        }
        // Returns the superclass result for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only when the user-info reply or
        // its error handler calls finish with status true.
        createStringRequestForUserDetail(true);
        AppController.getInstance().addToRequestQueue(userDetailRequest, "UserDetail");
    }

    /**
     * status is true when the user is trying to leave; the inner listeners capture it and use it
     * to decide whether to call finish.
     */
    public void createStringRequestForUserDetail(final boolean status)
    {
        userDetailRequest = new StringRequest(Request.Method.POST, "https://service.example/api/user/userinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // A success value of "0" skips all user checks; the activity then
                            // closes only if status is true, and with false nothing is shown.
                            if(!jsonObject.getString("success").equals("0"))
                            {
                                JSONObject userArray = jsonObject.getJSONObject("user_array");
                                String userid = userArray.getString("user_id");
                                // "free" is treated as unpaid; any other payment_status value
                                // counts as paid.
                                if(userArray.getString("payment_status").equals("free"))
                                {
                                    if(status)
                                    {
                                        finish();
                                    }
                                    else
                                    {
                                        Toast.makeText(PaymentActivity.this, "Payment not done yet", Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(PaymentActivity.this, "Payment done", Toast.LENGTH_LONG).show();
                                    // When login_status is "0", finish is not called even if
                                    // status is true; leaving then depends on the login reply
                                    // starting MainActivity.
                                    if(userArray.getString("login_status").equals("0"))
                                    {
                                        createStringRequestForSignIn();
                                        AppController.getInstance().addToRequestQueue(signInRequest, "SignIn");
                                    }
                                    else
                                    {
                                        Toast.makeText(PaymentActivity.this, getString(R.string.already_signin), Toast.LENGTH_LONG).show();
                                        if(status)
                                        {
                                            finish();
                                        }
                                    }
                                }
                            }
                            else if(status)
                            {
                                finish();
                            }
                        }
                        catch(JSONException e)
                        {
                            // A malformed reply is only logged, so the activity stays open even
                            // after the back key.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try
                {
                    // Error types outside these four show no toast, but the finish step below
                    // still runs.
                    if (error instanceof TimeoutError)
                    {
                        Toast.makeText(PaymentActivity.this, getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    }
                    else if (error instanceof NetworkError)
                    {
                        Toast.makeText(PaymentActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    }
                    else if(error instanceof ServerError)
                    {
                        Toast.makeText(PaymentActivity.this, getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    }
                    else if(error instanceof ParseError)
                    {
                        Toast.makeText(PaymentActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception exception)
                {
                }
                // Runs after any error, so with status true a failed check still lets the user
                // leave.
                if(status)
                {
                    finish();
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // The form body is the single user_id field, taken from the value set in onCreate.
                params.put("user_id", userID);
                return params;
            }
        };
    }
    /**
     * Queued only from the user-info listener, after a paid status with login_status "0"; it signs
     * in with the email and password received through the Intent.
     */
    public void createStringRequestForSignIn() {
        signInRequest = new StringRequest(Request.Method.POST, "https://service.example/api/user/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cancels any requests tagged "CheckMobile" in the shared queue before
                            // the reply is parsed.
                            AppController.getInstance().cancelPendingRequests("CheckMobile");
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (!jsonObject.getString("success").equals("0")) {
                                // Only the value "no" copies the profile and navigates; any other
                                // login_status shows the already-signed-in toast.
                                if (jsonObject.getString("login_status").equals("no")) {
                                    JSONObject userCheck = jsonObject.getJSONObject("user_check");
                                    String mUserID = userCheck.getString("user_id");
                                    // Each value is read from user_check under the same key it
                                    // gets in shared preferences; if a key is missing, getString
                                    // throws, so the remaining fields are not written and
                                    // MainActivity is not started.
                                    sharedPreferences.edit().putString(getString(R.string.sp_user_id), userCheck.getString(getString(R.string.sp_user_id))).apply();
                                    sharedPreferences.edit().putString(getString(R.string.sp_mobile_number), userCheck.getString(getString(R.string.sp_mobile_number))).apply();
                                    sharedPreferences.edit().putString(getString(R.string.sp_email_address), userCheck.getString(getString(R.string.sp_email_address))).apply();
                                    sharedPreferences.edit().putString(getString(R.string.sp_first_name), userCheck.getString(getString(R.string.sp_first_name))).apply();
                                    sharedPreferences.edit().putString(getString(R.string.sp_last_name), userCheck.getString(getString(R.string.sp_last_name))).apply();
                                    sharedPreferences.edit().putString(getString(R.string.sp_login_type), userCheck.getString(getString(R.string.sp_login_type))).apply();
                                    sharedPreferences.edit().putString(getString(R.string.sp_social_id), userCheck.getString(getString(R.string.sp_social_id))).apply();
                                    Intent intent = new Intent(PaymentActivity.this, MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the current task, so
                                    // MainActivity becomes its only activity and this screen is
                                    // removed without calling finish.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                                else {
                                    Toast.makeText(PaymentActivity.this, getString(R.string.already_signin), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the user-info error handler, this one never calls finish, so the payment
                // screen stays open after a failed login.
                try
                {
                    if (error instanceof TimeoutError)
                    {
                        Toast.makeText(PaymentActivity.this, getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    }
                    else if (error instanceof NetworkError)
                    {
                        Toast.makeText(PaymentActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    }
                    else if(error instanceof ServerError)
                    {
                        Toast.makeText(PaymentActivity.this, getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    }
                    else if(error instanceof ParseError)
                    {
                        Toast.makeText(PaymentActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception exception)
                {
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // The server's login_id field receives the email address; the password and imei
                // come straight from the launching Intent.
                params.put("login_id", emailAddress);
                params.put("password", mypassword);
                params.put("imei_number", imei);
                return params;
            }
        };
    }
}
