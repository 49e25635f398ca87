package com.velranex.trackd.Checklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

/**
 * Shows one submitted checklist: the report's details and answers, loaded from the server by a
 * DetailsFragment. Extras: "reportId" (required: the server id, or the "T…" reference id typed in
 * the menu's open-by-id dialog), and optionally "reportname" (the title), "schedulename",
 * "siteId" (from a notification), "fromnotification" ("true") and "from" ("ReviewNotification").
 * The site of the request is the "siteId" extra, else Global.siteidfrommultisite, which the
 * in-app openers set just before starting this screen, else the current site.
 */
public class ChecklistSubmitted extends AppCompatActivity {

    Global global;
    Toolbar toolbar;
    TextView menuSelected;
    String reportId, siteId;
    /** Opened from a notification, whose intent cleared the task: back then opens the dashboard. */
    boolean fromnotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_submitted);
        global = new Global(ChecklistSubmitted.this);
        setupToolbar();

        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getString("reportId") == null || extras.getString("reportId").isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.datanotfound), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        reportId = extras.getString("reportId");
        fromnotification = "true".equals(extras.getString("fromnotification"))
                || "ReviewNotification".equals(extras.getString("from"));

        siteId = extras.getString("siteId");
        if (siteId == null || siteId.isEmpty()) {
            siteId = Global.siteidfrommultisite;
        }
        if (siteId == null || siteId.isEmpty()) {
            siteId = global.getSiteId();
        }
        Global.siteidfrommultisite = siteId;

        String reportname = extras.getString("reportname");
        // ImageSlider passes the name with its ": " display prefix.
        if (reportname != null && reportname.startsWith(": ")) {
            reportname = reportname.substring(2);
        }
        if (reportname != null && !reportname.trim().isEmpty()) {
            menuSelected.setText(reportname);
        } else {
            menuSelected.setText(String.format(getResources().getString(R.string.checklistdetails), Global.globalization("Checklist")));
        }

        // On a re-creation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("reportId", reportId);
            args.putString("siteId", siteId);
            args.putString("schedulename", extras.getString("schedulename"));
            DetailsFragment detailsFragment = new DetailsFragment();
            detailsFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.details_container, detailsFragment).commit();
        }
    }

    /**
     * The toolbar's left area acts as the back button, as on the other screens.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        menuSelected = (TextView) findViewById(R.id.menuSelected);
        menuSelected.setTypeface(global.typefacebold);
        RelativeLayout leftListener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        leftListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A zoomed picture is closed first, as in ChecklistReport. Then the screen closes; when it was
     * opened from a notification, or is the only screen of its task, the dashboard opens.
     */
    @Override
    public void onBackPressed() {
        if ("true".equals(Global.closePicFromFragment)) {
            new DetailsFragment().closingAnimation();
            Global.closePicFromFragment = "false";
        } else {
            finish();
            if (fromnotification || isTaskRoot()) {
                startActivity(new Intent(this, NewDashboard.class));
                overridePendingTransition(R.anim.still, R.anim.bottomtotop);
            } else {
                overridePendingTransition(R.anim.ltor, R.anim.rtol);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(ChecklistSubmitted.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(ChecklistSubmitted.this);
    }
}
