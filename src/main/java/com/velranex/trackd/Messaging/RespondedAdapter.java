/*
 * Binds one Answers row per list position into a row layout chosen by the caller, and picks which
 * child views to fill from the row's answer type. Number rows show a label with a two-decimal
 * average and total. Text and date-time rows show a label, a user, a time and an attachment icon.
 * Option and date rows show a label with a response count. Rows with no answer type are returned
 * without binding.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class RespondedAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Answers> answers;
    Global global;
    /**
     * Row layout supplied by the fragment; it must contain the view ids looked up in getView for
     * the answer type in use, or findViewById returns null for them.
     */
    int layoutResourceId;

    public RespondedAdapter(Activity activity, ArrayList<Answers> newsItemList, int layoutResourceId) {
        this.activity = activity;
        this.answers = newsItemList;
        this.layoutResourceId=layoutResourceId;
        global = new Global(activity);
    }



    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows.
        if(answers==null)
            return 0;
        return  answers.size();

    }

    @Override
    public Object getItem(int location) {
        return answers.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the activity on first use and reused for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled row views are reused as they are; only new rows inflate the layout.
        if (convertView == null)
            convertView = inflater.inflate(layoutResourceId, null);

        Answers rowItem = answers.get(position);
        if (rowItem.getAnswertype() != null) {
            if (rowItem.getAnswertype().matches(global.answerTypeNumber)) {
                TextView firstHeader = (TextView) convertView.findViewById(R.id.firstHeader);
                TextView secondHeader = (TextView) convertView.findViewById(R.id.secondHeader);
                TextView thirdHeader = (TextView) convertView.findViewById(R.id.thirdHeader);

                firstHeader.setTypeface(global.typeface);
                secondHeader.setTypeface(global.typeface);
                thirdHeader.setTypeface(global.typeface);

                    // US symbols keep the decimal separator a dot whatever the device locale.
                    // "#.##" drops trailing zeros, so 2.3333 shows as "2.33" and 5.0 shows as "5".
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                    DecimalFormat df = new DecimalFormat("#.##", symbols);

                firstHeader.setText(rowItem.getLabel());
                // Average and total are stored as strings, so they are parsed back to doubles here
                // before formatting.
                secondHeader.setText(df.format(Double.parseDouble(rowItem.getAverage())));
                thirdHeader.setText(df.format(Double.parseDouble(rowItem.getTotal())));
            } else if (rowItem.getAnswertype().matches(global.answerTypeDatetime) || rowItem.getAnswertype().matches(global.answerTypeText)){
                TextView firstHeader = (TextView) convertView.findViewById(R.id.firstHeader);
                TextView firstSubHeader = (TextView) convertView.findViewById(R.id.firstSubHeader);
                TextView secondHeader = (TextView) convertView.findViewById(R.id.secondHeader);
                ImageView secondSubHeader = (ImageView) convertView.findViewById(R.id.secondSubHeader);
                firstHeader.setText(rowItem.getLabel());
                firstSubHeader.setText(rowItem.getUsername());
                secondHeader.setText(rowItem.getTime());
                // Only attachment strings containing "http" get an icon; empty or missing
                // attachments hide the icon view.
                if(rowItem.getAttachment()!=null && rowItem.getAttachment().contains("http")) {
                    // The extension is the text after the last dot, lowercased. ".../photo.PNG"
                    // yields "png" and gets the picture icon, while ".../notes.pdf" yields "pdf"
                    // and gets the generic file icon.
                    if (rowItem.getAttachment().substring(rowItem.getAttachment().lastIndexOf(".") + 1).toLowerCase().
                            equals("jpeg") ||
                            rowItem.getAttachment().substring(rowItem.getAttachment().lastIndexOf(".") + 1).toLowerCase().
                                    equals("jpg") ||
                            rowItem.getAttachment().substring(rowItem.getAttachment().lastIndexOf(".") + 1).toLowerCase().
                                    equals("png")) {
                        secondSubHeader.setVisibility(View.VISIBLE);
                        secondSubHeader.setImageDrawable(activity.getResources().getDrawable(R.drawable.chatattachment));
                    } else {
                        secondSubHeader.setVisibility(View.VISIBLE);
                        secondSubHeader.setImageDrawable(activity.getResources().getDrawable(R.drawable.file));
                    }
                }else{
                    secondSubHeader.setVisibility(View.GONE);
                }
            } else if (rowItem.getAnswertype().matches(global.answerTypeMultiSelect) ||
                    rowItem.getAnswertype().matches(global.answerTypeSingleselect) ||
                    rowItem.getAnswertype().matches(global.answerTypeDate)) {
                // Option and date rows reuse the first and second header views for the option
                // label and its response count.
                TextView optionHeader = (TextView) convertView.findViewById(R.id.firstHeader);
                TextView optionSubHeader = (TextView) convertView.findViewById(R.id.secondHeader);
                optionHeader.setText(rowItem.getLabel());
                optionSubHeader.setText(rowItem.getCount());
            }
        }
        return convertView;
    }
}
