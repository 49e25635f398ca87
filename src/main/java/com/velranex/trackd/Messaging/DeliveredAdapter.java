/*
 * Binds Answers entries to list rows showing a user name, a time and a read tick, with alternating
 * row backgrounds. getView inflates the layout given to the constructor when no row is recycled,
 * and compares each entry's isccuser value with the previous entry's, so a section header appears
 * where that value changes between neighbouring entries.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

public class DeliveredAdapter extends BaseAdapter {
   private Activity activity;
   private LayoutInflater inflater;
   private ArrayList<Answers> answers;
   int layoutResourceId;
   Global global;

   public DeliveredAdapter(Activity activity, ArrayList<Answers> answers, int layoutResourceId) {
      this.activity = activity;
      this.answers = answers;
      this.layoutResourceId = layoutResourceId;
      global = new Global(activity);
   }

   @Override
   public int getCount() {
      // A null list counts as empty rather than failing.
      if (this.answers == null) {
         return 0;
      } else {
         return this.answers.size();
      }
   }

   @Override
   public Object getItem(int location) {
      return this.answers.get(location);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // The inflater is fetched from the activity once, on the first row drawn.
      if (this.inflater == null) {
         this.inflater = (LayoutInflater) this.activity.getSystemService(Context.
         LAYOUT_INFLATER_SERVICE);
      }
      if (convertView == null) {
         convertView = inflater.inflate(layoutResourceId, null);
      }

      Answers m = this.answers.get(position);
      LinearLayout childlayout = (LinearLayout) convertView.findViewById(R.id.childLayout);
      // Even positions are white and odd positions a light grey, giving striped rows.
      if (position % 2 == 0) {
         childlayout.setBackgroundColor(Color.parseColor("#ffffff"));
      } else {
         childlayout.setBackgroundColor(Color.parseColor("#fafafa"));
      }
      TextView firstheader = (TextView) convertView.findViewById(R.id.firstHeader);
      TextView secondheader = (TextView) convertView.findViewById(R.id.secondHeader);
      TextView memHeader = (TextView) convertView.findViewById(R.id.seperator);
      RelativeLayout tickLayout = (RelativeLayout) convertView.findViewById(
              R.id.tickLayout);
      ImageView tick = (ImageView) convertView.findViewById(R.id.tick);

      secondheader.setTypeface(global.typeface);
      firstheader.setTypeface(global.typeface);
      memHeader.setTypeface(global.typefacebold);


      firstheader.setText(m.getUsername());
      secondheader.setText(m.getTime());

      Answers preans;
      // At position 0, get(-1) throws and preans becomes null; it is not read there because
      // position 0 is handled first below.
      try {
         preans = this.answers.get(position - 1);
      } catch (Exception e) {
         preans = null;
      }
      if (m.getIsccuser() != null && !m.getIsccuser().isEmpty()) {
         // The first row with a value shows the header with whatever text it already holds; later
         // rows show it, set to CC Users, only when their value differs from the row above.
         if (position == 0) {
            memHeader.setVisibility(View.VISIBLE);
         } else if (position > 0 && m.getIsccuser().equals(preans.getIsccuser())) {

            memHeader.setVisibility(View.GONE);
         } else {
            memHeader.setVisibility(View.VISIBLE);
            memHeader.setText("CC Users");
         }
      } else {
         memHeader.setVisibility(View.GONE);
      }
      String isread = m.getRead();
      // A non-null read flag shows the tick, filled only for exactly true; null makes it
      // INVISIBLE, which keeps its space in the row.
      if (isread != null) {
         tickLayout.setVisibility(View.VISIBLE);
         if (isread.matches("true")) {
            tick.setBackground(activity.getResources().getDrawable(R.drawable.ticked));
         } else {
            tick.setBackground(activity.getResources().getDrawable(R.drawable.un_tick));
         }
      } else {
         tickLayout.setVisibility(View.INVISIBLE);
      }
      return convertView;
   }
}
