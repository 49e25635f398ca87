/*
 * Lets the user set a new four-character PIN by typing it twice, checks both fields on the device,
 * and sends the PIN with the stored API key to the change-PIN endpoint. The submit button calls
 * savePin, which stops at the first failed check. If all checks pass and the network is up, it
 * opens a progress dialog and hands the request to AsyncRequestHandler. The listener callbacks
 * close that dialog, then either go to NewDashboard on status "1" or show the server's message in
 * an error dialog.
 */
package com.velranex.trackd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPin extends AppCompatActivity {
    /**
     * Shared helper that supplies the typefaces, the network check, the progress and error
     * dialogs, and the stored API key used below.
     */
    Global global;
    private TextView tvpin,tvconfpin,tvfieldlabel;
    private EditText etpin,etconfpin;
    private Button btnsavepin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);
        global=new Global(this);
        tvpin=(TextView)findViewById(R.id.tvhintpin);
        tvconfpin=(TextView)findViewById(R.id.tvhintconfpin);
        tvfieldlabel=(TextView)findViewById(R.id.tvfieldlabel);
        etpin=(EditText) findViewById(R.id.etpin);
        etconfpin=(EditText) findViewById(R.id.etconfpin);
        btnsavepin=(Button)findViewById(R.id.btnSubmit);

        tvpin.setTypeface(global.typeface);
        tvfieldlabel.setTypeface(global.typefacebold);
        tvconfpin.setTypeface(global.typeface);
        etpin.setTypeface(global.typeface);
        etconfpin.setTypeface(global.typeface);
        // Each tap runs savePin again with the current field text, so repeated taps can send more
        // than one request.
        btnsavepin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePin();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty PIN, empty confirmation,
     * PIN length not 4, then a mismatch.
     */
    public void savePin() {
        // The empty checks trim the text, so "   " counts as empty; only the error background is
        // set here, with no toast.
        if (etpin.getText().toString().trim().isEmpty()) {
            etpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));

        } else if (etconfpin.getText().toString().trim().isEmpty()) {
            etconfpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));

        } else if (etpin.getText().toString().length() != 4) {
            etpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            Toast.makeText(getApplicationContext(), "Enter 4 digit pin", Toast.LENGTH_SHORT).show();
        } else if (!etpin.getText().toString().matches(etconfpin.getText().toString())) {
            etconfpin.setBackgroundDrawable(getResources().getDrawable(R.drawable.errbg));
            Toast.makeText(getApplicationContext(), "Confirm PIN and PIN not same", Toast.LENGTH_SHORT).show();

        } else
        {
            if (global.isNetworkAvailable()) {
                //send data to server
                global.loadDialog(ResetPin.this, false);
                global.changeDialog("Please wait.. ");
                JSONObject params = new JSONObject();
                try {
                    // The request body holds the new PIN under "changePin" and the API key from
                    // Global under "apiKey".
                    params.put("changePin", etpin.getText().toString());
                    params.put("apiKey", global.getApikey());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The result is handled only in the two listener callbacks below.
                AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.ChangePinLink), getApplicationContext(), new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        global.dismissAlertDialog();
                        // matches("1") needs the whole status string to be "1", so "10", or a
                        // missing status that optString turns into "", goes to the error branch.
                        if (response.optString("status").matches("1")) {
                            Toast.makeText(getApplicationContext(), "Pin has been changed Successfully", Toast.LENGTH_SHORT).show();
                            // finish only schedules this activity to close, so the dashboard start
                            // and the close animation below still run from this instance.
                            finish();
                            Intent dashboard = new Intent(ResetPin.this, NewDashboard.class);
                            startActivity(dashboard);
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                        } else {
                            global.dismissAlertDialog();
                            global.errorDialog(response.optString("message"),ResetPin.this);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        if (statusCode == 401) {
                        } else {
                            global.dismissAlertDialog();
                            global.errorDialog("Error in Contacting Server",ResetPin.this);

                        }


                    }
                });

            } else {

                // Without a network no progress dialog is opened, so only the error dialog is
                // shown.
                global.errorDialog("No Internet",ResetPin.this);
            }

        }
    }
}
