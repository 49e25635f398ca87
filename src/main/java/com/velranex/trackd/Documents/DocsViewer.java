/*
 * Displays one document link full screen. A link whose path ends in "pdf" is shown through the
 * Google Docs embedded viewer inside a WebView, and any other link is loaded as an image with
 * Picasso. The caller passes the URL in the "link" extra. The progress bar is hidden once the page
 * finishes loading or the image load succeeds or fails, and the toolbar's back area closes the
 * activity.
 */
package com.velranex.trackd.Documents;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

public class DocsViewer extends AppCompatActivity {

    WebView view;
    ImageView iview;
    ProgressBar pb;
    Global global;
    TextView menuSelected;
    RelativeLayout rellaylistener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs_viewer);
        Toolbar toolbar = findViewById(R.id.toolbar_viewer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        global = new Global(this);
        pb = findViewById(R.id.mLoadingViewer);
        menuSelected = (TextView) toolbar.findViewById(R.id.menuSelected);
        menuSelected.setVisibility(View.GONE);
        String link = getIntent().getExtras().getString("link");
        String array[]=link.split("\\?");
        link=array[0];
        String imageExtension= link.substring(link.lastIndexOf(".") + 1);
        iview=findViewById(R.id.iv);
        if(imageExtension.equals("pdf")) {
            view = (WebView) findViewById(R.id.wv);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setAllowFileAccess(false);
            view.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Callback keeps every navigation inside this WebView and reveals the WebView once a
            // page finishes.
            view.setWebViewClient(new Callback());

            // The document URL is encoded so that its own slashes, colons and ampersands stay
            // inside the single url parameter of the viewer address.
            view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(link));
        }else{
            iview.setVisibility(View.VISIBLE);
            // fit() scales the image to the ImageView's measured bounds. Both callbacks hide the
            // spinner, so it does not stay up after a failed load.
            Picasso.with(this).load(link).fit().into(iview,new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                }
                @Override
                public void onError() {
                    pb.setVisibility(View.GONE);
                }
            });
        }
        rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        // Tapping the toolbar's back area takes the same path as the hardware back key.
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so Global is told about every resume and pause of this screen.
        Global.setAppStateForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the requested URL itself instead of handing it
            // to another app.
            return false;
        }
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The field is reached through DocsViewer.this because the parameter named view hides
            // it. The javascript: URL below runs its script inside the page that has just finished
            // loading.
            DocsViewer.this.view.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            // Inject a style rule hiding an element of the embedded viewer page
            DocsViewer.this.view.loadUrl("javascript:(function() { var css = '.ndfHFb-c4YZDc-Wrql6b {display:none !important;}',\n" +
                    "                    head = document.head || document.getElementsByTagName('head')[0],\n" +
                    "                    style = document.createElement('style');\n" +
                    "\n" +
                    "            style.type = 'text/css';\n" +
                    "            if (style.styleSheet){\n" +
                    "                style.styleSheet.cssText = css;\n" +
                    "            } else {\n" +
                    "                style.appendChild(document.createTextNode(css));\n" +
                    "            }\n" +
                    "\n" +
                    "            head.appendChild(style); })()");
        }

    }
}
