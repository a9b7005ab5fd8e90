/*
 * Shows the signed-in user's profile and plan. onCreate reads name, email, mobile and user id from
 * default SharedPreferences, fills the header views, and wires the change button to
 * ChangePasswordActivity. It then builds a Volley GET for the user's plan and queues it through
 * AppController, and the response listener fills or hides the plan views. Each resume sends an
 * analytics screen view, and both Up and Back restart MainActivity in a fresh task.
 */
package com.evtania;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    /**
     * userID must be read before createStringRequestForPlan runs, because it is appended to the
     * request URL when the request is built.
     */
    String screenName, userID;
    StringRequest planRequest;
    TextView tvUserName, tvUserEmail, tvPlanName, tvPaymentStatus, tvPaymentDate;
    Button btChange;
    private Tracker mTracker;
    private SharedPreferences sharedPreferences;
    private String user_name, user_email, user_mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        screenName = getResources().getString(R.string.profile_screen);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys fall back to empty strings, so with no stored user id the request path ends
        // right after user_plan/.
        userID = sharedPreferences.getString("user_id", "");
        user_email = sharedPreferences.getString(getString(R.string.sp_email_address), "");
        user_mobile = sharedPreferences.getString(getString(R.string.sp_mobile_number), "");
        String f_name = sharedPreferences.getString(getString(R.string.sp_first_name), "");
        String l_name = sharedPreferences.getString(getString(R.string.sp_last_name), "");
        // Joined with one space even when either part is empty, so with no stored names the header
        // shows a single space.
        user_name = f_name+" "+l_name;

        btChange = (Button) findViewById(R.id.activity_profile_bt_change);
        tvPlanName = (TextView) findViewById(R.id.activity_profile_plan_name);
        tvPaymentStatus = (TextView) findViewById(R.id.activity_profile_status);
        tvPaymentDate = (TextView) findViewById(R.id.activity_profile_pay_date);
        tvUserName = (TextView) findViewById(R.id.user_name);
        tvUserEmail = (TextView) findViewById(R.id.user_email);

        tvUserName.setText(user_name);
        // Email and mobile share one view, on two lines.
        tvUserEmail.setText(user_email+"\n"+user_mobile);
        btChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changePasswordActivity = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
                startActivity(changePasswordActivity);
            }
        });

        // The request object must exist before it is queued, so it is built first.
        createStringRequestForPlan();
        AppController.getInstance().addToRequestQueue(planRequest);

    }
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from ChangePasswordActivity sends another screen
        // view.
        Log.i("Analytics", "Setting screen name: " + screenName);
        mTracker.setScreenName("Screen: " + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up rebuilds MainActivity as the only activity of a new task; every menu item, not only
        // Up, is reported as handled by returning true.
        if (id == android.R.id.home) {
            Intent mainActivity = new Intent(this, MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivity);

        }
        return true;
    }

    public void createStringRequestForPlan(){
        // Volley delivers both callbacks on the main thread, which is why they can touch the views
        // directly.
        planRequest = new StringRequest(Request.Method.GET, "https://rates-service.example/api/user_plan/"+userID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.toString());
                    // When success is "0" nothing is changed and the plan views keep what the
                    // layout gave them.
                    if (!jsonObject.getString("success").equals("0")){
                        if (!jsonObject.getJSONObject("user_plan").equals(null)){
                            // A missing or non-object user_plan makes getJSONObject throw, which
                            // lands in the catch below and shows "No Plan Selected".
                            final JSONObject userPlan = jsonObject.getJSONObject("user_plan");
                            String status = userPlan.getString("payment_status");
                            tvPaymentStatus.setText(status);
                            tvPaymentDate.setText(userPlan.getString("payment_date"));
                            // Only a status of exactly "paid" shows the plan name and recolours
                            // the status; any other status is shown as it is, next to the trial
                            // label.
                            if (status.equals("paid")){
                                tvPlanName.setText(userPlan.getString("plan_name"));
                                tvPaymentStatus.setBackgroundColor(getResources().getColor(R.color.custom_color_6));
                            }else {
                                tvPlanName.setText("7 days trial free");
                            }
                        }else {
                            tvPlanName.setText("No Plan Selected");
                            tvPaymentStatus.setVisibility(View.GONE);
                            tvPaymentDate.setVisibility(View.GONE);
                        }
                    }

                }catch (JSONException e){
                        // Any JSON failure, such as a body that is not JSON or a missing field, is
                        // shown as having no plan.
                        tvPlanName.setText("No Plan Selected");
                        tvPaymentStatus.setVisibility(View.GONE);
                        tvPaymentDate.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any request error the three plan views are hidden first; only timeout,
                // network, server and parse errors also get a toast, and other error types show
                // nothing.
                tvPlanName.setVisibility(View.GONE);
                tvPaymentStatus.setVisibility(View.GONE);
                tvPaymentDate.setVisibility(View.GONE);
                try {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then MainActivity is started with its task cleared,
        // the same as the Up button.
        super.onBackPressed();
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }
}
