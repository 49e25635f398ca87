/*
 * Lets a signed-in user change their PIN from a screen that also hosts the app's flowing
 * side-drawer menu. onCreate stores the drawer in the static Global.mLeftDrawerLayout, which the
 * toolbar button and the menu setup both use later. The submit button checks the three fields
 * before getpin posts the current and new PIN with the API key. If the server replies with status
 * "1", a dialog sends the user to the login screen. Otherwise the server message is shown. A 401
 * failure records an analytics event and deletes stored records through Global.
 */
package com.velranex.trackd.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePin extends AppCompatActivity {

    Global global;
    public Toolbar toolbar;
    EditText etcurrentpin, etnewpin, etconfirmpin;
    Button submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        global = new Global(this);
        // Assigned before setupToolbar and before setFluidView and setMenuFragment below, which
        // all go through this shared static field.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        setupToolbar();
        etcurrentpin = (EditText) findViewById(R.id.fieldValue1);
        etnewpin = (EditText) findViewById(R.id.fieldValue2);
        etconfirmpin = (EditText) findViewById(R.id.fieldValue3);
        submit = (Button) findViewById(R.id.btnsubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, and each shows one toast and stops. First each field must
                // be non-blank after trimming. Then the confirm field is tested with
                // String.matches using the new PIN as the pattern, so "1234" confirmed as "1234"
                // passes and leads to getpin.
                if (etcurrentpin.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseentercurrentpin), Toast.LENGTH_SHORT).show();
                } else if (etnewpin.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseenteryournewpin), Toast.LENGTH_SHORT).show();
                } else if (etconfirmpin.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseconfirmyourpin), Toast.LENGTH_SHORT).show();

                } else if (etconfirmpin.getText().toString().matches(etnewpin.getText().toString())) {
                    getpin();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.newpinandcurrentpindonotmatch), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // After the activity is recreated, the fragment manager restores the menu fragment.
        // Reusing it when found, and adding a new one only when it is missing, keeps two menus
        // from stacking in the container.
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mMenuFragment = (NewMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView flowingView = (FlowingView) findViewById(R.id.sv);
        Global.mLeftDrawerLayout.setFluidView(flowingView);
        if (mMenuFragment == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            mMenuFragment = new NewMenuFragment();
            fragmentTransaction.add(R.id.id_container_menu, mMenuFragment).commit();
        }

        /** Set the menu fragment in the layout **/
        Global.mLeftDrawerLayout.setMenuFragment(mMenuFragment);
    }



    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_alt);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_hamburger_menu);
        // The navigation icon opens or closes the shared drawer and hides the soft keyboard, so
        // the keyboard does not cover the menu.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.mLeftDrawerLayout.toggle();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        TextView menuselected = (TextView)findViewById(R.id.menuSelected);
        menuselected.setText(getResources().getString(R.string.changepin));
        menuselected.setTypeface(global.typefacebold);
    }



    /**
     * Shows a wait dialog, then posts apiKey, currentPin and changePin. changePin is taken from
     * the confirm field, which equals the new PIN once the click check has passed. A JSONException
     * is only printed, and the request is still sent.
     */
    public void getpin() {
        global.loadDialog(ChangePin.this, false);
        global.changeDialog("Please wait ...");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", global.getApikey());
            jsonObject.put("currentPin", etcurrentpin.getText().toString());
            jsonObject.put("changePin", etconfirmpin.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(jsonObject, Global.formatLink(Global.ChangePinLink), ChangePin.this.getApplicationContext(), new RequestListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                global.dismissAlertDialog();

                // optString returns an empty string when "status" is absent, so only an exact "1"
                // counts as success and everything else shows the server's "message".
                if (response.optString("status").matches("1")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ChangePin.this);
                    dialog.setCancelable(false);
                    dialog.setTitle(getResources().getString(R.string.app_name));
                    dialog.setMessage(getResources().getString(R.string.yourpinhasbeenchanged));
                    dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Global decides which login activity to open. CLEAR_TOP and NEW_TASK
                            // together with finish() take the user back to login after the PIN
                            // changes.
                            Intent logIntent = Global.startLoginActivityAccordingly(ChangePin.this);
                            logIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(logIntent);
                            finish();
                            overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                } else {
                    global.dismissAlertDialog();
                    global.errorDialog(response.optString("message"), ChangePin.this);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                // On 401, the event is logged under "Logout" and Global deletes all stored
                // records. Any other status closes the wait dialog and shows a generic server
                // error.
                if (statusCode == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials changepin link", "Changepin page");
                    global.deleteAllRecords(getApplicationContext());
                } else {
                    global.dismissAlertDialog();
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), ChangePin.this);
                }
            }
        });
    }
}
