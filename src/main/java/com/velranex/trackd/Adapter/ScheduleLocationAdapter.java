/*
 * Feeds a list view with one row per Schedule, showing its location name, an unsynced marker and a
 * tick-or-close status area. The constructor keeps the caller's list and id set by reference, and
 * getView reads both each time a row is drawn, so changes the caller makes appear once the list is
 * redrawn. For each row, getView asks the database through Global whether a location report is
 * still unsynced. Daily-anytime slots count as done when a report was submitted today. Any other
 * slot counts as done when its id is in the passed set.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Schedule;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ScheduleLocationAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater;
		private ArrayList<Schedule> schedules;
		/**
		 * Ids of schedules that count as done for slots that are not daily-anytime; getView only
		 * tests membership with contains.
		 */
		Set<String> formattedids;
      Global global;
	
		public ScheduleLocationAdapter(Activity a, ArrayList<Schedule>schedules,Set<String> formattedschedules) {
			this.activity = a;
			this.schedules = schedules;
			this.formattedids=new HashSet<String>();
			// The field ends up holding the caller's set itself, so ids the caller adds later are
			// seen by getView.
			this.formattedids=formattedschedules;
			global=new Global(a);
		}

		@Override
		public int getCount() {
			return schedules.size();
		}
		 	
		@Override
		public Object getItem(int position) { 
			return schedules.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (inflater == null)
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A recycled row keeps the visibilities set for an earlier position, which is why the
			// status layout is hidden first below and shown again only by the branches that need
			// it.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.row_schedule_location_list, null);
			Typeface boldFont = Typeface.createFromAsset(activity.getAssets(),
                     "FaktSoftPro-Bold.ttf");
			 Typeface regularfont= Typeface.createFromAsset(activity.getAssets(),
                     "FaktSoftPro-Light.ttf");
			TextView locationname=(TextView)convertView.findViewById(R.id.locationname);
			ImageView im_tick=(ImageView)convertView.findViewById(R.id.im_tick);
			ImageView imclose=(ImageView)convertView.findViewById(R.id.im_close);
			ImageView imosynced=(ImageView)convertView.findViewById(R.id.imageunsynced);
			locationname.setTypeface(regularfont);
			
			RelativeLayout tickorcloselayout=(RelativeLayout)convertView.findViewById(R.id.tick_close_layout);
			tickorcloselayout.setVisibility(View.GONE);

			
			Schedule s = schedules.get(position);
			locationname.setText(s.getLocName());
			try {
				// The unsynced key joins schedule id, slot id and location id with no separator,
				// e.g. 12, 3 and 45 give "12345". Any exception from the lookup hides the marker
				// instead of failing the row.
				if (global.trakdDB.checkiflocationreportunsynced(s.getScheduleId()+""+s.getSlotId()+""+s.getLocId())) {
					imosynced.setVisibility(View.VISIBLE);
				}
				else {
					imosynced.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				imosynced.setVisibility(View.GONE);
			}
		
			 
			

			// Daily-anytime slots are judged by a report submitted today, with the date formatted
			// as dd-MM-yyyy; every other slot type is judged by its id being in formattedids.
			if (s.getSlottype()!=null && s.getSlottype().equals("dailyanytime")) {
				if (global.trakdDB.checkifreportsubmitted(s.getId(), Global.getCurrTimeFormat("dd-MM-yyyy"))) {
					tickorcloselayout.setVisibility(View.VISIBLE);
					im_tick.setVisibility(View.VISIBLE);
					imclose.setVisibility(View.GONE);
				} else {
					tickorcloselayout.setVisibility(View.VISIBLE);
					im_tick.setVisibility(View.GONE);
					// The close icon needs a non-zero slot time that is earlier than
					// getCurrentTimeinsecondsMinusHour; a time of 0 or a later time hides the
					// whole status area instead, so the row shows neither icon.
					if(s.getTimeinseconds()<(Global.getCurrentTimeinsecondsMinusHour()) && s.getTimeinseconds()!=0)
            		{
            			imclose.setVisibility(View.VISIBLE);
            		}
	            	else
	            	{
	            		tickorcloselayout.setVisibility(View.GONE);
	            	}
					
				}
			} else {
				if (formattedids.contains(s.getId())) {
					tickorcloselayout.setVisibility(View.VISIBLE);
					im_tick.setVisibility(View.VISIBLE);
					imclose.setVisibility(View.GONE);
				} else {
					tickorcloselayout.setVisibility(View.VISIBLE);
					im_tick.setVisibility(View.GONE);
            		if(s.getTimeinseconds()<(Global.getCurrentTimeinsecondsMinusHour()) && s.getTimeinseconds()!=0)
            		{
            			imclose.setVisibility(View.VISIBLE);
            		}
	            	else
	            	{
	            		tickorcloselayout.setVisibility(View.GONE);
	            	}
					
					 
				}
			}
			

			return convertView;
		}
	}
