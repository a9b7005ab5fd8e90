/*
 * Shows the signed-in user a list of payment plans fetched from the backend and acts on the plan
 * picked with a single-choice radio button per row. onCreate copies the user's details from the
 * launching intent into fields, and those fields then feed the plan-list URL, the extras handed to
 * PaymentActivity and the sign-in parameters. Tapping a row's radio button stores that plan's id
 * in pay_id, which the Pay Now handler reads to choose a path. Plan id "1" skips the payment
 * screen: the server is told about the free plan, then a Volley sign-in or register request runs,
 * whose reply is saved to shared preferences before MainActivity opens. The sign-in requests live
 * in fields, so each must be built by its create method before it is queued.
 */
package com.evtania;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtania.Application.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vardhaman.vardhamanutilitylibrary.adapters.JSONArrayAdapter;
import com.vardhaman.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.vardhaman.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPlanActivity extends AppCompatActivity implements View.OnClickListener{
    ActionBar bar;
    RadioButton free_trial,one_month,three_month,one_year;
    ListView pay_list;
    Button buttonPay_now;
    /**
     * Holds the plan_id of the row whose radio button was last tapped; it stays empty until a tap,
     * and the value "1" sends onClick down the free-plan path.
     */
    String pay_id="";
    /**
     * Copied from the launching intent in onCreate and left null when that intent carries no user
     * id extra; later read by the plan-list URL, the PaymentActivity extras and the sign-in
     * parameters.
     */
    String userID,mobileNumber,emailAddress,firstName,lastName,loginType,socialID,mypassword,imei;
    private Tracker mTracker;
    String screenName;
    String status="";
    String userName="",password="",ssoid="";
    String current_version ="";
    /**
     * Index of the list row whose radio button is checked, -1 while none is; together with
     * mSelectedRB it keeps a single selection across list rows whose views get reused.
     */
    private int mSelectedPosition = -1;
    /**
     * The radio button view last tapped, kept so it can be unchecked when another row's button is
     * tapped.
     */
    private RadioButton mSelectedRB;
    SharedPreferences sharedPreferences;
    /**
     * Built by createStringRequestForSignIn and createStringRequestForSocialSignIn and queued by
     * free_payment; each create call replaces the request held before.
     */
    private StringRequest signInRequest;
    private StringRequest socialSignInRequest;
    String urlString  = "https://identitysso.betfair.com/api/login";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the toolbar with an up arrow, reads the user extras, then starts the async plan
        // fetch and wires the Pay Now button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_plan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        screenName = getResources().getString(R.string.payment_plan_screen);

        // The extras are read only when the user id extra is present; otherwise every user field
        // stays null, including userID, which the plan-list URL appends.
        if(getIntent().getStringExtra(getString(R.string.sp_user_id)) !=null){
            mypassword = getIntent().getStringExtra("password");
            imei       = getIntent().getStringExtra("imei");
            userID      = getIntent().getStringExtra(getString(R.string.sp_user_id));
            mobileNumber= getIntent().getStringExtra(getString(R.string.sp_mobile_number));
            emailAddress = getIntent().getStringExtra(getString(R.string.sp_email_address));
            firstName   = getIntent().getStringExtra(getString(R.string.sp_first_name));
            lastName    = getIntent().getStringExtra(getString(R.string.sp_last_name));
            loginType   = getIntent().getStringExtra(getString(R.string.sp_login_type));
            socialID    = getIntent().getStringExtra(getString(R.string.sp_social_id));
        }
        buttonPay_now = (Button)findViewById(R.id.buttonPay_now);
        pay_list =(ListView)findViewById(R.id.pay_list);

        // Must be assigned before any sign-in reply arrives, because both sign-in response
        // listeners write the user profile into it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts the fetch and returns at once; the list fills later, when the task completes.
        getPaymentList();
        buttonPay_now.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Sends a screen-view hit each time the activity comes to the foreground, including on
        // return from PaymentActivity.
        super.onResume();
        Log.i("Analytics", "Setting screen name: " + screenName);
        mTracker.setScreenName("Screen: " + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        if(pay_id.equals(""))
        {
            Toast.makeText(PaymentPlanActivity.this,"You must select any one plan",Toast.LENGTH_LONG).show();
        }
        else if(pay_id.equals("1")){
            // The free plan never reaches the payment screen; the server is updated and the user
            // is signed in straight away.
            free_payment();
        }else {
            Intent intent_logging = new Intent(this, PaymentActivity.class);
            intent_logging.putExtra("pay_id", pay_id);
            intent_logging.putExtra(getString(R.string.sp_user_id), userID);
            intent_logging.putExtra(getString(R.string.sp_mobile_number), mobileNumber);
            intent_logging.putExtra(getString(R.string.sp_email_address), emailAddress);
            intent_logging.putExtra(getString(R.string.sp_first_name), firstName);
            intent_logging.putExtra(getString(R.string.sp_last_name), lastName);
            intent_logging.putExtra(getString(R.string.sp_login_type), loginType);
            intent_logging.putExtra(getString(R.string.sp_social_id), socialID);
            intent_logging.putExtra("password",mypassword);
            intent_logging.putExtra("imei",imei);
            startActivity(intent_logging);
        }

    }
    /*
    * To Hit SignIn API for Mobile Number.
    * */
    public void createStringRequestForSignIn() {
        // Only builds the request and stores it in signInRequest; the caller must queue it. The
        // POST form sends the mobile number, password and imei. When success is "0" the server's
        // error text is shown. Otherwise a login_status of "no" saves the profile from user_check
        // and opens MainActivity, and any other status shows the already-signed-in message and
        // finishes.
        signInRequest = new StringRequest(com.android.volley.Request.Method.POST,
                "https://backend.example/api/user/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppController.getInstance().cancelPendingRequests("CheckMobile");
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // org.json getString also turns a number into its text, so a numeric 0
                            // matches "0" as well; a missing key throws and lands in the catch
                            // below, which shows the parsing-error toast.
                            if(jsonObject.getString("success").equals("0")){
                                Toast.makeText(PaymentPlanActivity.this,
                                        jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                if(jsonObject.getString("error").equals("Email Address  OR Mobile Number is incorrect")){

                                }
                            }else{
                                if(jsonObject.getString("login_status").equals("no")){
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("user_check");
                                    // The value is thrown away, but the call throws when user_id
                                    // is absent, which stops the handler before any preference is
                                    // written.
                                    jsonObject1.getString("user_id");
                                    // Store the returned user details and open the home screen
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_user_id),
                                                    jsonObject1.getString(getString(R.string.sp_user_id, null))).apply();
                                    // Each edit is applied on its own, so if a later key is
                                    // missing from the reply, the values already applied stay
                                    // saved while MainActivity is never opened.
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_mobile_number),
                                                    jsonObject1.getString(getString(R.string.sp_mobile_number, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_email_address),
                                                    jsonObject1.getString(getString(R.string.sp_email_address, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_first_name),
                                                    jsonObject1.getString(getString(R.string.sp_first_name, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_last_name),
                                                    jsonObject1.getString(getString(R.string.sp_last_name, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_login_type),
                                                    jsonObject1.getString(getString(R.string.sp_login_type, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_social_id),
                                                    jsonObject1.getString(getString(R.string.sp_social_id, null))).apply();
                                    Intent intent = new Intent(PaymentPlanActivity.this, MainActivity.class);
                                    // Clearing the task makes MainActivity the only activity left,
                                    // so Back does not return to the plan screen or the screens
                                    // before it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(PaymentPlanActivity.this,
                                            getString(R.string.already_signin), Toast.LENGTH_LONG).show();
                                    // Unlike the social path, this branch closes the plan screen
                                    // after the toast.
                                    finish();
                                }

                            }
                        }catch (JSONException je){
                            Toast.makeText(PaymentPlanActivity.this,
                                    getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                            je.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(PaymentPlanActivity.this,
                                getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NetworkError) {
                        Toast.makeText(PaymentPlanActivity.this,
                                getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ServerError) {
                        Toast.makeText(PaymentPlanActivity.this,
                                getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ParseError) {

                        Toast.makeText(PaymentPlanActivity.this,
                                getString(R.string.error_parsing), Toast.LENGTH_LONG).show();

                    }
                }catch ( Exception e){

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login_id", mobileNumber);
                params.put("password", mypassword);
                params.put("imei_number",imei);
                return params;
            }
        };
    }

    /*
    *
    * To Hit SignIn API Using User's Social ID
    * */
    public void createStringRequestForSocialSignIn(final String deviceModel, final String deviceType,
                                                   final String IMEINumber, final String simNumber,
                                                   final String socialID,
                                                   final String loginType, final String softwareVersion,
                                                   final String firstName, final String lastName,
                                                   final String emailAddress, final String password,
                                                   final String mobileNumber, final String paymentStatus) {
        // Builds the register-style request into socialSignInRequest without queuing it. Its
        // parameters come from the final method arguments, so they are fixed when the request is
        // built. When success is "0" a short error toast shows. Otherwise a login_status of "0" in
        // user_array saves the profile and opens MainActivity, and any other status shows the
        // already-signed-in toast while this screen stays open.
        socialSignInRequest = new StringRequest(com.android.volley.Request.Method.POST,
                "https://backend.example/api/user/register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if(jsonObject.getString("success").equals("0")){
                                Toast.makeText(PaymentPlanActivity.this,"Error while logging in",Toast.LENGTH_SHORT).show();
                            }else{
                                JSONObject jsonUserArray = jsonObject.getJSONObject("user_array");
                                // Throws when user_id is absent, so nothing is saved for a reply
                                // without it.
                                jsonUserArray.getString("user_id");
                                if(jsonUserArray.getString("login_status").equals("0")){
                                    // Store the returned user details and open the home screen
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_user_id),
                                                    jsonUserArray.getString(getString(R.string.sp_user_id, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_mobile_number),
                                                    jsonUserArray.getString(getString(R.string.sp_mobile_number, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_email_address),
                                                    jsonUserArray.getString(getString(R.string.sp_email_address, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_first_name),
                                                    jsonUserArray.getString(getString(R.string.sp_first_name, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_last_name),
                                                    jsonUserArray.getString(getString(R.string.sp_last_name, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_login_type),
                                                    jsonUserArray.getString(getString(R.string.sp_login_type, null))).apply();
                                    sharedPreferences.edit().
                                            putString(getString(R.string.sp_social_id),
                                                    jsonUserArray.getString(getString(R.string.sp_social_id, null))).apply();
                                    Intent intent = new Intent(PaymentPlanActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                }else{
                                    Toast.makeText(PaymentPlanActivity.this,
                                            getString(R.string.already_signin), Toast.LENGTH_LONG).show();
                                }
                            }

                        }catch (JSONException jsonException){
                            // A malformed reply here is only logged; unlike the mobile sign-in
                            // path, the user sees no toast.
                            jsonException.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    if (volleyError instanceof TimeoutError) {
                        Toast.makeText(PaymentPlanActivity.this,
                                getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof NetworkError) {
                        Toast.makeText(PaymentPlanActivity.this,
                                getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ServerError) {
                        Toast.makeText(PaymentPlanActivity.this,
                                getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    } else if (volleyError instanceof ParseError) {

                        Toast.makeText(PaymentPlanActivity.this,
                                getString(R.string.error_parsing), Toast.LENGTH_LONG).show();

                    }
                }catch ( Exception e){

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends thirteen form fields; login_id carries the email address here, while the
                // mobile sign-in request sends the mobile number under that key.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_model", deviceModel);
                params.put("device_type", deviceType);
                params.put("imei_number", IMEINumber);
                params.put("sim_number", simNumber);
                params.put("social_id", socialID);
                params.put("login_type", loginType);
                params.put("software_version",softwareVersion);
                params.put("fName",firstName);
                params.put("lName",lastName);
                params.put("login_id", emailAddress);
                params.put("password",password);
                params.put("mobile_number",mobileNumber);
                params.put("payment_status",paymentStatus);
                return params;
            }

        };
    }
    public void LoginProcess(){
        JSONObject object = new JSONObject();
        try{
            TelephonyManager m_telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            userName = emailAddress;
            password = mypassword;
            String version = getApplicationVersionName(getApplicationContext());
            object.put("login_id", userName);
            object.put("password", password);
            object.put("device_model", Build.MODEL);
            object.put("imei_number", m_telephonyManager.getDeviceId());
            object.put("sim_number", m_telephonyManager.getSimSerialNumber());
            object.put("software_version",version);

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Looks up this package's versionName through the package manager; any exception, including a
     * missing package, yields an empty string instead. Being static, it needs only a Context.
     */
    public static String getApplicationVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
        }
        catch (Exception e) {
        }
        return "";
    }
    void getPaymentList(){
        // Fetches the plans for userID with a GET on the serial executor. Only a statusCode of 1
        // together with a "user_plan" array fills the list; any other result leaves it empty
        // without a message.
        new VUBaseAsyncTask(this,null,true,
                "https://backend.example/api/get/all/plans/"+userID,
                "GET",new VUIBaseAsyncTask(){

            @Override
            public void onTaskCompleted(int statusCode, JSONObject result) {
                if(statusCode == 1){

                    if(result.has("user_plan")){

                        try{
                            // The adapter binds plan_name into payment_name, but getView below
                            // overwrites that text with the name and cost; for example, plan_name
                            // "Monthly" and plan_cost "99" show as "Monthly(99Rs.)".
                            JSONArrayAdapter adpt = new JSONArrayAdapter(PaymentPlanActivity.this,result.getJSONArray("user_plan"),R.layout.listview_payment_list_item,
                                    new String[]{"plan_name"},new int[]{R.id.payment_name}){
                                @Override
                                public View getView(final int position, View convertView, ViewGroup parent) {

                                    // The returned view may be a reused row, so the radio button's
                                    // listener and checked state are set again on every call
                                    // below.
                                    View rowView = super.getView(position, convertView, parent);

                                    JSONObject rowItem = (JSONObject)getItem(position);
                                    TextView p_name1 = (TextView) rowView.findViewById(R.id.payment_name);
                                    try {
                                        String p_cost = rowItem.getString("plan_cost");
                                        String p_name = rowItem.getString("plan_name");
                                        p_name1.setText(p_name+"("+p_cost+"Rs.)");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The row JSON is stored as the tag, so the click handler
                                    // reads plan_id from the row actually tapped and not from a
                                    // captured index.
                                    final RadioButton pay_select = (RadioButton)rowView.findViewById(R.id.one_month);
                                    pay_select.setTag(rowItem);
                                    pay_select.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // If the row has no plan_id, the exception is only
                                                // logged and pay_id keeps its earlier value.
                                                pay_id = ((JSONObject)v.getTag()).getString("plan_id");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Unchecks the previously tapped button only when a
                                            // different row is tapped; tapping the same row again
                                            // leaves it checked.
                                            if(position != mSelectedPosition && mSelectedRB != null)
                                            {
                                                mSelectedRB.setChecked(false);
                                            }
                                            mSelectedPosition = position;
                                            mSelectedRB = (RadioButton)v;

                                        }
                                    });

                                    // Because row views are reused, the checked state is restored
                                    // from mSelectedPosition each time. For example, after row 2
                                    // is selected and scrolled away, the view that shows row 2
                                    // again is checked, and every other row's button is forced
                                    // off.
                                    if(mSelectedPosition != position)
                                    {
                                        pay_select.setChecked(false);
                                    }
                                    else
                                    {
                                        pay_select.setChecked(true);
                                        // Points mSelectedRB at the view that now shows the
                                        // selected row, so a later tap on another row unchecks the
                                        // visible button; this happens only once a button has been
                                        // tapped.
                                        if(mSelectedRB != null && pay_select != mSelectedRB)
                                        {
                                            mSelectedRB = pay_select;
                                        }
                                    }

                                    return rowView;
                                }
                            };
                            // Setting a new adapter replaces whatever list was shown before.
                            pay_list.setAdapter(adpt);

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                }

            }
        }

        ).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    public void free_payment(){
        // POSTs user_id with plan_id "1" to record the free plan. On a statusCode of 1 it signs
        // the user in by loginType: exactly "email" uses the mobile sign-in request, and any other
        // value, null included, uses the social register request with payment_status "free".
        new VUBaseAsyncTask(this,null, true,
                "https://backend.example/api/get/update/paymentInfo",
                "POST",new String[]{"user_id","plan_id"},new String[]{userID,"1"},new VUIBaseAsyncTask(){

            @Override
            public void onTaskCompleted(int statusCode, JSONObject result) {
                if(statusCode == 1){

                    if("email".equals(loginType)) {
                        // The create call must come first, because the request is read from the
                        // field that this call fills.
                        createStringRequestForSignIn();
                        // The "SignIn" tag lets the app controller cancel this request by tag.
                        AppController.getInstance().addToRequestQueue(signInRequest, "SignIn");
                    }else{
                        // Facebook and Google users have no password: they sign in by their social id.
                        createStringRequestForSocialSignIn(Build.MODEL, "android", imei, "", socialID, loginType, "2.0",
                                firstName, lastName, emailAddress, mypassword, mobileNumber, "free");
                        // Queued under the "SocialSignIn" tag, so it can be cancelled apart from
                        // the mobile sign-in.
                        AppController.getInstance().addToRequestQueue(socialSignInRequest, "SocialSignIn");
                    }



                }

            }
        }

        ).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_plan, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen;
        // the item is still passed on to the superclass afterward.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
