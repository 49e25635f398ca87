/*
 * Only inflates the activity_issue_bot layout in onCreate, with no further behaviour, state or
 * navigation of its own.
 */
package com.velranex.trackd.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.R;

public class issueBot extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_bot);
    }
}
