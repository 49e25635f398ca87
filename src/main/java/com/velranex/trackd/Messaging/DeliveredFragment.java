/*
 * Lists the users of the current message who have received, read or answered it. onCreateView
 * takes the message id from loginPref, loads its details and views, then processData turns each
 * qualifying user row from the local database into an Answers entry for a DeliveredAdapter, or
 * shows the error view when none qualify.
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
import com.velranex.trackd.Support.TrakdDB;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliveredFragment extends Fragment {

    Global global;
    TrakdDB database;
    ArrayList<HashMap<String, String>> messageDetails;
    LinearLayout headerLayout;
    String messageId = null, reponseType = null;
    TextView error;
    ArrayList<HashMap<String, String>> answeredUsers = null;
    String type;
    ListView listView;
    DeliveredAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_common_layout, container, false);
        global = new Global(getActivity());
        database = TrakdDB.getInstance(getActivity());
        // 1 is the default when no message id is stored, and in that case the host activity is
        // finished.
        messageId = Global.loginPref.getString("messageid", "1");
        if (messageId.matches("1")) {
            getActivity().finish();
        }
        messageDetails = database.getMessageDetails(messageId);
        // type is set only when exactly one detail row matches the id.
        if (messageDetails.size() == 1) {
            type = messageDetails.get(0).get("type");
        }
        listView = (ListView) view.findViewById(R.id.listView);
        error = (TextView) view.findViewById(R.id.error);
        processData();
        return view;
    }

    public void processData() {
        ArrayList<Answers> answers = new ArrayList<Answers>();
        answeredUsers = database.getAllMessageUsers(messageId);
        for (HashMap<String, String> map : answeredUsers) {

            // A user is listed when any of read, answered or delivered is true; all three flags
            // must be present as strings.
            if (map.get("read").matches("true") || map.get("answered").matches("true") || (map.get("delivered").matches("true"))) {
                Answers ans = new Answers();
                String usersname = global.trakdDB.getUsersname(map.get("userid"));
                // A user id with no locally stored name is shown as deleted.
                if (usersname != null && !usersname.isEmpty()) {
                    ans.setUsername("" + usersname);
                } else {
                    ans.setUsername("This user is Deleted");
                }
                // Answered or read both show the filled tick; delivered alone shows the empty one.
                if (map.get("answered").matches("true"))
                    ans.setRead("true");
                else if (map.get("read").matches("true")) {
                    ans.setRead("true");
                } else if (map.get("delivered").matches("true")) {
                    ans.setRead("false");
                }
                // A time that cannot be converted from svtimeFormat1 to mobtimeFormat77 is shown
                // as an empty string.
                try {
                    ans.setTime(global.convertTimeFormat(map.get("time"), global.svtimeFormat1, global.mobtimeFormat77));
                } catch (Exception e) {
                    try {
                        ans.setTime(global.convertTimeFormat(map.get("time"), global.svtimeFormat1, global.mobtimeFormat77));
                    } catch (Exception e1) {
                        ans.setTime("");
                    }
                }

                answers.add(ans);
            }
        }

        // The adapter is only created when at least one user qualifies; otherwise the error view
        // is shown.
        if (answers.size() > 0) {
            error.setVisibility(View.GONE);
            adapter = new DeliveredAdapter(getActivity(), answers, R.layout.row_msg_delivered);
            listView.setAdapter(adapter);
        } else {
            error.setVisibility(View.VISIBLE);
        }
    }

}
