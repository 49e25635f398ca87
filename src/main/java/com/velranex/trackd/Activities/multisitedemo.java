/*
 * Only inflates the newmultisite layout in onCreate, with no state, listeners or navigation of its
 * own.
 */
package com.velranex.trackd.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.R;

public class multisitedemo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newmultisite);
    }
}
