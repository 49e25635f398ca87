/*
 * Shows the responses collected for the current message, grouped by how the message expects to be
 * answered. onCreateView loads the message's details from the local database and settles an answer
 * type from the message type. modifyViews then styles the list for that type and calls
 * processData, which builds Answers rows from stored responses and hands them to a
 * RespondedAdapter with a matching row layout. The fields type, answerType and messageDetails are
 * filled in onCreateView and read later by processData, getQuestionValues and the click listener.
 * Tapping a row opens either an attachment viewer or a MessageDetails screen for that row.
 */
package com.velranex.trackd.Messaging;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.velranex.trackd.Activities.ImageViewUrlActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RespondedFragment extends Fragment {
    ListView listView;
    LinearLayout headerLayout;
    RelativeLayout parentLayout;
    TextView tvfirstHeader,tvsecondHeader,tvthirdHeader,error;
    RespondedAdapter adapter;
    /**
     * type is the message's kind as stored, such as "question", "approval", "task" or "message",
     * and answerType is the answer format derived from it in onCreateView.
     */
    String messageId=null,answerType=null,type;
    Global global;
    ArrayList<HashMap<String,String>> messageDetails;


    Set<String> set;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_answered, container, false);
        global = new Global(getActivity());
        messageId = global.loginPref.getString("messageid", "1");
        messageDetails = global.trakdDB.getMessageDetails(messageId);
        // Exactly one details row is expected for a message id; any other count is reported with a
        // toast and the activity is closed.
        if (messageDetails.size() == 1) {
            type = messageDetails.get(0).get("type");
            // Questions carry their own stored answer type. Approvals and tasks are answered by
            // picking one option, and any other message kind is treated as free text.
            if (type.matches("question")) {
                answerType = messageDetails.get(0).get("answertype");
            } else if (type.matches("approval") || type.matches("task")) {
                answerType = global.answerTypeSingleselect;
            }else {
                answerType = global.answerTypeText;
            }
        }else{
            Toast.makeText(getActivity(),getResources().getString(R.string.Unabletoloadresponses),Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        parentLayout=(RelativeLayout)rootView.findViewById(R.id.parentLayout);
        listView=(ListView)rootView.findViewById(R.id.listView);
        headerLayout=(LinearLayout)rootView.findViewById(R.id.headerLayout);
        tvfirstHeader=(TextView)rootView.findViewById(R.id.firstHeader);
        tvsecondHeader=(TextView)rootView.findViewById(R.id.secondHeader);
        tvthirdHeader=(TextView)rootView.findViewById(R.id.thirdHeader);
        error=(TextView)rootView.findViewById(R.id.error);
        // The error text starts hidden; processData reveals it only if no rows are built.
        error.setVisibility(View.GONE);
        //Set listener to the listView.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Answers rowItem = (Answers) parent.getAdapter().getItem(position);
                // Text and date-time rows open their attachment: the attachment string is parsed
                // as a JSON array, and the "values" field of its first object is passed on as
                // "url".
                if (rowItem.getAnswertype().matches(global.answerTypeText) || rowItem.getAnswertype().matches(global.answerTypeDatetime)){
                    try {
                        if (rowItem.getAttachment() != null && rowItem.getAttachment().contains("http")) {
                            Intent intent = new Intent(getActivity(),ImageViewUrlActivity.class);
                            JSONArray images = new JSONArray(rowItem.getAttachment());
                            intent.putExtra("url",images.optJSONObject(0).optString("values"));
                            getActivity().startActivity(intent);
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                } else if(rowItem.getAnswertype().matches(global.answerTypeNumber) && rowItem.getsiteId()==null){
                    //do nothing
                } else{
                        Intent intent = new Intent(getActivity(), MessageDetails.class);
                        intent.putExtra("answertype", rowItem.getAnswertype());
                        // Number rows identify their detail by site id, while option and date rows
                        // use their label.
                        if(rowItem.getAnswertype().matches(global.answerTypeNumber)){
                            intent.putExtra("data1", rowItem.getsiteId());
                        }else {
                            intent.putExtra("data1", rowItem.getLabel());
                        }
                        // The tapped row view is shared with the next screen under the name
                        // "transition1" for the scene transition.
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(getActivity(), view, "transition1");
                        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());

                }

            }
        });

        //function to modify the views.
        modifyViews(answerType);

        return rootView;
    }

    /**
     * Styles the list for the answer type and then builds its rows. When onCreateView could not
     * settle an answer type, it reports this and closes the activity instead of loading data.
     */
    public void modifyViews(String answerType){
        if(this.answerType!=null) {
            //if the answer type is text handle it separately
            if (this.answerType.matches(global.answerTypeText)||answerType.matches(global.answerTypeDatetime)){
                // Text and date-time rows carry their own headings, so the column header is
                // hidden.
                headerLayout.setVisibility(View.GONE);

            } else {
                //setting the divider to listView.
                listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                listView.setDividerHeight(0);
                //Setting the drawable to parentLayout.
                parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_shadow_layout));
                FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
                parms.setMargins(50, 50, 50, 50);
                parentLayout.setLayoutParams(parms);
                // The column header is shown only for number answers, whose rows have label,
                // average and total columns.
                if(answerType.matches(global.answerTypeNumber)) {
                    headerLayout.setVisibility(View.VISIBLE);
                }else{
                    headerLayout.setVisibility(View.GONE);
                }

            }
            //function for processing the data.
            processData(answerType);
        }else{
            Toast.makeText(getActivity(),getResources().getString(R.string.Answertypenotfound),Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Builds the rows for the list. Plain messages list the users who commented, and other
     * messages are summarised from the stored answers according to the answer type. Each branch
     * also picks the row layout that the adapter inflates.
     */
    public void processData(String answerType) {
        ArrayList<Answers> list=new ArrayList<Answers>();
        int layout=0;
        if(type!=null && type.matches("message")){
            headerLayout.setVisibility(View.GONE);
            // For a plain message, each recipient with at least one stored comment gets a row with
            // their name and the time of the first comment returned.
            ArrayList<HashMap<String, String>> commentedUser = global.trakdDB.getAllMessageUsers(messageId);
            for (HashMap<String,String> hashMap : commentedUser) {
                ArrayList<HashMap<String, String>> commentDetails = global.trakdDB.getCommentUserById(messageId,hashMap.get("userid"));
                if(commentDetails.size()>0) {
                    Answers answer = new Answers();
                    answer.setLabel("");
                    String username = global.trakdDB.getUsersname(hashMap.get("userid"));
                    if(username!=null && !username.isEmpty()){
                        answer.setUsername(username);
                    }else{
                        answer.setUsername("This user is Deleted");
                    }
                    answer.setTime(commentDetails.get(0).get("commenttime"));
                    answer.setAnswertype(global.answerTypeText);
                    list.add(answer);
                }
            }
            if(this.type.matches("message")){
                layout=R.layout.row_msgtype_msg;
            }else {
                layout=R.layout.row_msg_textdate_submitted;
            }
        }else {
            // All stored answers for the message are loaded once and reused by the branches below.
            ArrayList<HashMap<String, String>> answerList = global.trakdDB.getAnswersList(messageId);

            if (answerType.matches(global.answerTypeNumber)) {
                layout=R.layout.row_msg_number_layout;
                // Site ids are collected without duplicates, in the order they first appear in the
                // answers.
                ArrayList<String> sitesList = new ArrayList<String>();
                for (HashMap<String, String> answer : answerList) {
                    if (!sitesList.contains(answer.get("siteId"))) {
                        sitesList.add(answer.get("siteId"));
                    }
                }
                if (sitesList.size() > 0) {
                    // The s-prefixed totals cover all sites together, while the site-prefixed ones
                    // are reset for each site.
                    double sAverage = 0, sSum = 0, sCount=0, siteAverage = 0, siteSum = 0, siteCount = 0;

                    //adding the header manually
                    Answers answer = new Answers();
                    answer.setLabel("All Sites");
                    // These zero values are placeholders, replaced once every site has been
                    // summed.
                    answer.setAverage("" + siteAverage);
                    answer.setTotal("" + siteSum);
                    answer.setAnswertype(answerType);
                    // Adding the summary first keeps it at index 0, where the code after the loop
                    // updates it through list.get(0).
                    list.add(answer);

                    for (int siteIncrement=0;siteIncrement<sitesList.size();siteIncrement++) {
                        String site = sitesList.get(siteIncrement);
                        siteAverage = 0;siteSum = 0;siteCount = 0;
                        answer = new Answers();
                        // The site row's label is the site name from the local site table.
                        HashMap<String, String> sitename = global.trakdDB.getSitebyId(site);
                        answer.setLabel(sitename.get("name"));
                        answer.setSiteId(site);
                        // Every answer is scanned for each site, and only those whose siteId
                        // matches are summed. An answer whose response parses but whose value is
                        // not a number counts as 0 yet still adds to the count.
                        for (HashMap<String,String> hashMap : answerList) {
                            JSONObject responseData = null;
                            try {
                                responseData = new JSONObject(hashMap.get("response"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (responseData != null) {
                                if(hashMap.get("siteId").matches(site)) {
                                    double mChosen = 0;
                                    try {
                                        mChosen = Double.parseDouble(responseData.optString("values"));
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    sSum = sSum + mChosen;
                                    sCount = sCount + 1;
                                    // sAverage holds the running sum of all values and is divided
                                    // by the overall count afterwards, so the summary average is
                                    // the mean of all answers, not the mean of the site averages.
                                    // For example, site A with 2 and 4 and site B with 6 give site
                                    // rows averaging 3 and 6 with totals 6 and 6, and an "All
                                    // Sites" row averaging 12 / 3 = 4 with a total of 12.
                                    sAverage = sAverage + mChosen;
                                    siteCount = siteCount + 1;
                                    siteSum = siteSum + mChosen;
                                }
                            }
                        }

                        try {
                            siteAverage = (siteSum / siteCount);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        answer.setAverage(""+siteAverage);
                        answer.setTotal("" + siteSum);
                        answer.setAnswertype(answerType);
                        list.add(answer);
                    }

                    //adding the values to the header manually.
                    try {
                        sAverage = (sAverage / sCount);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // The summary row is updated in place with the overall mean and sum.
                    list.get(0).setAverage(sAverage+"");
                    list.get(0).setTotal("" + sSum);
                }
            }
            else if(this.answerType.matches(global.answerTypeText) || answerType.matches(global.answerTypeDatetime)){
                // Each answer whose response parses as JSON becomes one row. The row holds its
                // "values" text as the label, the responder's name, the comment time, and the
                // "refAttachment" field, which optString returns as an empty string when absent.
                layout=R.layout.row_msg_textdate_submitted;
                for (HashMap<String,String> answer : answerList) {
                    JSONObject responseData = null;
                    try {
                        responseData = new JSONObject(answer.get("response"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (responseData == null) {
                        continue;
                    }
                    Answers answers = new Answers();
                    answers.setLabel(responseData.optString("values"));
                    answers.setUsername(global.trakdDB.getUsersname(answer.get("userId")));
                    answers.setTime(answer.get("commenttime"));
                    answers.setAttachment(responseData.optString("refAttachment"));
                    answers.setAnswertype(answerType);
                    list.add(answers);
                }
            }
            else if (answerType.matches(global.answerTypeMultiSelect)||answerType.matches(global.answerTypeSingleselect)) {
                layout=R.layout.row_msg_option_layout;
                // Option labels come from getQuestionValues; a null or empty array yields no rows.
                JSONArray questionValues = getQuestionValues();
                if(questionValues!=null && questionValues.length()>0) {
                    // One row per option label, in the label array's order, with a count of the
                    // answers that chose it.
                    for (int i = 0; i < questionValues.length(); i++) {
                        String value = questionValues.optString(i);
                        System.out.println("for-each loop: " + value);
                        //Adding all the values to array list.
                        Answers answer = new Answers();
                        int count = 0;
                        for (HashMap<String, String> hashMap : answerList) {
                            JSONObject response = null;
                            try {
                                response = new JSONObject(hashMap.get("response"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Task and approval responses store the option's 1-based position, so
                            // the option at index 0 counts responses whose value is "1". Question
                            // responses store the label itself.
                            if (type !=null && type.matches("task") || type.matches("approval")) {
                                //count number of respones for each number
                                if (response != null && answerType.matches(global.answerTypeSingleselect)
                                        && response.optString("values").matches(""+(i+1))) {
                                    count++;
                                }
                            } else {
                                //count number of respones for each number
                                if (response != null && answerType.matches(global.answerTypeSingleselect)
                                        && response.optString("values").equals(value)) {
                                    count++;
                                } else if (response != null && answerType.matches(global.answerTypeMultiSelect)
                                        && response.optString("values").contains(JSONObject.quote(value))) {
                                    // A multi-select response counts when the stored values (a
                                    // JSON array) hold the option label as a whole quoted entry.
                                    count++;
                                }
                            }
                        }
                        // An option that no answer chose still gets a row, with a count of 0.
                        answer.setLabel(value);
                        answer.setCount("" + count);
                        answer.setAnswertype(answerType);
                        list.add(answer);
                    }
                }
            }else if (answerType.matches(global.answerTypeDate)) {
                layout=R.layout.row_msg_option_layout;
                // Distinct date values are gathered in a HashSet, so the order of the resulting
                // rows does not follow the order of the answers.
                Set<String> set = new HashSet<String>();
                for (HashMap<String, String> answer : answerList) {
                    JSONObject response = null;
                    try {
                        response = new JSONObject(answer.get("response"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (response != null) {
                        set.add(response.optString("values"));
                    }
                }
                //Adding all the values to array list.
                if(set.size()>0) {
                    for (Object anSet : set) {
                        String value = anSet.toString();
                        int count = 0;
                        for (HashMap<String, String> hashMap : answerList) {
                            JSONObject response = null;
                            try {
                                response = new JSONObject(hashMap.get("response"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //count number of respones for each date
                            if (response != null && response.optString("values").matches(value)) {
                                count++;
                            }
                        }
                        Answers answer = new Answers();
                        answer.setLabel(value);
                        answer.setCount(""+count);
                        answer.setAnswertype(answerType);
                        list.add(answer);
                    }
                }
            }

        }
        // With no rows, the error text is shown and no adapter is set.
        if(list.size()==0) {
            error.setVisibility(View.VISIBLE);
        }else{
            adapter = new RespondedAdapter(getActivity(), list,layout);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns the option labels for the message type. Tasks and approvals use a label set stored
     * as JSON in app preferences, and questions use the qvalues array from the message details.
     * The result is null when the stored text is missing or unparseable, or when the type is none
     * of these.
     */
    public JSONArray getQuestionValues() {
        JSONArray questionValues=null;
        if (type.matches("task")) {
            // "1" is the fallback for a missing preference, so no labels are built when no task
            // options are stored.
            if (!global.appPref.getString("tasks", "1").matches("1")) {
                JSONObject taskDetails = null;
                try {
                    taskDetails = new JSONObject(global.appPref.getString("tasks", "1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(taskDetails!=null) {
                    JSONObject tasks = taskDetails.optJSONObject("values");
                    questionValues=new JSONArray();
                    // Labels are read from keys "1" to "4" of the "values" object, giving exactly
                    // four entries; optString yields an empty string for a missing key.
                    for(int i=1;i<=4;i++){
                        questionValues.put(tasks.optString(""+i));
                    }
                }
            }
        } else if (type.matches("approval")) {
            if (!global.appPref.getString("approval", "1").matches("1")) {
                JSONObject approvalDetails = null;
                try {
                    approvalDetails = new JSONObject(global.appPref.getString("approval", "1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(approvalDetails!=null) {
                    JSONObject approvals = approvalDetails.optJSONObject("values");
                    questionValues=new JSONArray();
                    // Approvals are read the same way as tasks, always as four labels.
                    for(int i=1;i<=4;i++){
                        questionValues.put(approvals.optString(""+i));
                    }
                }
            }
        } else if (type.matches("question")) {
            // Question options are read as a JSON array string from the message's qvalues field.
            String qValues = messageDetails.get(0).get("qvalues");
            try {
                questionValues = new JSONArray(qValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return questionValues;
    }

}
