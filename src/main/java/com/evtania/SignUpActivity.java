/*
 * Runs a sign-up screen with four fields: name, email, mobile and password. Each field is checked
 * locally when it loses focus, and all four are checked again when Next is tapped. The validate
 * methods return an int code that the matching notify method turns into a coloured underline and a
 * message. Once all fields pass and the phone-state permission is held, Volley POST requests run
 * strictly in sequence: email check, then mobile check, then registration, each queued only from
 * the previous one's success listener. The request fields, progress dialog and device identifiers
 * are shared by these callbacks. A free account is logged out again and sent to the payment plan
 * screen; any other account's details are saved to default shared preferences and the main screen
 * replaces the task.
 */
package com.evtania;

import android.content.Context;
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
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_PHONE_STATE;

public class SignUpActivity  extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText etName, etEmailAddress, etMobileNumber, etPassword;
    /**
     * Validation message labels, set to GONE while the field is valid so they take no space.
     */
    private TextView tvName, tvEmailAddress, tvMobileNumber, tvPassword;
    /**
     * Underline views under each field, set to colorAccent when that field fails and back to
     * transparent_color_1 when cleared.
     */
    private View viewName, viewEmailAddress, viewMobileNumber, viewPassword;
    private Button btNext;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * answer to the phone-state prompt.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Device details sent with registration. They are filled from Build and TelephonyManager only
     * once READ_PHONE_STATE is granted, so they stay null until then.
     */
    private String deviceModel;
    private String IMEINumber;
    private String simNumber;
    /**
     * Shown once when Next starts the request chain and dismissed by whichever callback ends it,
     * on success or on failure.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Each request field holds the last request built by its create method, so the create call
     * must run before addToRequestQueue reads the field.
     */
    private StringRequest checkEmailAddressRequest;
    private StringRequest checkMobileNumberRequest;
    private StringRequest signUpRequest;
    private StringRequest signoutRequest;

    /**
     * Screen label resolved from resources in onCreate and reported with each screen-view hit in
     * onResume.
     */
    String screenName;
    private StringRequest socialSignInRequest;

    //Google Analytics
    private Tracker mTracker;

    /**
     * Wires the tracker, then reads the device identifiers if the permission is already held or
     * asks for it, then binds the views and listeners. The permission answer arrives later through
     * onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Google Analytics implementation: (start)
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        screenName = getResources().getString(R.string.signup_screen);
        // (end)

        if (!checkPermission()) {
            // Asking here means the identifiers are usually filled before Next is tapped. If they
            // are still missing, onClick asks again instead of sending.
            requestPermission();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            deviceModel = Build.MODEL;
            // getDeviceId and getSimSerialNumber need READ_PHONE_STATE, which is why they are read
            // only in this granted branch.
            IMEINumber = telephonyManager.getDeviceId();
            simNumber = telephonyManager.getSimSerialNumber();
        }

        // These preferences receive the user's details after registration when the account is not
        // free.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Signing Up");
        progressDialog.setIndeterminate(false);

        //View Line
        viewName = findViewById(R.id.activity_sign_up_view_name_line);
        viewEmailAddress = findViewById(R.id.activity_sign_up_view_email_address_line);
        viewMobileNumber = findViewById(R.id.activity_sign_up_view_mobile_number_line);
        viewPassword = findViewById(R.id.activity_sign_up_view_password_line);

        //Validation
        tvName = (TextView) findViewById(R.id.activity_sign_up_tv_name_validation_message);
        tvEmailAddress = (TextView) findViewById(R.id.activity_sign_up_tv_email_address_validation_message);
        tvMobileNumber = (TextView) findViewById(R.id.activity_sign_up_tv_mobile_number_validation_message);
        tvPassword = (TextView) findViewById(R.id.activity_sign_up_tv_password_validation_message);

        //EditText
        etName = (EditText) findViewById(R.id.activity_sign_up_et_name);
        // Focus listeners validate a field when the user leaves it, through onFocusChange.
        etName.setOnFocusChangeListener(this);
        etEmailAddress = (EditText) findViewById(R.id.activity_sign_up_et_email_address);
        etEmailAddress.setOnFocusChangeListener(this);
        etMobileNumber = (EditText) findViewById(R.id.activity_sign_up_et_mobile_number);
        etMobileNumber.setOnFocusChangeListener(this);
        etPassword = (EditText) findViewById(R.id.activity_sign_up_et_password);
        etPassword.setOnFocusChangeListener(this);

        //Button
        btNext = (Button) findViewById(R.id.activity_sign_up_bt_next);
        btNext.setOnClickListener(this);
    }

    /**
     * Runs on every return to the screen, so a screen view is recorded each time, not only on
     * first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Google Analytics:
        Log.i("Analytics", "Setting screen name: " + screenName);
        mTracker.setScreenName("Screen: " + screenName);
        // Sends a screen-view hit tagged with the screen name just set on the tracker.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * When all four validators return 0, clears every error mark and starts the network chain.
     * Otherwise only the first failing field, in the order name, email, mobile, password, is
     * marked and the other three are cleared, so at most one message shows after a tap. Example:
     * an empty name and a bad email show only the required-name message.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == btNext.getId()) {
            // The && chain stops at the first nonzero validator. The else-if chain below runs the
            // validators again to find which one failed.
            if (validateName() == 0 && validateEmailAddress() == 0 &&
                    validateMobileNumber() == 0 && validatePassword() == 0) {
                // Clears marks left from earlier focus changes before the requests start.
                viewName.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                viewEmailAddress.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                viewMobileNumber.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                viewPassword.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvName.setVisibility(View.GONE);
                tvEmailAddress.setVisibility(View.GONE);
                tvMobileNumber.setVisibility(View.GONE);
                tvPassword.setVisibility(View.GONE);
                // Without the permission, the IMEI and SIM values would be missing from
                // registration. The chain therefore does not start, and the user must tap Next
                // again after granting.
                if (!checkPermission()) {
                    requestPermission();
                } else {
                    String name = etName.getText().toString();
                    if (etName.getText().toString().contains(" ")) {
                        name.substring(0, name.indexOf(' '));
                        name.substring(name.indexOf(' ') + 1);
                    }
                    // The dialog stays up across all chained requests, and each terminal callback
                    // closes it.
                    progressDialog.show();
                    createStringRequestForEmailCheck(etEmailAddress.getText().toString());
                    // The EmailCheck tag is what the mobile-check callback uses to cancel other
                    // queued email checks.
                    AppController.getInstance().addToRequestQueue(checkEmailAddressRequest, "EmailCheck");
                }
            } else if (validateName() != 0) {
                viewEmailAddress.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvEmailAddress.setVisibility(View.GONE);
                viewMobileNumber.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvMobileNumber.setVisibility(View.GONE);
                viewPassword.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvPassword.setVisibility(View.GONE);
                // validateName is called again here, reading the current text, to pick the message
                // code.
                notifyName(validateName());
            } else if (validateEmailAddress() != 0) {
                viewName.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvName.setVisibility(View.GONE);
                viewMobileNumber.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvMobileNumber.setVisibility(View.GONE);
                viewPassword.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvPassword.setVisibility(View.GONE);
                notifyEmailAddress(validateEmailAddress());
            } else if (validateMobileNumber() != 0) {
                viewName.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvName.setVisibility(View.GONE);
                viewEmailAddress.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvEmailAddress.setVisibility(View.GONE);
                viewPassword.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvPassword.setVisibility(View.GONE);
                notifyMobileNumber(validateMobileNumber());
            } else if (validatePassword() != 0) {
                viewName.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvName.setVisibility(View.GONE);
                viewEmailAddress.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvEmailAddress.setVisibility(View.GONE);
                viewMobileNumber.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvMobileNumber.setVisibility(View.GONE);
                notifyPassword(validatePassword());
            }
        }
    }

    /**
     * Acts only when a field loses focus; gaining focus leaves its marks unchanged. Only the field
     * being left is re-validated, so errors on other fields stay visible.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && view.getId() == etName.getId()) {
            notifyName(validateName());
        } else if (!hasFocus && view.getId() == etEmailAddress.getId()) {
            notifyEmailAddress(validateEmailAddress());
        } else if (!hasFocus && view.getId() == etMobileNumber.getId()) {
            notifyMobileNumber(validateMobileNumber());
        } else if (!hasFocus && view.getId() == etPassword.getId()) {
            notifyPassword(validatePassword());
        }
    }

    /**
     * Maps validateName codes: 1 means empty, 2 means invalid characters, and anything else, 0
     * included, clears the mark.
     */
    public void notifyName(int code) {
        switch (code) {
            case 1: {
                viewName.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvName.setText(getString(R.string.validation_required_name));
                tvName.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                viewName.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvName.setText(getString(R.string.validation_invalid_name));
                tvName.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                viewName.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvName.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Codes 2 and 3 come from validateEmailAddress. Code 1 is set only by the email-check response
     * when the server reports the address as already used. Any other value, 0 included, clears the
     * mark.
     */
    public void notifyEmailAddress(int code) {
        switch (code) {
            case 1: {
                viewEmailAddress.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvEmailAddress.setText(getString(R.string.validation_exist_email_address));
                tvEmailAddress.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                viewEmailAddress.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvEmailAddress.setText(getString(R.string.validation_required_email_address));
                tvEmailAddress.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                viewEmailAddress.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvEmailAddress.setText(getString(R.string.validation_invalid_email_address));
                tvEmailAddress.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                viewEmailAddress.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvEmailAddress.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Code 2 comes from validateMobileNumber for empty input. Code 1 is set only by the
     * mobile-check response when the number is already registered.
     */
    public void notifyMobileNumber(int code) {
        switch (code) {
            case 1: {
                viewMobileNumber.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvMobileNumber.setText(getString(R.string.validation_exist_mobile_number));
                tvMobileNumber.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                viewMobileNumber.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvMobileNumber.setText(getString(R.string.validation_required_mobile_number));
                tvMobileNumber.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                viewMobileNumber.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvMobileNumber.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Maps validatePassword codes: 1 means empty, 2 means shorter than six characters, and 0
     * clears the mark.
     */
    public void notifyPassword(int code) {
        switch (code) {
            case 1: {
                viewPassword.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvPassword.setText(getString(R.string.validation_required_password));
                tvPassword.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                viewPassword.setBackgroundColor(getResources()
                        .getColor(R.color.colorAccent));
                tvPassword.setText(getString(R.string.validation_length_password));
                tvPassword.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                viewPassword.setBackgroundColor(getResources()
                        .getColor(R.color.transparent_color_1));
                tvPassword.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Returns 0 when valid, 1 when empty, and 2 when the text holds anything other than letters,
     * spaces, dots, apostrophes or hyphens. Example: "Ann-Marie O'Neil" returns 0, while "J0hn"
     * returns 2 because of the digit.
     */
    public int validateName() {
        // The pattern must match the whole string. \p{L} accepts a letter from any script, so
        // letters such as é pass.
        String validName = "^[\\p{L} .'-]+$";
        if (etName.getText().toString().isEmpty() || etName.getText().toString().equals(""))
            return 1;
        if (!Pattern.matches(validName, etName.getText().toString()))
            return 2;
        return 0;
    }

    /**
     * Returns 0 when valid, 2 when empty, and 3 when the text does not fully match
     * Patterns.EMAIL_ADDRESS. Code 1 is left for the server's already-used answer.
     */
    public int validateEmailAddress() {
        if (etEmailAddress.getText().toString().isEmpty() ||
                etEmailAddress.getText().toString().equals(""))
            return 2;
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(etEmailAddress.getText().toString());
        // matches() requires the whole string to fit, so extra text after a valid address gives 3.
        if (!matcher.matches())
            return 3;
        return 0;
    }

    /**
     * Checks only for emptiness, returning 2. Any non-empty text returns 0, letters included, and
     * uniqueness is left to the server check.
     */
    public int validateMobileNumber() {
        if (etMobileNumber.getText().toString().isEmpty() ||
                etMobileNumber.getText().toString().equals(""))
            return 2;
        return 0;
    }

    /**
     * Returns 1 when empty, 2 when shorter than six characters, and 0 otherwise. Example: "abc12"
     * has length 5 and returns 2, while "abc123" returns 0.
     */
    public int validatePassword() {
        if (etPassword.getText().toString().isEmpty() || etPassword.getText().toString().equals(""))
            return 1;
        if (etPassword.getText().toString().length() < 6)
            return 2;
        return 0;
    }


    /**
     * Reports whether READ_PHONE_STATE is currently granted. It is checked both at start and
     * before sending, since the user can revoke the permission in between.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The answer arrives asynchronously in onRequestPermissionsResult with
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Handles only the phone-state request code. On grant, the device identifiers are read and
     * stored for later registration. On denial, a toast is shown and the identifiers stay unset.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grant array means the prompt was dismissed without an answer, so
                // nothing is changed or shown.
                if (grantResults.length > 0) {
                    // Index 0 is READ_PHONE_STATE, the only permission requested.
                    boolean phoneStateAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (phoneStateAccepted) {
                        TelephonyManager telephonyManager = (TelephonyManager)
                                getSystemService(Context.TELEPHONY_SERVICE);
                        deviceModel = Build.MODEL;
                        IMEINumber = telephonyManager.getDeviceId();
                        simNumber = telephonyManager.getSimSerialNumber();
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.success_permission),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_permission),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Builds the first request of the chain but does not queue it; the caller must queue
     * checkEmailAddressRequest afterwards. The address is captured at build time and sent as the
     * login_id form field.
     */
    public void createStringRequestForEmailCheck(final String emailAddress) {

        checkEmailAddressRequest = new StringRequest(Request.Method.POST,
                "https://betting-api.example/api/signup/Check/login_id",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // A success value of "0" means the address is taken, so the chain
                            // stops and the email field gets code 1. Any other value moves on to
                            // the mobile check, which reads the mobile field's current text.
                            if (jsonObject.getString("success").equals("0")) {
                                progressDialog.dismiss();
                                notifyEmailAddress(1);
                            } else {
                                createStringRequestForMobileCheck(etMobileNumber.getText().toString());
                                AppController.getInstance().addToRequestQueue(checkMobileNumberRequest,
                                        "MobileCheck");
                            }
                        } catch (JSONException e) {
                            // A body that isn't JSON or lacks the success key ends the chain; the
                            // only visible effect is that the dialog closes.
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog first so the screen is usable whatever the error. Timeout,
                // network, server and parse errors each get a toast; any other error type only
                // closes the dialog.
                progressDialog.dismiss();
                try{
                    if(error instanceof TimeoutError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_server_timeout),
                                Toast.LENGTH_LONG).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_network),
                                Toast.LENGTH_LONG).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_response),
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_parsing),
                                Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){}

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams supplies the POST form body when Volley sends the request, using the
                // value captured when the request was built.
                params.put("login_id", emailAddress);
                return params;
            }
        };
    }

    /**
     * Second step of the chain. It is built from the email-check success listener and queued under
     * the MobileCheck tag.
     */
    public void createStringRequestForMobileCheck(final String mobileNumber) {

        checkMobileNumberRequest = new StringRequest(Request.Method.POST,
                "https://betting-api.example/api/mobile-number/Check/login_id",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Drops any still-queued request tagged EmailCheck, such as one from a
                            // repeated tap of Next, before continuing.
                            AppController.getInstance().cancelPendingRequests("EmailCheck");
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // "0" means the number is already registered, so the chain stops and
                            // the mobile field gets code 1.
                            if (jsonObject.getString("success").equals("0")) {
                                progressDialog.dismiss();
                                notifyMobileNumber(1);
                            } else {
                                // Splits at the first space: "Ann Lee Smith" gives first name
                                // "Ann" and last name "Lee Smith". With no space, the whole text
                                // is the first name and the last name stays empty.
                                String firstName, lastName = "";
                                String name = etName.getText().toString();
                                if (etName.getText().toString().contains(" ")) {
                                    firstName = name.substring(0, name.indexOf(' '));
                                    lastName = name.substring(name.indexOf(' ') + 1);
                                } else {
                                    firstName = name;
                                }
                                // Device type, social id, login type, software version and payment
                                // status are fixed here. The rest comes from the form fields and
                                // the identifiers read after the permission was granted.
                                createStringRequestForSignUp(
                                        deviceModel,
                                        "android",
                                        IMEINumber,
                                        simNumber,
                                        "",
                                        "email",
                                        "2.0",
                                        firstName,
                                        lastName,
                                        etEmailAddress.getText().toString(),
                                        etMobileNumber.getText().toString(),
                                        etPassword.getText().toString(),
                                        "free");
                                AppController.getInstance().addToRequestQueue(signUpRequest,
                                        "SignUp");
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error mapping as the email check, with the dialog closed before any toast.
                progressDialog.dismiss();
                try{
                    if(error instanceof TimeoutError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_server_timeout),
                                Toast.LENGTH_LONG).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_network),
                                Toast.LENGTH_LONG).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(SignUpActivity.this, getString(R.string.error_response),
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_parsing),
                                Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){}
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", mobileNumber);
                return params;
            }
        };
    }

    /**
     * Builds the registration request. Every argument is captured for getParams, so the values
     * read from the fields at build time are sent, even if the user edits the fields while the
     * request is in flight.
     */
    public void createStringRequestForSignUp(final String deviceModel, final String deviceType,
                                             final String IMEINumber, final String simNumber,
                                             final String socialID,  final String loginType,
                                             final String softwareVersion, final String firstName,
                                             final String lastName, final String emailAddress,
                                             final String mobileNumber, final String password,
                                             final String paymentStatus)
    {
        // Third step of the chain, queued under the SignUp tag from the mobile-check listener.
        signUpRequest = new StringRequest(Request.Method.POST,
                "https://betting-api.example/api/user/register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppController.getInstance().cancelPendingRequests("CheckMobile");
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // "0" means registration was refused, and the server's error text is
                            // shown as it is.
                            if (jsonObject.getString("success").equals("0")) {
                                progressDialog.dismiss();
                                Toast.makeText(SignUpActivity.this, jsonObject.getString("error"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // user_array carries the new account. A missing key throws
                                // JSONException and lands in the catch below.
                                JSONObject userArray = jsonObject.getJSONObject("user_array");
                                final String userID;
                                userID = userArray.getString("user_id");
                                // A login_status of "0" continues with the new account; any other
                                // value shows the already-signed-in message and stops.
                                if (userArray.getString("login_status").equals("0")) {
                                    // A free account is logged out again and routed to plan
                                    // selection, with its details carried in the intent rather
                                    // than in preferences. Any other payment status is saved and
                                    // goes straight to the main screen.
                                    if (userArray.getString("payment_status").equals("free")) {
                                        Intent paymentPlansIntent = new Intent(SignUpActivity.this,
                                                PaymentPlanActivity.class);
                                        // The password is read from the field at response time,
                                        // not from the captured argument.
                                        paymentPlansIntent.putExtra("password",
                                                etPassword.getText().toString());
                                        paymentPlansIntent.putExtra("imei",
                                                IMEINumber);
                                        // Each extra uses the same resource string as both the
                                        // intent key and the user_array field name, matching the
                                        // keys used for shared preferences in the other branch.
                                        paymentPlansIntent.putExtra(
                                                getString(R.string.sp_user_id),
                                                userArray.getString(getString(R.string.sp_user_id, null)));
                                        paymentPlansIntent.putExtra(
                                                getString(R.string.sp_mobile_number),
                                                userArray.getString(getString(R.string.sp_mobile_number, null)));
                                        paymentPlansIntent.putExtra(
                                                getString(R.string.sp_email_address),
                                                userArray.getString(getString(R.string.sp_email_address, null)));
                                        paymentPlansIntent.putExtra(
                                                getString(R.string.sp_first_name),
                                                userArray.getString(getString(R.string.sp_first_name, null)));
                                        paymentPlansIntent.putExtra(
                                                getString(R.string.sp_last_name),
                                                userArray.getString(getString(R.string.sp_last_name, null)));
                                        paymentPlansIntent.putExtra(
                                                getString(R.string.sp_login_type),
                                                userArray.getString(getString(R.string.sp_login_type, null)));
                                        paymentPlansIntent.putExtra(
                                                getString(R.string.sp_social_id),
                                                userArray.getString(getString(R.string.sp_social_id, null)));
                                        // The intent is handed to the sign-out request, which
                                        // starts it only after a successful logout; passing status
                                        // false selects that behaviour.
                                        createStringRequestForSignOut(userID , false, paymentPlansIntent);
                                        AppController.getInstance().addToRequestQueue
                                                (signoutRequest, "SocialSignout");
                                    } else {
                                        // Each value is saved with its own editor and apply(),
                                        // which writes asynchronously. The keys are the same
                                        // resource strings used as user_array field names.
                                        sharedPreferences.edit().putString(
                                                getString(R.string.sp_user_id),
                                                userArray.getString(getString(R.string.sp_user_id, null)))
                                                .apply();
                                        sharedPreferences.edit().putString(
                                                getString(R.string.sp_mobile_number),
                                                userArray.getString(getString(R.string.sp_mobile_number, null)))
                                                .apply();
                                        sharedPreferences.edit().putString(
                                                getString(R.string.sp_email_address),
                                                userArray.getString(getString(R.string.sp_email_address, null)))
                                                .apply();
                                        sharedPreferences.edit().putString(
                                                getString(R.string.sp_first_name),
                                                userArray.getString(getString(R.string.sp_first_name, null)))
                                                .apply();
                                        sharedPreferences.edit().putString(
                                                getString(R.string.sp_last_name),
                                                userArray.getString(getString(R.string.sp_last_name, null)))
                                                .apply();
                                        sharedPreferences.edit().putString(
                                                getString(R.string.sp_login_type),
                                                userArray.getString(getString(R.string.sp_login_type, null)))
                                                .apply();
                                        sharedPreferences.edit().putString(
                                                getString(R.string.sp_social_id),
                                                userArray.getString(getString(R.string.sp_social_id, null)))
                                                .apply();
                                        progressDialog.dismiss();
                                        Intent homeIntent = new Intent(SignUpActivity.this,
                                                MainActivity.class);
                                        // CLEAR_TASK with NEW_TASK removes this screen and
                                        // everything under it, so Back from the main screen does
                                        // not return to sign-up.
                                        homeIntent.setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(homeIntent);
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(SignUpActivity.this,
                                            getString(R.string.already_signin),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Unlike in the check steps, a parse failure here is reported to the
                            // user with a toast.
                            progressDialog.dismiss();
                            Toast.makeText(SignUpActivity.this, getString(R.string.error_parsing),
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error mapping as the earlier steps, with the dialog closed before any
                // toast.
                progressDialog.dismiss();
                try{
                    if(error instanceof TimeoutError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_server_timeout),
                                Toast.LENGTH_LONG).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_network),
                                Toast.LENGTH_LONG).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(SignUpActivity.this, getString(R.string.error_response),
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_parsing),
                                Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){}
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form field names follow the server's names: fName and lName, and login_id for
                // the email address.
                Map<String, String> params = new HashMap<String, String>();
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
     * Builds the logout request for userID. When status is false, a successful logout starts
     * paymentPlansIntent; when true, it only closes the dialog. The caller queues signoutRequest
     * under the SocialSignout tag.
     */
    public void createStringRequestForSignOut(final String userID, final boolean status,
                                              final Intent paymentPlansIntent) {
        signoutRequest = new StringRequest(Request.Method.POST,
                "https://betting-api.example/api/user/logout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppController.getInstance().cancelPendingRequests("CheckMobile");
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // A refused logout stops the flow with a generic response error, so
                            // the payment plan screen is not opened.
                            if (jsonObject.getString("success").equals("0")) {
                                progressDialog.dismiss();
                                Toast.makeText(SignUpActivity.this, getString(R.string.error_response),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // Starts the next screen before closing the dialog; the dialog is
                                // dismissed in either case.
                                if (!status) {
                                    startActivity(paymentPlansIntent);
                                }
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try{
                    if(error instanceof TimeoutError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_server_timeout),
                                Toast.LENGTH_LONG).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_network),
                                Toast.LENGTH_LONG).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(SignUpActivity.this, getString(R.string.error_response),
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(SignUpActivity.this,
                                getString(R.string.error_parsing),
                                Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){}
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the user id is posted.
                params.put("user_id", userID);
                return params;
            }
        };
    }
}
