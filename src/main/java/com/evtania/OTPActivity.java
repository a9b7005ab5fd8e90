package com.evtania;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Shows the OTP screen and starts MainActivity when the submit button is tapped. Nothing is
 * checked first, and this activity is not finished, so it stays on the back stack.
 */
public class OTPActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        btSubmit = (Button) findViewById(R.id.activity_otp_bt_submit);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only btSubmit is registered with this listener, so the id check always matches here.
        if(view.getId() == btSubmit.getId())
        {
            Intent activityMain = new Intent(OTPActivity.this, MainActivity.class);
            startActivity(activityMain);
        }
    }
}
