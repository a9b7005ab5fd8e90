/*
 * Lets a signed-in user change their password. Each of the three fields has a validate method that
 * returns a status code and a notify method that turns that code into an accent-coloured underline
 * and message, or clears both on 0. Fields are checked when they lose focus and again when the
 * button is tapped. A form POST is queued only when all three fields pass and the new and confirm
 * texts match. A failure reply whose message says the old password is wrong flags that field,
 * while a success reply shows a toast and closes the screen.
 */
package com.evtania;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Taken from the application in onCreate and used in onResume, so onCreate must run first.
     */
    private Tracker mTracker;
    String screenName;

    Button btChange;

    EditText etOldPassword, etNewPassword, etConfirmPassword;

    View viewOldPassword, viewNewPassword, viewConfirmPassword;

    TextView tvOldPassword, tvNewPassword, tvConfirmPassword;

    /**
     * Read from default shared preferences under "user_id" and sent with the request as-is,
     * including the empty string when no id is stored.
     */
    String userID;
    /**
     * Reassigned by createStringRequestForPasswordChange on every valid tap, so each tap queues a
     * newly built request.
     */
    StringRequest passwordChangeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // The cast requires the application class to be AppController, or it throws
        // ClassCastException.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        screenName = getResources().getString(R.string.profile_screen);

        etOldPassword = (EditText) findViewById(R.id.activity_change_password_et_password);
        viewOldPassword = findViewById(R.id.activity_change_password_view_password_line);
        tvOldPassword = (TextView) findViewById(R.id.activity_change_password_tv_password_validation_message);

        etNewPassword = (EditText) findViewById(R.id.activity_change_password_et_password_new);
        viewNewPassword = findViewById(R.id.activity_change_password_view_password_line_new);
        tvNewPassword = (TextView) findViewById(R.id.activity_change_password_tv_password_validation_message_new);

        etConfirmPassword = (EditText) findViewById(R.id.activity_change_password_et_password_new_confirm);
        viewConfirmPassword = findViewById(R.id.activity_change_password_view_password_line_new_confirm);
        tvConfirmPassword = (TextView) findViewById(R.id.activity_change_password_tv_password_validation_message_new_confirm);

        // One listener serves all three fields; onFocusChange tells them apart by id and validates
        // the field that just lost focus, so errors show before the button is pressed.
        etOldPassword.setOnFocusChangeListener(this);
        etNewPassword.setOnFocusChangeListener(this);
        etConfirmPassword.setOnFocusChangeListener(this);

        btChange = (Button) findViewById(R.id.activity_change_password_bt_change);
        btChange.setOnClickListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        userID = prefs.getString("user_id", "");

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("Analytics", "Setting screen name: " + screenName);
        // Sent on every resume, so coming back to this screen counts as another screen view.
        mTracker.setScreenName("Screen: " + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Validation codes: 0 ok, 1 incorrect password, 2 empty, 3 too short, 4 passwords differ
    @Override
    public void onClick(View view) {

        // The && short-circuits, stopping at the first nonzero code; the else-if branches below
        // call the validators again to decide which fields to flag.
        if(validateOldPassword() == 0 && validateNewPassword() == 0 && validateConfirmPassword() == 0)
        {
            // Both fields passed the length checks, but the values must also match exactly and
            // case-sensitively; "secret1" against "Secret1" ends in notifyConfirmPassword(4).
            if(etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString()))
            {
                // Clears every error state before sending, because an earlier blur may have left
                // messages visible.
                viewOldPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvOldPassword.setVisibility(View.GONE);


                viewNewPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvNewPassword.setVisibility(View.GONE);


                viewConfirmPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvConfirmPassword.setVisibility(View.GONE);

                // Must run before queuing, since the field is filled here; queuing first would
                // pass the previous request, or null on the first tap.
                createStringRequestForPasswordChange();
                AppController.getInstance().addToRequestQueue(passwordChangeRequest, "PasswordChange");
            }

            else

            {

                notifyConfirmPassword(4);
            }
        }

        else if(validateOldPassword() != 0)
        {
            // The old field failed, so all three fields are refreshed. Fields that pass get code
            // 0, which clears any stale error. Example: old "abc" gives 3 and shows the length
            // message, while a valid new field is cleared.
            notifyOldPassword(validateOldPassword());
            notifyNewPassword(validateNewPassword());
            notifyConfirmPassword(validateConfirmPassword());
        }
        else if(validateNewPassword() != 0)
        {
            // The old field passed, so it is left as it is, and the new and confirm fields are
            // both refreshed.
            notifyNewPassword(validateNewPassword());
            notifyConfirmPassword(validateConfirmPassword());
        }
        else if(validateConfirmPassword() != 0)
        {
            // Reached only when the old and new fields pass but the confirm field fails.
            notifyConfirmPassword(validateConfirmPassword());
        }

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // b is the new focus state, so false means the field has just been left.
        if(!b && view.getId() == etOldPassword.getId())
        {
            notifyOldPassword(validateOldPassword());
        }

        else if(!b && view.getId() == etNewPassword.getId())
        {
            notifyNewPassword(validateNewPassword());
        }

        else if(!b && view.getId() == etConfirmPassword.getId())
        {
            notifyConfirmPassword(validateConfirmPassword());
        }
    }

    /**
     * Returns 2 when the text is empty (either test), 3 when it is under 6 characters, and 0
     * otherwise; for example "abcde" has length 5 and gives 3. It never returns 1, which comes
     * only from the server reply.
     */
    public int validateOldPassword()
    {
        if(etOldPassword.getText().toString().isEmpty() || etOldPassword.getText().toString().equals("")) {
            return 2;
        }
        else if(etOldPassword.getText().toString().length() < 6)
            return 3;

        return 0;
    }

    /**
     * Maps a code to the old field's underline colour and message; 0, 4 and any other code without
     * a case hide the message and reset the underline.
     */
    public void notifyOldPassword(int val)
    {
        switch(val)
        {
            case 1:
            {
                viewOldPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvOldPassword.setText(getString(R.string.validation_incorrect_password));
                tvOldPassword.setVisibility(View.VISIBLE);
                break;
            }

            case 2:
            {
                viewOldPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvOldPassword.setText(getString(R.string.validation_required_password_old));
                tvOldPassword.setVisibility(View.VISIBLE);
                break;
            }

            case 3:
            {
                viewOldPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvOldPassword.setText(getString(R.string.validation_length_password));
                tvOldPassword.setVisibility(View.VISIBLE);
                break;
            }

            default:
            {
                viewOldPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvOldPassword.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Same rules as validateOldPassword, with no upper length limit and no check on the characters
     * used.
     */
    public int validateNewPassword()
    {
        if(etNewPassword.getText().toString().isEmpty() || etNewPassword.getText().toString().equals("")) {
            return 2;
        }
        else if(etNewPassword.getText().toString().length() < 6)
            return 3;

        return 0;
    }

    /**
     * Same mapping as notifyOldPassword, but code 2 shows the message for a required new password.
     */
    public void notifyNewPassword(int val)
    {
        switch(val)
        {
            case 1:
            {
                viewNewPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvNewPassword.setText(getString(R.string.validation_incorrect_password));
                tvNewPassword.setVisibility(View.VISIBLE);
                break;
            }

            case 2:
            {
                viewNewPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvNewPassword.setText(getString(R.string.validation_required_password_new));
                tvNewPassword.setVisibility(View.VISIBLE);
                break;
            }

            case 3:
            {
                viewNewPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvNewPassword.setText(getString(R.string.validation_length_password));
                tvNewPassword.setVisibility(View.VISIBLE);
                break;
            }

            default:
            {
                viewNewPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvNewPassword.setVisibility(View.GONE);
                break;
            }
        }
    }


    /**
     * Checks only emptiness and length; the match against the new password happens in onClick,
     * which passes 4 directly.
     */
    public int validateConfirmPassword()
    {
        if(etConfirmPassword.getText().toString().isEmpty() || etConfirmPassword.getText().toString().equals("")) {
            return 2;
        }
        else if(etConfirmPassword.getText().toString().length() < 6)
            return 3;

        return 0;
    }

    /**
     * Only this notifier handles 4, the mismatch code, and its text is a literal string rather
     * than a resource.
     */
    public void notifyConfirmPassword(int val)
    {
        switch(val)
        {
            case 4:
            {
                viewConfirmPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvConfirmPassword.setText("Password don't match");
                tvConfirmPassword.setVisibility(View.VISIBLE);
                break;
            }

            case 1:
            {
                viewConfirmPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvConfirmPassword.setText(getString(R.string.validation_incorrect_password));
                tvConfirmPassword.setVisibility(View.VISIBLE);
                break;
            }

            case 2:
            {
                viewConfirmPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvConfirmPassword.setText(getString(R.string.validation_required_password_confirm));
                tvConfirmPassword.setVisibility(View.VISIBLE);
                break;
            }

            case 3:
            {
                viewConfirmPassword.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                tvConfirmPassword.setText(getString(R.string.validation_length_password));
                tvConfirmPassword.setVisibility(View.VISIBLE);
                break;
            }

            default:
            {
                viewConfirmPassword.setBackgroundColor(getResources().getColor(R.color.transparent_color_1));
                tvConfirmPassword.setVisibility(View.GONE);
                break;
            }
        }
    }


    public void createStringRequestForPasswordChange() {
        // With POST, Volley builds a form-encoded body from getParams below. Both listeners are
        // delivered on the main thread, so they can touch views and show toasts.
        passwordChangeRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/api/admin/change/password", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponse) {
                try {
                    // A body that is not JSON, or that lacks "success", throws JSONException,
                    // which is only logged and leaves the screen as it was.
                    JSONObject jsonObject = new JSONObject(jsonResponse.toString());

                    // Only "0" counts as failure; any other value, such as "1", takes the success
                    // path.
                    if (jsonObject.getString("success").equals("0"))
                    {
                        // Needs an exact text match; any other failure message gives the user no
                        // feedback.
                        if(jsonObject.getString("msg").equals("Old Password is Incorrect"))
                        {
                            notifyOldPassword(1);
                        }

                    }
                    else
                    {
                        Toast.makeText(ChangePasswordActivity.this, "Password changed successfully", Toast.LENGTH_SHORT).show();
                        // Closes this screen and returns to whichever activity started it.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // Picks a toast by error subclass; other VolleyError kinds, such as auth
                    // failures, show nothing.
                    if (error instanceof TimeoutError) {
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("user_id", userID);
                parameters.put("current_password", etOldPassword.getText().toString());
                // The new password is taken from the confirm field; onClick sends only after the
                // two compare equal, so both hold the same text.
                parameters.put("newpassword", etConfirmPassword.getText().toString());


                return parameters;

            }
        };

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow finishes the activity instead of navigating to a parent, and true
        // is returned for every item, handled or not.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
