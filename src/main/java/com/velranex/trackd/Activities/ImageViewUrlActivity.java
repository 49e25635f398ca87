package com.velranex.trackd.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;

/**
 * Shows one image full screen. The callers (RespondedFragment, ResponsesAdapter) put the image's
 * address in the "url" extra: the "values" entry of a response attachment, an http(s) URL. A
 * local file path is loaded from the file. A missing or empty extra, or a failed load, shows
 * R.string.image_load_failed.
 */
public class ImageViewUrlActivity extends AppCompatActivity {

    Global global;
    Toolbar toolbar;
    TextView menuSelected, error;
    ImageView imageView;
    ProgressBar loading_spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_url);
        global = new Global(ImageViewUrlActivity.this);
        setupToolbar();

        imageView = (ImageView) findViewById(R.id.imageview);
        error = (TextView) findViewById(R.id.error);
        loading_spinner = (ProgressBar) findViewById(R.id.loading_spinner);

        String url = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
        }
        // Picasso rejects an empty path with an exception, so that case is shown as a failure.
        if (url == null || url.trim().isEmpty()) {
            showError();
            return;
        }

        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                loading_spinner.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                showError();
            }
        };
        if (url.startsWith("/")) {
            Picasso.with(this).load(new File(url)).into(imageView, callback);
        } else {
            Picasso.with(this).load(url).into(imageView, callback);
        }
    }

    void showError() {
        loading_spinner.setVisibility(View.GONE);
        error.setText(getResources().getString(R.string.image_load_failed));
        error.setVisibility(View.VISIBLE);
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
        menuSelected.setText(getResources().getString(R.string.image_view_title));
        menuSelected.setTypeface(global.typefacebold);
        RelativeLayout leftListener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        leftListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(ImageViewUrlActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(ImageViewUrlActivity.this);
    }
}
