/*
 * Asks the server to reset a forgotten PIN, identified by either a mobile number with an ISD dial
 * code or an email address. The ISD field starts with the device country's dial code and can be
 * changed through a country picker dialog. getpin sends the identifier; on status "1" a dialog
 * sends the user to the phone or email PIN login with that identifier prefilled. The same rule,
 * mobile before email, picks both the field that is sent and the login screen opened afterwards.
 * Text links swap this screen for the PIN or licence login screens.
 */
package com.velranex.trackd.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPin extends AppCompatActivity {
    private TextView tvloginpin;
    private TextView tvloginlicense;
    private TextView tvemail;
    private TextView tvfieldlabel;
    private TextView tvfieldlabel1;
    private TextView tvisd;
    private TextView tvmobilenumber;
    private EditText etemail;
    private EditText etusermobile;
    private EditText etIsd;
    private Button btngetpin;
    Global global;
    private CountryPicker mCountryPicker;
    Uri data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);
        global = new Global(ForgotPin.this);
        tvloginpin = (TextView) findViewById(R.id.loginpin);
        tvloginlicense = (TextView) findViewById(R.id.loginlicense);
        mCountryPicker = CountryPicker.newInstance(getResources().getString(R.string.selectcountry));
        tvemail = (TextView) findViewById(R.id.tvhintemail);
        tvfieldlabel = (TextView) findViewById(R.id.tvfieldlabel);
        tvfieldlabel1 = (TextView) findViewById(R.id.tvfieldlabel1);
        tvisd = (TextView) findViewById(R.id.tvhintisd);
        tvmobilenumber = (TextView) findViewById(R.id.tvhintmob);
        etemail = (EditText) findViewById(R.id.etemail);
        etIsd = (EditText) findViewById(R.id.etIsd);
        etusermobile = (EditText) findViewById(R.id.etMob);
        btngetpin = (Button) findViewById(R.id.btnSubmit);
        /* To set typeface */
        tvemail.setTypeface(global.typeface);
        tvfieldlabel.setTypeface(global.typefacebold);
        tvisd.setTypeface(global.typeface);
        tvmobilenumber.setTypeface(global.typeface);
        etIsd.setTypeface(global.typeface);
        etusermobile.setTypeface(global.typeface);
        etemail.setTypeface(global.typeface);

        tvfieldlabel1.setTypeface(global.typefacebold);

        // Prefills the ISD from the user's detected country, but only if the dial code contains
        // "+". Otherwise the field is left blank for the user to pick.
        Country picker = mCountryPicker.getUserCountryInfo(this);
        if (picker.getDialCode().contains("+")) {
            etIsd.setText(picker.getDialCode());
        } else {
            etIsd.setText("");
        }
        // finish() runs before the new screen starts, so this screen leaves the back stack and
        // Back does not return here.
        tvloginpin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(ForgotPin.this, PinPhoneLogin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });

        etIsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set again on each tap, replacing the previous one. Choosing a
                // country closes the picker and writes its dial code into the ISD field.
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                /*  Listeners
                * When you have selected any country from the list
                **/
                mCountryPicker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        mCountryPicker.dismiss();
                        etIsd.setText(dialCode);
                    }
                });
            }
        });

        tvloginlicense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(ForgotPin.this, LicenceLogin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
        btngetpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getpin();
            }
        });
    }

    public void getpin() {
        // Proceeds only if mobile or email is non-blank after trimming, or else shows the toast at
        // the end. When both are filled, the mobile wins: mobile "98765" with any email sends
        // username "98765". The untrimmed text is sent, and isd is always included, even for an
        // email.
        if (etusermobile.getText().toString().trim().length() > 0 || etemail.getText().toString().trim().length() > 0) {
            global.loadDialog(ForgotPin.this, false);
            global.changeDialog(getResources().getString(R.string.pleasewaitchecking));
            JSONObject jsonObject = new JSONObject();
            try {
                if (etusermobile.getText().toString().trim().length() > 0){
                    jsonObject.put("username", etusermobile.getText().toString());
                }else {
                    jsonObject.put("username", etemail.getText().toString());
                }
                jsonObject.put("isd", etIsd.getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            AsyncRequestHandler.getInstance().makeRequest(jsonObject, Global.formatLink(Global.ForgotPinLink), ForgotPin.this.getApplicationContext(), new RequestListener() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    global.dismissAlertDialog();
                    // Only an exact "1" counts as success. A missing status reads as an empty
                    // string and falls into the error branch.
                    if (response.optString("status").matches("1")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ForgotPin.this);
                        dialog.setCancelable(false);
                        dialog.setTitle(getResources().getString(R.string.app_name));
                        dialog.setMessage(getResources().getString(R.string.pleasewaityouwillrecevingemail)
                                + " " + getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.withyournewpin));
                        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Repeats the mobile-first test so the login screen opened matches
                                // the identifier that was sent. The phone screen receives
                                // "mobileFromForgotPin" and the email screen receives
                                // "emailFromForgotPin".
                                if(etusermobile.getText().toString().trim().length()>0) {
                                    Intent logIntent = new Intent(ForgotPin.this, PinPhoneLogin.class);
                                    logIntent.putExtra("mobileFromForgotPin", etusermobile.getText().toString());
                                    logIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(logIntent);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                }else {
                                    Intent logIntent = new Intent(ForgotPin.this, PinEmailLogin.class);
                                    logIntent.putExtra("emailFromForgotPin", etemail.getText().toString());
                                    logIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(logIntent);
                                    overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                }
                            }
                        });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();

                    } else {
                        global.dismissAlertDialog();
                        // optString never returns null, so the null test never matches. An empty
                        // message returns with no dialog at all.
                        String errorMessage = response.optString("message");
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            return;
                        }
                        // Three known server messages are replaced by localized strings. Any other
                        // message is shown as the server sent it.
                        if (errorMessage.equals("Invalid Params")) {
                            global.errorDialog(getResources().getString(R.string.invalidparams), ForgotPin.this);
                        } else if (errorMessage.equals("User not found")) {
                            global.errorDialog(getResources().getString(R.string.usernotfound), ForgotPin.this);
                        } else if (errorMessage.equals("Invalid User Access")) {
                            global.errorDialog(getResources().getString(R.string.invaliduseraccess), ForgotPin.this);
                        } else {
                            global.errorDialog(errorMessage, ForgotPin.this);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                    // Only a failure other than 401 closes the progress dialog and shows the
                    // generic server-error message. The 401 branch has no statements.
                    if (statusCode == 401) {
                    } else {
                        global.dismissAlertDialog();
                        global.errorDialog(getResources().getString(R.string.errorincontactingserver), ForgotPin.this);
                    }
                }
            });
        } else {
            // Reached when both mobile and email are blank, so no request is made.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enteremailphone), Toast.LENGTH_SHORT).show();
        }
    }
}
