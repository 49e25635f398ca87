/*
 * Lists the recipients of the current message who have not yet received it. onCreateView reads the
 * message id from login preferences and closes the host activity when only the default "1" is
 * found. processData then queries the local database for the message's users and fills the list
 * through a DeliveredAdapter, or shows the error text when nobody qualifies.
 */
package com.velranex.trackd.Messaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class NotDeliveredFragment extends Fragment {
    ListView listView;
    LinearLayout headerLayout;
    TextView error;
    DeliveredAdapter adapter;
    String messageId=null,reponseType=null,type;
    Global global;
    ArrayList<HashMap<String,String>> messageDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_msg_common_layout, container, false);
        global = new Global(getActivity());
        listView = (ListView)rootView.findViewById(R.id.listView);
        headerLayout = (LinearLayout)rootView.findViewById(R.id.headerLayout);
        error = (TextView)rootView.findViewById(R.id.error);
        // "1" is the fallback when no message id is stored, so it acts as the no-message marker
        // checked below.
        messageId = global.loginPref.getString("messageid","1");
        if(messageId.matches("1")){
            getActivity().finish();
        }
        messageDetails = global.trakdDB.getMessageDetails(messageId);
        if (messageDetails.size()==1){
            type = messageDetails.get(0).get("type");
        }

        processData();
        return rootView;
    }

    public void processData() {
        ArrayList<Answers> list = new ArrayList<>();
        ArrayList<HashMap<String, String>> commentedUser = global.trakdDB.getAllMessageUsers(messageId);
        for (HashMap<String,String> hashMap : commentedUser) {
            // String.matches tests the whole value, so a user is listed only when all three flags
            // are exactly "false"; a user whose message was delivered, read or answered is left
            // out.
            if(hashMap.get("delivered").matches("false") && hashMap.get("read").matches("false") && hashMap.get("answered").matches("false")) {
                Answers answer = new Answers();
                String username = global.trakdDB.getUsersname(hashMap.get("userid"));
                if(username!=null && !username.isEmpty()){
                    answer.setUsername(username);
                }else{
                    // A user id with no stored name still gets a row, labelled as deleted, so
                    // every pending recipient is counted.
                    answer.setUsername("This user is Deleted");
                }
                list.add(answer);
            }
        }

        // With no pending users no adapter is set and the error text is shown instead.
        if(list.size()>0) {
        error.setVisibility(View.GONE);
        adapter = new DeliveredAdapter(getActivity(), list, R.layout.row_msg_delivered);
        listView.setAdapter(adapter);
        } else {
            error.setVisibility(View.VISIBLE);
        }

    }


}
