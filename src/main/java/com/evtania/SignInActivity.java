/*
 * Signs a user in by one of three routes: a typed mobile number or email with a password, posted
 * to the login endpoint, or a Facebook or Google account whose id and name are posted to the
 * register endpoint. Device model, IMEI and SIM serial are read from TelephonyManager only once
 * READ_PHONE_STATE is granted, and they travel in the request parameters. Each create method only
 * builds its request into a field, so every call site calls it and then hands that field to
 * AppController's queue. A reply for a user with a "free" payment status first posts a logout for
 * that user and opens PaymentPlanActivity only after the logout succeeds. Any other payment status
 * stores the profile fields in the default SharedPreferences and opens MainActivity as a fresh
 * task. The one progressDialog is shown before a request and dismissed when the last request in
 * that chain answers.
 */
package com.evtania;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtania.Application.AppController;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.vardhaman.vardhamanutilitylibrary.util.VUNetworkUtil;
import com.vardhaman.vardhamanutilitylibrary.util.VUSystemUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, focus listener and Google connection-failure listener,
 * so onClick and onFocusChange tell their sources apart by view id.
 */
public class SignInActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnFocusChangeListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Rebuilt on each Google tap. The social sign-in reply also uses it to sign the account out of
     * Google once the server has answered.
     */
    private GoogleApiClient mGoogleApiClient;
    private EditText etMobileEmail, etPassword;
    private TextView tvMobileEmail, tvPassword, tvSignUp;
    private Button btSignIn;
    private View viewMobileEmail, viewPassword;
    private SharedPreferences sharedPreferences;

    /**
     * Each assigned field is overwritten by its create method just before it is queued, so a
     * queued request is always the most recently built one.
     */
    private StringRequest betfairAPIRequest, betfairDetailsRequest, socialSignInRequest, signInRequest, signoutRequest;
    private ProgressDialog progressDialog;

    private ImageView ivFacebookLogin, ivGooglePlusLogin;
    private LoginButton loginButton;
    /**
     * Receives the Facebook login result. onActivityResult forwards every request code other than
     * GP_LOGIN to it.
     */
    private CallbackManager mCallbackManager;

    private GoogleApiClient client;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from the
     * Facebook one.
     */
    private static final int GP_LOGIN = 3;

    /**
     * These stay null until READ_PHONE_STATE is granted, either at onCreate or in
     * onRequestPermissionsResult, and they are sent as they are in the request parameters.
     */
    private String deviceModel, IMEINumber, simNumber;

    /**
     * Set true after a Google result succeeds, so the social sign-in reply knows to sign out of
     * Google.
     */
    private boolean isGoogleLogin = false;

    /**
     * Matched in onRequestPermissionsResult to pick out the READ_PHONE_STATE request.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before setContentView inflates the layout, which
        // contains the Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.setIsDebugEnabled(true);

        VUSystemUtility.getInstance(SignInActivity.this).generateFBHashKey();
        setContentView(R.layout.activity_sign_in);
        AppController application = (AppController) getApplication();
        // mTracker must be set here because onResume, which runs after onCreate, sends a screen
        // view through it.
        mTracker = application.getDefaultTracker();
        screenName = getResources().getString(R.string.signin_screen);

        // Without the permission the device fields stay null here. They are filled later in
        // onRequestPermissionsResult if the user grants it.
        if (!checkPermission()) {
            requestPermission();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            deviceModel = Build.MODEL;
            IMEINumber = telephonyManager.getDeviceId();
            simNumber = telephonyManager.getSimSerialNumber();
        }

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(SignInActivity.this);

        // One dialog serves every request in this activity. The request callbacks dismiss it, not
        // the code that shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Signing In");
        progressDialog.setIndeterminate(false);

        viewMobileEmail = findViewById(R.id.activity_sign_in_view_mobile_email_line);
        viewPassword = findViewById(R.id.activity_sign_in_view_password_line);

        tvMobileEmail = (TextView) findViewById(R.id.activity_sign_in_tv_mobile_email_validation_message);
        tvPassword = (TextView) findViewById(R.id.activity_sign_in_tv_password_validation_message);

        etMobileEmail = (EditText) findViewById(R.id.activity_sign_in_et_mobile_email);
        // Both fields are validated when they lose focus, so an error shows as soon as the user
        // moves on, before Sign In is pressed.
        etMobileEmail.setOnFocusChangeListener(this);
        etPassword = (EditText) findViewById(R.id.activity_sign_in_et_password);
        etPassword.setOnFocusChangeListener(this);

        tvSignUp = (TextView) findViewById(R.id.activity_sign_in_tv_sign_up);
        tvSignUp.setOnClickListener(this);

        btSignIn = (Button) findViewById(R.id.activity_sign_in_bt_sign_in);
        btSignIn.setOnClickListener(this);


        ivFacebookLogin = (ImageView) findViewById(R.id.activity_sign_in_facebook_login);
        ivFacebookLogin.setOnClickListener(this);
        ivGooglePlusLogin = (ImageView) findViewById(R.id.activity_sign_in_google_plus_login);
        ivGooglePlusLogin.setOnClickListener(this);
        loginButton = (LoginButton) findViewById(R.id.activity_sign_in_facebook_login_button);
        mCallbackManager = CallbackManager.Factory.create();
        // Email is asked for, but the Graph reply can still lack it, which is why the callback
        // reads it with optString.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        // Callback registration
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                loginResult.getAccessToken().getToken();
                // Fetches the user's profile with the new token. The fields asked for are set in
                // the parameters below, and the callback runs when the reply arrives.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {


                                try {
                                    // getString throws JSONException when name or id is missing.
                                    // The catch then only logs it, and no request is sent.
                                    String name = object.getString("name");
                                    String email = "";

                                    email = object.optString("email");
                                    String id = object.getString("id");
                                    // Ends the Facebook session as soon as the id and name are
                                    // read. From here on only the app's own server session
                                    // matters.
                                    LoginManager.getInstance().logOut();

                                    String fName = "", lName = "";
                                    // Splits at the first space: "first middle last" gives fName
                                    // "first" and lName "middle last". A name with no space goes
                                    // wholly into fName with an empty lName.
                                    if (name.contains(" ")) {
                                        fName = name.substring(0,name.indexOf(' '));
                                        lName = name.substring(name.indexOf(' ') + 1);
                                    } else
                                    {
                                        fName = name;
                                        lName = "";
                                    }

                                    progressDialog.show();

                                    // Password and mobile number go as empty strings, the login
                                    // type as "facebook", and the payment status always as "free".
                                    createStringRequestForSocialSignIn(deviceModel, "android", IMEINumber, simNumber, id, "facebook", "2.0", fName, lName, email, "", "", "free");
                                    AppController.getInstance().addToRequestQueue(socialSignInRequest,"SocialSignIn");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, email, gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();


            }

            @Override
            public void onCancel() {
                System.out.println("onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(SignInActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }

        });
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Declared after onCreate but assigned in it. screenName comes from a string resource and
     * labels the analytics screen.
     */
    private Tracker mTracker;
    String screenName;

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen view on every resume, not only on first creation.
        Log.i("Analytics", "Setting screen name: " + screenName);
        mTracker.setScreenName("Screen: " + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        // A Facebook tap goes through the hidden LoginButton, whose registered callback takes
        // over. Without the permission the request dialog is shown instead, and the user must tap
        // again once it is granted.
        if (v.getId() == ivFacebookLogin.getId()) {
            if (checkPermission()) {
                loginButton.performClick();
            }
            else{
                requestPermission();
            }

        } else if (v.getId() == ivGooglePlusLogin.getId()) {
            if (checkPermission()) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                try {
                    // enableAutoManage binds the client to this activity's lifecycle. A second
                    // build with the same auto-manage id throws, and the empty catch then leaves
                    // the client from the first tap in place.
                    mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .enableAutoManage(this, this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .build();
                } catch (Exception e) {
                }
                // An already connected client is disconnected and connected again before the
                // sign-in intent is taken from it.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient.connect();
                }

                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The result comes back to onActivityResult under GP_LOGIN.
                startActivityForResult(signInIntent, GP_LOGIN);
            }
            else{
                requestPermission();
            }
        } else if (v.getId() == tvSignUp.getId()) {
            Intent activitySignUp = new Intent(SignInActivity.this, SignUpActivity.class);
            startActivity(activitySignUp);
        } else if (v.getId() == btSignIn.getId()) {
            // Both fields must pass before any request. Their error lines are cleared first, so
            // stale messages do not stay on screen while signing in.
            if (validateMobileEmail() == 0 && validatePassword() == 0) {
                viewMobileEmail.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                viewPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvMobileEmail.setVisibility(View.GONE);
                tvPassword.setVisibility(View.GONE);
                // The permission check comes before the request so that IMEINumber has had a
                // chance to be read, since the login params include it.
                if (checkPermission()) {
                    progressDialog.show();

                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                    // When offline, the dialog is dismissed at once and an alert is shown. No
                    // request is built.
                    if (!VUNetworkUtil.isOnline(SignInActivity.this)) {
                        progressDialog.dismiss();
                        SweetAlertDialog pDialog = new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Oops...")
                                .setContentText("No Network Connection")
                                .show();
                    } else {
                        createStringRequestForSignIn();
                        AppController.getInstance().addToRequestQueue(signInRequest,"SignIn");
                    }
                }
                else {
                    requestPermission();
                }
            } else if (validateMobileEmail() != 0) {
                viewPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvPassword.setVisibility(View.GONE);
                notifyMobileEmail(validateMobileEmail());
            } else if (validatePassword() != 0) {
                viewMobileEmail.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvMobileEmail.setVisibility(View.GONE);
                notifyPassword(validatePassword());
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus triggers validation. Gaining focus does nothing.
        if (!hasFocus && v.getId() == etMobileEmail.getId()) {
            notifyMobileEmail(validateMobileEmail());
        } else if (!hasFocus && v.getId() == etPassword.getId()) {
            notifyPassword(validatePassword());
        }
    }

    /**
     * 1 shows the incorrect message, which comes only from the login reply since
     * validateMobileEmail never returns 1. 2 shows the required message. Any other code, 0
     * included, clears the error line.
     */
    public void notifyMobileEmail(int resultCode) {

        switch (resultCode) {
            case 1:
                viewMobileEmail.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvMobileEmail.setText(getString(R.string.validation_incorrect_mobile_email));
                tvMobileEmail.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewMobileEmail.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvMobileEmail.setText(getString(R.string.validation_required_mobile_email));
                tvMobileEmail.setVisibility(View.VISIBLE);
                break;
            default:
                viewMobileEmail.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvMobileEmail.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 1 (incorrect) comes only from the login reply, 2 means empty and 3 means too short. Any
     * other code clears the error line.
     */
    public void notifyPassword(int resultCode) {

        switch (resultCode) {
            case 1:
                viewPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvPassword.setText(getString(R.string.validation_incorrect_password));
                tvPassword.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvPassword.setText(getString(R.string.validation_required_password));
                tvPassword.setVisibility(View.VISIBLE);
                break;
            case 3:
                viewPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvPassword.setText(getString(R.string.validation_length_password));
                tvPassword.setVisibility(View.VISIBLE);
                break;
            default:
                viewPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvPassword.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns 2 for empty text and 0 otherwise. The two conditions test the same thing, and no
     * email or phone format is checked.
     */
    public int validateMobileEmail() {
        if (etMobileEmail.getText().toString().isEmpty() || etMobileEmail.getText().toString().equals("")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Empty text gives 2, then fewer than six characters gives 3. For example, "abc" has length 3
     * and returns 3, while "abcdef" returns 0.
     */
    public int validatePassword() {
        if (etPassword.getText().toString().isEmpty() || etPassword.getText().toString().equals("")) {
            return 2;
        } else if (etPassword.getText().toString().length() < 6) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GP_LOGIN results are handled here. Every other request code is passed to the Facebook
        // callback manager, which then calls the LoginButton callback.
        if (requestCode == GP_LOGIN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.e("result.isSuccess()", result.isSuccess() + "");
            // When the Google result fails, nothing is shown and no request is sent. The dialog is
            // only shown on success.
            if (result.isSuccess()) {
                progressDialog.show();
                GoogleSignInAccount acct = result.getSignInAccount();
                String name = acct.getDisplayName();
                String email = acct.getEmail();
                String id = acct.getId();
                // Set before the request is queued, because the reply handler reads it to decide
                // whether to sign out of Google.
                isGoogleLogin = true;

                String fName = "", lName = "";
                // Same first-space split as the Facebook path, for example "first middle last"
                // gives "first" and "middle last".
                if (name.contains(" ")) {
                    fName = name.substring(0,name.indexOf(' '));
                    lName = name.substring(name.indexOf(' ') + 1);
                } else
                {
                    fName = name;
                    lName = "";
                }

                // Same argument layout as the Facebook call, with the login type "google".
                createStringRequestForSocialSignIn(deviceModel, "android", IMEINumber, simNumber, id, "google", "2.0", fName, lName, email, "", "", "free");
                AppController.getInstance().addToRequestQueue(socialSignInRequest,"SocialSignIn");
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(SignInActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds socialSignInRequest but does not queue it. The arguments are captured as finals
     * because Volley calls getParams later, when it sends the request.
     */
    public void createStringRequestForSocialSignIn(final String deviceModel, final String deviceType, final String IMEINumber, final String simNumber, final String socialID, final String loginType, final String softwareVersion, final String firstName, final String lastName, final String emailAddress, final String password, final String mobileNumber, final String paymentStatus) {

        socialSignInRequest = new StringRequest(Request.Method.POST, "https://api.example/api/user/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Runs once the reply parses as JSON, whatever its success value, so a Google
                    // sign-in is always followed by a Google sign-out at that point. The sign-out
                    // result is ignored.
                    if (isGoogleLogin) {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status status) {
                                    }
                                });
                    }
                    // A success value of "0" ends the flow with a generic error toast. Any other
                    // value reads user_array, and a missing key throws into the catch below.
                    if (jsonObject.getString("success").equals("0")) {
                        progressDialog.dismiss();
                        Toast.makeText(SignInActivity.this,"Error while logging in",Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject userArray = jsonObject.getJSONObject("user_array");
                        String userID = userArray.getString("user_id");

                        // A login_status of "0" continues the sign-in. Any other value stops with
                        // the already_signin message and goes nowhere.
                        if(userArray.getString("login_status").equals("0"))
                        {
                            // Free accounts are logged out on the server first. The payment screen
                            // opens from the logout reply, and the dialog stays up until then.
                            if(userArray.getString("payment_status").equals("free"))
                            {
                                Intent paymentActivity=new Intent(SignInActivity.this,PaymentPlanActivity.class);
                                paymentActivity.putExtra("password", etPassword.getText().toString());
                                paymentActivity.putExtra("imei", IMEINumber);
                                // The same string resource names both the JSON field read from
                                // user_array and the extra it is stored under.
                                paymentActivity.putExtra(getString(R.string.sp_user_id), userArray.getString(getString(R.string.sp_user_id,null)));
                                paymentActivity.putExtra(getString(R.string.sp_mobile_number), userArray.getString(getString(R.string.sp_mobile_number,null)));
                                paymentActivity.putExtra(getString(R.string.sp_email_address), userArray.getString(getString(R.string.sp_email_address,null)));
                                paymentActivity.putExtra(getString(R.string.sp_first_name), userArray.getString(getString(R.string.sp_first_name,null)));
                                paymentActivity.putExtra(getString(R.string.sp_last_name), userArray.getString(getString(R.string.sp_last_name,null)));
                                paymentActivity.putExtra(getString(R.string.sp_login_type), userArray.getString(getString(R.string.sp_login_type,null)));
                                paymentActivity.putExtra(getString(R.string.sp_social_id), userArray.getString(getString(R.string.sp_social_id,null)));
                                // status false tells the logout reply to start this payment intent
                                // on success.
                                createStringRequestForSignOut(userID,false,paymentActivity);
                                AppController.getInstance().addToRequestQueue(signoutRequest, "SocialSignout");
                            }
                            else
                            {
                                // Each field is written with its own edit and apply. A missing
                                // JSON field throws part way through, leaving only the earlier
                                // fields written.
                                sharedPreferences.edit().putString(getString(R.string.sp_user_id), userArray.getString(getString(R.string.sp_user_id,null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_mobile_number), userArray.getString(getString(R.string.sp_mobile_number,null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_email_address), userArray.getString(getString(R.string.sp_email_address,null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_first_name), userArray.getString(getString(R.string.sp_first_name,null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_last_name), userArray.getString(getString(R.string.sp_last_name,null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_login_type), userArray.getString(getString(R.string.sp_login_type,null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_social_id), userArray.getString(getString(R.string.sp_social_id,null))).apply();
                                progressDialog.dismiss();
                                Intent homeActivity = new Intent(SignInActivity.this, MainActivity.class);
                                // Starts MainActivity as the root of a new task with the old task
                                // cleared, so Back does not return to this screen.
                                homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(homeActivity);
                            }
                        }
                        else
                        {
                            progressDialog.dismiss();
                            Toast.makeText(SignInActivity.this,getString(R.string.already_signin),Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks an expected field, lands here: the dialog
                    // is dismissed and a parsing error toast is shown.
                    progressDialog.dismiss();
                    Toast.makeText(SignInActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    // Only timeout, network, server and parse errors get a message. Any other
                    // VolleyError only dismisses the dialog.
                    if (error instanceof TimeoutError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    else if (error instanceof NetworkError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    else if (error instanceof ServerError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    else if (error instanceof ParseError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("device_model", deviceModel);
                params.put("device_type", deviceType);
                params.put("imei_number", IMEINumber);
                params.put("sim_number", simNumber);
                params.put("social_id", socialID);
                params.put("login_type", loginType);
                params.put("software_version", softwareVersion);
                params.put("fName", firstName);
                params.put("lName", lastName);
                params.put("login_id", emailAddress);
                params.put("password", password);
                params.put("mobile_number", mobileNumber);
                params.put("payment_status", paymentStatus);
                return params;
            }
        };

    }

    /**
     * Builds signInRequest but does not queue it. The reply logic mirrors the social path, but
     * with different keys: login_status "no" and user_check.
     */
    public void createStringRequestForSignIn() {

        signInRequest = new StringRequest(Request.Method.POST, "https://api.example/api/user/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Cancels any queued request tagged "CheckMobile" before the reply is handled.
                    AppController.getInstance().cancelPendingRequests("CheckMobile");
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.getString("success").equals("0")) {
                        progressDialog.dismiss();
                        // Compares against the exact server text, including its double space. Any
                        // other error text, or a change in spacing, falls through to the
                        // incorrect-password message.
                        if (jsonObject.getString("error").equals("Email Address  OR Mobile Number is incorrect")) {
                            notifyMobileEmail(1);
                        } else {
                            notifyPassword(1);
                        }
                    } else {
                        // Only the value "no" continues. Any other login_status shows the
                        // already_signin message.
                        if (jsonObject.getString("login_status").equals("no")) {
                            JSONObject userArray = jsonObject.getJSONObject("user_check");
                            String userID = userArray.getString("user_id");

                            if (userArray.getString("payment_status").equals("free")) {
                                Intent paymentActivity = new Intent(SignInActivity.this, PaymentPlanActivity.class);
                                paymentActivity.putExtra("password", etPassword.getText().toString());
                                paymentActivity.putExtra("imei", IMEINumber);
                                paymentActivity.putExtra(getString(R.string.sp_user_id), userArray.getString(getString(R.string.sp_user_id, null)));
                                paymentActivity.putExtra(getString(R.string.sp_mobile_number), userArray.getString(getString(R.string.sp_mobile_number, null)));
                                paymentActivity.putExtra(getString(R.string.sp_email_address), userArray.getString(getString(R.string.sp_email_address, null)));
                                paymentActivity.putExtra(getString(R.string.sp_first_name), userArray.getString(getString(R.string.sp_first_name, null)));
                                paymentActivity.putExtra(getString(R.string.sp_last_name), userArray.getString(getString(R.string.sp_last_name, null)));
                                paymentActivity.putExtra(getString(R.string.sp_login_type), userArray.getString(getString(R.string.sp_login_type, null)));
                                paymentActivity.putExtra(getString(R.string.sp_social_id), userArray.getString(getString(R.string.sp_social_id, null)));

                                // As in the social path, the payment screen opens only after this
                                // user's logout succeeds.
                                createStringRequestForSignOut(userID, false, paymentActivity);
                                AppController.getInstance().addToRequestQueue(signoutRequest, "SocialSignout");
                            } else {
                                sharedPreferences.edit().putString(getString(R.string.sp_user_id), userArray.getString(getString(R.string.sp_user_id, null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_mobile_number), userArray.getString(getString(R.string.sp_mobile_number, null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_email_address), userArray.getString(getString(R.string.sp_email_address, null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_first_name), userArray.getString(getString(R.string.sp_first_name, null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_last_name), userArray.getString(getString(R.string.sp_last_name, null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_login_type), userArray.getString(getString(R.string.sp_login_type, null))).apply();
                                sharedPreferences.edit().putString(getString(R.string.sp_social_id), userArray.getString(getString(R.string.sp_social_id, null))).apply();
                                progressDialog.dismiss();
                                Intent homeActivity=new Intent(SignInActivity.this,MainActivity.class);
                                homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(homeActivity);
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(SignInActivity.this, getString(R.string.already_signin), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(SignInActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    if (error instanceof TimeoutError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    else if (error instanceof NetworkError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    else if (error instanceof ServerError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    else if (error instanceof ParseError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Reads both fields when the request is sent, not when it is built.
                params.put("login_id", etMobileEmail.getText().toString());
                params.put("password", etPassword.getText().toString());
                params.put("imei_number", IMEINumber);
                return params;
            }
        };

    }

    /**
     * Builds signoutRequest for one user id. On a successful reply with status false it starts
     * paymentPlansIntent, and with status true it only dismisses the dialog.
     */
    public void createStringRequestForSignOut(final String userID,final boolean status,final Intent paymentPlansIntent) {

        signoutRequest = new StringRequest(Request.Method.POST, "https://api.example/api/user/logout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Cancels queued "CheckMobile" requests here as well, before reading the
                    // reply.
                    AppController.getInstance().cancelPendingRequests("CheckMobile");
                    Log.d("SignOut", response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // A success value of "0" shows a response error toast and opens nothing, so
                    // the payment screen is skipped.
                    if (jsonObject.getString("success").equals("0")) {
                        progressDialog.dismiss();
                        Toast.makeText(SignInActivity.this, getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    } else {
                        if(!status)
                        {
                            startActivity(paymentPlansIntent);
                        }
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON only dismisses the dialog, with no message to the
                    // user.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    // Same error-to-message mapping as the other two requests.
                    if (error instanceof TimeoutError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    else if (error instanceof NetworkError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    else if (error instanceof ServerError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    else if (error instanceof ParseError)
                        Toast.makeText(SignInActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // The only field posted is the user id taken from the sign-in or register reply.
                params.put("user_id", userID);
                return params;
            }
        };

    }

    private boolean checkPermission() {
        // Every path that sends device data calls this first, and every caller asks for the
        // permission when it returns false.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE. The
        // action that asked for it is not retried.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which Android returns when the request is interrupted,
                // leaves the device fields null and shows no toast.
                if (grantResults.length > 0) {

                    // Only one permission is requested, so the first grant result decides.
                    boolean phoneStateAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (phoneStateAccepted) {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        deviceModel = Build.MODEL;
                        // Fills the same three fields that onCreate fills when the permission is
                        // already held, so later requests carry the device data.
                        IMEINumber = telephonyManager.getDeviceId();
                        simNumber = telephonyManager.getSimSerialNumber();
                        Toast.makeText(this, getString(R.string.success_permission), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                break;
             default:
                 break;
        }
    }
}
