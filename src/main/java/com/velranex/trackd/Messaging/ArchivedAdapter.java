/*
 * A ListView adapter that draws a list of messagemodel items with the messagerow layout. getView
 * reuses a recycled row when one is passed in and fills it with the message label, the creator's
 * name looked up through global.trakdDB.getUsersname, a formatted time, the getUsersanswered text
 * and an icon chosen by type. gettime parses the server timestamp with svtimeFormat1 or, if that
 * fails, svtimeFormat2, and returns the string unchanged if neither parses. It then compares the
 * result in mobtimeFormat5 with the current time in the same pattern and formats with
 * mobtimeFormat2 when they match or mobtimeFormat12 when they do not.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArchivedAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<messagemodel> answers;
	int layoutResourceId;
	Global global;

	public ArchivedAdapter(Activity activity, List<messagemodel> values) {
		this.activity = activity;
		this.answers = values;
		global = new Global(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		if (answers == null) {
			return 0;
		} else {
			return answers.size();
		}
	}

	@Override
	public Object getItem(int location) {
		// location must lie between 0 and getCount() minus 1.
		return this.answers.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched from the activity on the first getView call and kept for later
		// rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated only when the ListView has no recycled view to pass in.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.messagerow, null);
		// The child views are looked up again on every call, since no holder is kept on the row.
		TextView tv_prefix = (TextView) convertView.findViewById(R.id.tvprefix);
		TextView tv_msg = (TextView) convertView.findViewById(R.id.tvmsg);
		TextView tv_from = (TextView) convertView.findViewById(R.id.tvsdept);
		TextView Tv_time = (TextView) convertView.findViewById(R.id.tvtime);
		TextView tv_lastTime = (TextView) convertView.findViewById(R.id.tvduetime);
		ImageView iv_type = (ImageView) convertView.findViewById(R.id.ivtype);
		messagemodel message = answers.get(position);

		tv_msg.setText(message.getLabel());
		tv_from.setText(global.trakdDB.getUsersname(message.getCreatedby()));
		Tv_time.setText(gettime(message.getTime()));
		tv_prefix.setText(message.getUsersanswered());
		tv_msg.setTypeface(global.typefacenormal);
		tv_from.setTypeface(global.typefacenormal);
		Tv_time.setTypeface(global.typefacenormal);
		tv_lastTime.setTypeface(global.typefacenormal);

		// Only the four type strings "message", "task", "question" and "approval" choose an icon.
		if (message.getType().equals("message")) {
			iv_type.setImageDrawable(activity.getResources().getDrawable(R.drawable.message));
		} else if(message.getType().equals("task")) {
			iv_type.setImageDrawable(activity.getResources().getDrawable(R.drawable.task));
		}else if (message.getType().equals("question")) {
			iv_type.setImageDrawable(activity.getResources().getDrawable(R.drawable.question));
		}else if(message.getType().equals("approval")){
			iv_type.setImageDrawable(activity.getResources().getDrawable(R.drawable.approval));
		}
		return convertView;
	}
	String gettime(String date) {
		// Logs the raw timestamp under the tag "msgstimigs" before parsing.
		Log.i("msgstimigs", date);
		SimpleDateFormat serverformat2 = new SimpleDateFormat(global.svtimeFormat2);
		SimpleDateFormat serverformat3 = new SimpleDateFormat(global.svtimeFormat1);
		SimpleDateFormat newformat1 = new SimpleDateFormat(global.mobtimeFormat5);
		SimpleDateFormat newformat3 = new SimpleDateFormat(global.mobtimeFormat2);
		SimpleDateFormat newformat2 = new SimpleDateFormat(global.mobtimeFormat12);
		// Today is rendered in the same mobtimeFormat5 pattern as newformat1, so the two strings
		// can be compared directly below.
		String currentdate = global.getCurrTimeFormat(global.mobtimeFormat5);
		String destinationdate = null;
		Date dostartdate = null;
		// Try the first server format, then fall back to the second one
		try {
			dostartdate = serverformat3.parse(date);
			destinationdate = newformat1.format(dostartdate);
		} catch (ParseException e) {
			try {
				dostartdate = serverformat2.parse(date);
				destinationdate = newformat1.format(dostartdate);
			} catch (ParseException e1) {
				// If neither server pattern parses the text, the row shows the server string as
				// received.
				return date;
			}
		}

		// Messages from today use the short format, older ones the long format
		if (destinationdate.equals(currentdate)) {
			// For a timestamp whose mobtimeFormat5 string equals today's, the row shows the
			// mobtimeFormat2 form.
			return newformat3.format(dostartdate);
		}
		// Any other parsed timestamp is shown in the mobtimeFormat12 form.
		return newformat2.format(dostartdate);
	}
}
