/*
 * Feeds a list view with Users, writing each user's id into reportid and name into reportname in
 * row_name_list rows. The current user is marked in black with the bold face, and other users in
 * dark grey with the light face.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Users;
import com.velranex.trackd.R;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Users> users;
    public UserListAdapter(Activity activity, ArrayList<Users> users) {
        this.activity = activity;
        this.users = users;

    }

    @Override
    public int getCount() {
        // Rows come straight from the list passed in, and the item id is just the position.
        return users.size();

    }


    @Override
    public Object getItem(int i) {
        return users.get(i);

    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first getView call and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows keep their earlier colour and typeface until one of the branches below
        // sets them again.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.row_name_list, null);
        }
        // Both typefaces are loaded from the app's assets on every getView call, the bold one for
        // the current user and the light one for others.
        String font = "FaktSoftPro-Bold.ttf";
        Typeface tf1 = Typeface.createFromAsset(activity.getAssets(), font);
        String font1 = "FaktSoftPro-Light.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), font1);
        TextView id = (TextView)convertView.findViewById(R.id.reportid);
        TextView name = (TextView)convertView.findViewById(R.id.reportname);
        Users text = users.get(position);
        id.setText(text.getuserid());
        name.setText(text.getuserName());
        // getcurrentuser must be exactly "yes" or "no" for styling to change. Any other value
        // leaves the colour and typeface from the inflated or recycled row.
        if (text.getcurrentuser().matches("yes")){
            name.setTextColor(Color.parseColor("#000000"));
            name.setTypeface(tf1);

        } else if (text.getcurrentuser().matches("no")){
            name.setTextColor(Color.parseColor("#4a4a4a"));
            name.setTypeface(tf);
        }

        return convertView;
    }
}
