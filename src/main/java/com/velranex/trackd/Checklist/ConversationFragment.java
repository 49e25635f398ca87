/*
 * Shows the comment thread for the report whose id is in Global.loadreportId and lets the user add
 * text comments. On view creation and on swipe-to-refresh, checkNetwork calls loadReportApi, which
 * posts siteId, apiKey and reportId to the report endpoint and passes the first report's "reviews"
 * array to loadComments, which rebuilds the list and a fresh adapter. New comments from addcomment
 * or loadPic are written to Global.trakdDB under a random uid and appended on screen through
 * updateCommentAdapter. That method shares the comment list and adapter fields with loadComments.
 */
package com.velranex.trackd.Checklist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.Adapter.ChecklistCommentListAdapter;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationFragment extends Fragment {

    Global global;
    ChecklistCommentListAdapter commentListAdapter;
    String issueStatus;
    RelativeLayout acceptLayout, rlconvwindow, rl_converselayout;
    LinearLayout ll_sendcommentlayout, ll_imagelayout;
    /**
     * Backing list for the adapter: loadComments replaces it, updateCommentAdapter appends to it,
     * and it stays null until one of them runs.
     */
    ArrayList<Comment> comment;
    ListView chatlv;
    EditText etcomment;
    ImageView imsendmsg, ivtakepic;
    /**
     * Passed to the host activity's startActivityForResult, so the camera result is delivered to
     * the activity's onActivityResult rather than to this fragment's.
     */
    static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 805;
    SwipeRefreshLayout srl;
    private ProgressBar mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        imsendmsg = (ImageView) view.findViewById(R.id.sendcomment);
        etcomment = (EditText) view.findViewById(R.id.editText);
        global = new Global(getActivity());
        ivtakepic = (ImageView) view.findViewById(R.id.takepic);
        // The camera button starts hidden, so its click handler below runs only once something
        // makes the button visible again.
        ivtakepic.setVisibility(View.GONE);
        chatlv = (ListView) view.findViewById(R.id.chat_list_view);
        rlconvwindow = (RelativeLayout) view.findViewById(R.id.conversewindow);
        rl_converselayout = (RelativeLayout) view.findViewById(R.id.coverselayout);
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConversationFragment.this.checkNetwork();
                // The swipe indicator is cleared at once instead of when the request finishes;
                // loading progress is shown by mLoadingView instead.
                srl.setRefreshing(false);
            }
        });
        ivtakepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                getActivity().startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });
        imsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length entry is rejected with a toast; text of just spaces, e.g. "
                // " with length 3, is sent.
                if (etcomment.getText().toString().length() > 0) {
                    // addcomment reads the text field, so it must run before the field is cleared
                    // below.
                    addcomment();
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // After a comment is stored locally, Global.StartServiceAccordingly is called
                    // only when the network is available.
                    if (global.isNetworkAvailable()) {
                        Global.StartServiceAccordingly(getActivity());
                    }
                    etcomment.setText("");
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.entercomment), Toast.LENGTH_SHORT).show();
            }
        });

        checkNetwork();

        return view;
    }

    public void checkNetwork() {
        // The spinner is hidden and shown through its alpha, not its visibility; loadReportApi
        // sets it back to 1.
        mLoadingView.setAlpha(0f);
        if (global.isNetworkAvailable())
              loadReportApi();
        else
            Toast.makeText(getActivity(),getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are not handled in this fragment
    }

    public void loadReportApi() {
        mLoadingView.setAlpha(1f);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("siteId", global.getSiteId());
            jsonBody.put("apiKey", global.getApikey());
            // If any put throws, the fields after it are left out but the request is still sent.
            jsonBody.put("reportId", Global.loadreportId);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(jsonBody, Global.formatLink(Global.getreportbyid), getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                mLoadingView.setAlpha(0f);
                String status = response.optString("status");
                if (status != null) {
                    // matches needs the whole string to equal "1"; a missing status makes
                    // optString return an empty string, which matches neither branch, so nothing
                    // is shown.
                    if (status.matches("1")) {

                        JSONArray reports = new JSONArray();
                        reports = response.optJSONArray("reports");
                        JSONObject reponetocomment = new JSONObject();
                        // Only the first report in the response is used for the thread.
                        reponetocomment = reports.optJSONObject(0);
                        loadComments(reponetocomment.optJSONArray("reviews"));


                    } else if (status.matches("0"))
                        Toast.makeText(getActivity(), getResources().getString(R.string.datanotfound), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, JSONObject response) {

                mLoadingView.setAlpha(0f);
                // A 401 clears the stored records through global.deleteAllRecords; any other
                // failure shows the server error dialog.
                if (statusCode == 401) global.deleteAllRecords(getActivity());
                else
                    global.errorDialog(getResources().getString(R.string.errorincontactingserver), getActivity());


            }
        });


    }

    /**
     * Stores the typed text as a comment row keyed by a fresh random uid with the current txnid,
     * then shows it at once as a local "Me" entry with time and group date in two Global formats.
     */
    public void addcomment() {
        HashMap<String, String> map = new HashMap<String, String>();

        String uuid = UUID.randomUUID().toString();
        map.put("uid", uuid);
        map.put("reportid", Global.loadreportId);
        map.put("comment", etcomment.getText().toString());
        map.put("type", "string");
        map.put("txnid", global.getTxnId());

        Global.trakdDB.insertcomment(map);

        Comment comment = new Comment();
        comment.setName("Me");
        comment.settime(global.getCurrTimeFormat(Global.mobtimeFormat2));
        comment.setComment(etcomment.getText().toString());
        comment.setType("string");
        comment.setUserType("me");
        comment.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));

        updateCommentAdapter(comment);
    }

    /**
     * The on-screen entry is of type "offline" and points to the local image URI, while the
     * database row stores an upload URL of type "img" built from the file name alone; for a path
     * ending in abc.jpg, getImageUploadUrl receives "abc.jpg". A media row with the full local
     * path is stored as well.
     */
    public void loadPic(Uri imagePath, Global global) {
        String imagePathString = global.getImageUploadUrl(new File(imagePath.getPath()).getName());
        Comment comment = new Comment();
        comment.setName("");
        comment.settime(global.getCurrTimeFormat(Global.mobtimeFormat2));
        comment.setOfflieUri(imagePath);
        comment.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
        comment.setType("offline");
        comment.setUserType("me");
        updateCommentAdapter(comment);

        HashMap<String, String> commentmap = new HashMap<String, String>();
        String uuid = UUID.randomUUID().toString();
        commentmap.put("uid", uuid);
        commentmap.put("reportid", Global.loadreportId);
        commentmap.put("comment", imagePathString);
        commentmap.put("type", "img");
        commentmap.put("txnid", global.getTxnId());

        Global.trakdDB.insertcomment(commentmap);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mediafile", imagePath.getPath());

        Global.trakdDB.insertMedia(map);
    }

    public void updateCommentAdapter(Comment comment) {
        // Three cases: append and notify an existing adapter, append and create the adapter, or
        // create both the list and the adapter when no list exists yet.
        try {
            if (this.comment != null) {
                this.comment.add(comment);
                if (commentListAdapter != null) {
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    commentListAdapter = new ChecklistCommentListAdapter(getActivity(), this.comment);
                    chatlv.setAdapter(commentListAdapter);
                }
            } else {
                this.comment = new ArrayList<Comment>();
                this.comment.add(comment);
                commentListAdapter = new ChecklistCommentListAdapter(getActivity(), this.comment);
                chatlv.setAdapter(commentListAdapter);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadComments(JSONArray reviewList) {
        // Starts a fresh list every time, so local entries appended earlier are replaced by the
        // server's list.
        comment = new ArrayList<Comment>();

        // With no reviews, the list is reset and shown empty.
        if (reviewList.length() > 0) {
            for (int i = 0; i < reviewList.length(); i++) {
                JSONObject review = new JSONObject();
                review = reviewList.optJSONObject(i);
                Comment comment = new Comment();
                // contains checks the whole serialized object, so any key or value holding
                // "comment" passes it, but the field itself must also be non-empty;
                // {"refImg":"comment.jpg"} passes the text check, has an empty "comment" field and
                // falls through to the image branch.
                if (review.toString().contains("comment") && review.optString("comment").length() > 0) {
                    comment.setComment(review.optString("comment"));
                    comment.setType("string");
                } else if (review.toString().contains("refImg")) {
                    comment.setType("img");
                    comment.setImgurl(review.optString("refImg"));
                } else {
                    comment.setComment("");
                    comment.setType("string");
                }
                comment.setUserType(review.optString("userType"));
                comment.setName(review.optString("name"));
                comment.settime(review.optString("time"));
                comment.setGroupdate(review.optString("date"));
                this.comment.add(comment);


            }


        }
        commentListAdapter = new ChecklistCommentListAdapter(getActivity(), comment);
        chatlv.setAdapter(commentListAdapter);
        // global.dismissAlertDialog is called after the list is bound.
        global.dismissAlertDialog();
    }
}
