package com.velranex.trackd.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

/**
 * Shows the terms of service or the privacy policy page in a WebView. The login screens start it
 * with the page address in the "link" extra; LicenceLogin passes no extra, so the terms page from
 * R.string.terms_default_link is shown then. The callers only start it when a network is
 * available, so no offline check is made here.
 */
public class TermsActivity extends AppCompatActivity {

    Global global;
    Toolbar toolbar;
    TextView menuSelected;
    WebView webView;
    ProgressBar loading_spinner;
    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        // Must come before setupToolbar, which reads global.typefacebold.
        global = new Global(TermsActivity.this);
        setupToolbar();

        webView = (WebView) findViewById(R.id.webview);
        loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            link = extras.getString("link");
        }
        if (link == null || link.trim().isEmpty()) {
            link = getResources().getString(R.string.terms_default_link);
        }

        // The privacy links all carry "privacy" in their path; every other link is a terms page.
        if (link.toLowerCase().contains("privacy")) {
            menuSelected.setText(getResources().getString(R.string.privacy_title));
        } else {
            menuSelected.setText(getResources().getString(R.string.terms_title));
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open in this WebView, so back can walk through them (onBackPressed).
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading_spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading_spinner.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(link);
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
     * Goes back inside the page history first, and closes the screen when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.ltor, R.anim.rtol);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(TermsActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(TermsActivity.this);
    }
}
