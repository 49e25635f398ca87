/*
 * Shows the signed-in user's task messages from the local database in a searchable list, which a
 * pull gesture refreshes from the server. initData reads rows for an "all" or "me" filter into
 * msglist. A new ValueAdapter then publishes those rows through the shared field mStringList,
 * which the click handlers index by list position. A pull calls getServerMsgs; a usable reply
 * replaces the stored messages on a background thread, and mUpdateResults, posted to mHandler,
 * reloads and rebinds the list. Event-bus filter messages rebuild the adapter, and the shared
 * search field drives the adapter's label filter through one lazily built TextWatcher.
 */
package com.velranex.trackd.MessagingNew.MainMessagespages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.Messaging.messagemodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTasks extends Fragment {
      ListView lvtasks;
      /**
       * Rows last read from the local database by initData; each new adapter is built from this
       * list.
       */
      private List<messagemodel> msglist;
      /**
       * Rows the adapter currently shows. The adapter constructor and its filter replace this
       * list, and the click handlers read it by position, so a click on a filtered list resolves
       * against the filtered rows.
       */
      private List<messagemodel> mStringList;
      /**
       * Created once in initData and then reused, so onDestroyView can remove this same instance
       * from the shared search field.
       */
      private TextWatcher mSearchTw;

      private ValueAdapter valueAdapter;
      //swipe refresh layout
      SwipeRefreshLayout swipe_refresh_layout;
      Global global;
      ImageView ivnewtask;
      TextView tverror;
      /**
       * Bound to the looper of the thread that constructs the fragment, so work posted here from
       * the savemsgs worker thread runs on that thread rather than on the worker.
       */
      final Handler mHandler = new Handler();
      /**
       * Reloads every row from the database, swaps in a fresh adapter and stops the refresh
       * spinner. It is posted both after a background save and after replies that leave the store
       * as it was.
       */
      final Runnable mUpdateResults = new Runnable(){
            // This method updates the UI with the list of results.
            public void run() {
                  // The fragment may have been detached by the time the post runs, and initData
                  // and the adapter both need the activity's resources and context.
                  if (getActivity() == null) return;
                  initData("all");
                  valueAdapter = new ValueAdapter(msglist, getActivity());

                  lvtasks.setAdapter(valueAdapter);

                  swipe_refresh_layout.setRefreshing(false);
                  Log.i("msglist", msglist.size()+"");
            }
      };

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View viewMessages=inflater.inflate(R.layout.layout_fragment_tasks, container, false);
            lvtasks=(ListView)viewMessages.findViewById(R.id.lvtasks);
            swipe_refresh_layout=(SwipeRefreshLayout) viewMessages.findViewById(R.id.swipe_refresh_layout);
            ivnewtask=(ImageView)viewMessages.findViewById(R.id.ivnewtask);
            tverror=(TextView)viewMessages.findViewById(R.id.error);

            global=new Global(getActivity());
              // initData must run before the listener is attached below, because initData is what
              // creates mSearchTw the first time.
              initData("all");
            valueAdapter = new ValueAdapter(msglist, getActivity());
            lvtasks.setAdapter(valueAdapter);

              // The search field is a static shared by the messages tabs; onDestroyView removes
              // this watcher from it again.
              Global.etfiltermessagetab.addTextChangedListener(mSearchTw);
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                  @Override
                  public void onRefresh() {
                        // Hides the list and shows a loading text while the request is in flight.
                        // Any failure while building that text is swallowed, so the request still
                        // goes out.
                        try {
                              lvtasks.setVisibility(View.GONE);
                              tverror.setVisibility(View.VISIBLE);
                              tverror.setTypeface(global.typefacenormal);
                              tverror.setText(String.format(getResources().getString(R.string.loadingtasks), Global.globalization("Tasks")) + "...");
                        } catch (Exception e) {
                        }
                        getServerMsgs();
                  }
            });

            ivnewtask.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {

                        // Starts the composer with the "independent" mode extra, where the
                        // long-press path below sends "repeat".
                        Intent intent = new Intent(getActivity(), NewMessage.class);
                        intent.putExtra("isgroup", "independent");
                        startActivity(intent);
                  }
            });
            // A long press offers only the copy action, relabelled Repeat; the delete option in
            // the shared dialog layout is hidden.
            lvtasks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                  public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        final Dialog dialog= new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.deletechat);
                        TextView deleteChat=(TextView)dialog.findViewById(R.id.tvdeletechat);
                        TextView copyChat=(TextView)dialog.findViewById(R.id.tvcopychat);
                        copyChat.setTypeface(global.typeface);
                        copyChat.setText(getResources().getString(R.string.Repeat));
                        deleteChat.setVisibility(View.GONE);
                        copyChat.setOnClickListener(new View.OnClickListener()
                        {
                              @Override
                              public void onClick(View v)
                              {

                                    // Clearing the whole MessageData store first means no key from
                                    // an earlier repeat survives when the chosen row lacks that
                                    // value.
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MessageData",Context.MODE_PRIVATE);
                                    sharedPreferences.edit().clear().commit();
                                    Intent mIntent = new Intent(getActivity(), NewMessage.class);
                                    mIntent.putExtra("isgroup", "repeat");
                                    mIntent.putExtra("questiontype",mStringList.get(position).getType());
                                    // Each value is written with its own editor and commit, so
                                    // every key is saved synchronously before NewMessage starts.
                                    sharedPreferences.edit().putString("questiontype",mStringList.get(position).getType()).commit();
                                    sharedPreferences.edit().putString("responsePrivate",mStringList.get(position).getResponsePrivate()).commit();
                                    sharedPreferences.edit().putString("responsetype",mStringList.get(position).getAnswertype()).commit();
                                    sharedPreferences.edit().putString("values",mStringList.get(position).getValues()).commit();

                                    sharedPreferences.edit().putString("imagereq",mStringList.get(position).getAttachmentreq()).commit();
                                    sharedPreferences.edit().putString("attachmentTypes",mStringList.get(position).getAttachmenttype()).commit();
                                    sharedPreferences.edit().putString("label",mStringList.get(position).getLabel()).commit();
                                    sharedPreferences.edit().putString("attachment",mStringList.get(position).getAttachment()).commit();

                                    // Rebuilds a due date that keeps the original task's lifetime:
                                    // the span from creation to expiry is added to the current
                                    // time.
                                    String time1 =mStringList.get(position).getExpiry();

                                    if (time1!=null && !time1.isEmpty()) {
                                          String time2 = mStringList.get(position).getCreatedtime();

                                          SimpleDateFormat format = new SimpleDateFormat(Global.svtimeFormat1);
                                          SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat2);
                                          long difference = 0;
                                          long difference1 = 0;
                                          try {
                                                Date d1 = format.parse(time1);
                                                difference = d1.getTime();
                                                Date d2 = format.parse(time2);
                                                difference1 = d2.getTime();
                                          } catch (ParseException e) {
                                                // Server times arrive in either of two patterns.
                                                // A value the first pattern could not read is
                                                // retried with the second pattern.
                                                try {
                                                      // difference is still 0 only when parsing the expiry
                                                      // itself threw. When the expiry parsed and only the
                                                      // created time threw, just the created time is read
                                                      // again.
                                                      if (difference == 0)
                                                            difference = sdf.parse(time1).getTime();
                                                      Date d2 = sdf.parse(time2);
                                                      difference1 = d2.getTime();

                                                } catch (ParseException e1) {
                                                      e1.printStackTrace();
                                                }
                                          }

                                          // Example: created at 09:00 and expiring at 15:00 the
                                          // same day gives 21,600,000 ms. The stored date is then
                                          // now plus six hours, formatted with mobtimeFormat77.
                                          long diffDays = difference - difference1;
                                          long milliSecs = Global.getCurrTimeinMillisecs();
                                          milliSecs = milliSecs + diffDays;

                                          SimpleDateFormat sdf1 = new SimpleDateFormat(Global.mobtimeFormat77);
                                          Calendar calendar = Calendar.getInstance();
                                          calendar.setTimeInMillis(milliSecs);
                                          sharedPreferences.edit().putString("date", sdf1.format(calendar.getTime())).commit();
                                    }else
                                    {
                                          // Without an expiry the date key is still written, as an
                                          // empty string.
                                          sharedPreferences.edit().putString("date","").commit();
                                    }
                                    // Fresh static sets replace any recipients left by an earlier
                                    // repeat before this row's users are added.
                                    Global.userids=new HashSet<>();
                                    Global.ccUsrSet=new HashSet<>();
                                    try{
                                          // Each response entry is an object whose "_id" is taken,
                                          // while the cc array below holds plain id strings.
                                          JSONArray mArray=new JSONArray(mStringList.get(position).getUserResponse());
                                          for (int i = 0; i <mArray.length() ; i++) {
                                                Global.userids.add(mArray.optJSONObject(i).optString("_id"));
                                          }
                                    }catch(NullPointerException e){
                                    }catch (JSONException e) {
                                          e.printStackTrace();
                                    }
                                    try{
                                          JSONArray mccArray=new JSONArray(mStringList.get(position).getCcusers());
                                          for (int i = 0; i <mccArray.length() ; i++) {
                                                Global.ccUsrSet.add(mccArray.optString(i));
                                          }
                                    }catch(Exception e){
                                    }

                                    // The creator is added so that a repeat also reaches the
                                    // original sender. The current user is then removed from both
                                    // sets; because removal runs after the add, it wins even when
                                    // the current user created the task.
                                    Global.userids.add(mStringList.get(position).getCreatedby());
                                    Global.userids.remove(global.loginPref.getString("userid",""));
                                    Global.ccUsrSet.remove(global.loginPref.getString("userid",""));
                                    startActivity(mIntent);
                                    dialog.dismiss();
                              }
                        });
                        dialog.show();
                        return true;
                  }
            });
            // Opening a row passes its fields to MessageChat as extras, unless the row is still
            // stored only offline, in which case a toast is shown instead.
            lvtasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final Intent intent = new Intent(getActivity(), MessageChat.class);
                        try {
                              intent.putExtra("from", "messages");
                              String offline=null;
                              // A row with a local uid is looked up in the local sync table, and
                              // that record's "offline" value is compared with the row's own flag
                              // below.
                              if (mStringList.get(position).getUid()!=null && !mStringList.get(position).getUid().isEmpty())
                                    offline= Global.trakdDB.CheckMsgSynced(mStringList.get(position).getUid()).get("offline");
                              if (mStringList.get(position).getOffline().equals("offline") && offline.equals("offline")) {
                                    Toast.makeText(getActivity(), String.format(getResources().getString(R.string.messageisnotsynched), Global.globalization("message")), Toast.LENGTH_SHORT).show();
                              }else{
                                    // For rows with a local uid the message id comes from that
                                    // sync record; otherwise it comes from the row itself.
                                    if (mStringList.get(position).getUid()!=null && !mStringList.get(position).getUid().isEmpty())
                                          intent.putExtra("messageid", Global.trakdDB.CheckMsgSynced(mStringList.get(position).getUid()).get("messageid"));
                                    else
                                          intent.putExtra("messageid", mStringList.get(position).getMessage_id());
                                    intent.putExtra("label", mStringList.get(position).getLabel());
                                    intent.putExtra("fraction", mStringList.get(position).getUserfraction());
                                    intent.putExtra("attachment", mStringList.get(position).getAttachment());
                                    intent.putExtra("createdby", mStringList.get(position).getCreatedby());
                                    intent.putExtra("question", mStringList.get(position).getQuestion());
                                    intent.putExtra("type", mStringList.get(position).getType());
                                    intent.putExtra("responsePrivate", mStringList.get(position).getResponsePrivate());
                                    intent.putExtra("createdtime", mStringList.get(position).getCreatedtime());
                                    intent.putExtra("ccusers", mStringList.get(position).getCcusers());
                                    intent.putExtra("answertype", mStringList.get(position).getAnswertype());
                                    intent.putExtra("attachmenttype", mStringList.get(position).getAttachmenttype());
                                    // This second "from" extra replaces the "messages" value put
                                    // earlier, so MessageChat receives "fragtask".
                                    intent.putExtra("from", "fragtask");
                                    getActivity().startActivity(intent);
                              }

                        } catch (Exception e) {
                              e.printStackTrace();
                        }
                  }
            });
            return viewMessages;
      }
      //get filter  events
      @Subscribe
      public void getMessage(EventsBusClass.ActivityFragmentMessage message)
      {
            // Event-bus filter messages rebuild the list for the "all" or "me" database filter,
            // and any other message is ignored. Because a new adapter is set, text already in the
            // search field is not applied again until it changes.
            if(message.getMessage().equals("filterall"))
            {
                  initData("all");
                  valueAdapter = new ValueAdapter(msglist, getActivity());
                  lvtasks.setAdapter(valueAdapter);
            }
            else if(message.getMessage().equals("filterbyme"))
            {
                  initData("me");
                  valueAdapter = new ValueAdapter(msglist, getActivity());
                  lvtasks.setAdapter(valueAdapter);
            }
      }
      @Override
      public void onDestroyView() {
            super.onDestroyView();
            // Undoes the listener and bus registration made while the view was live, so the static
            // search field and the bus no longer point at this fragment.
            Global.etfiltermessagetab.removeTextChangedListener(mSearchTw);
            Global.getBus().unregister(this);
      }
      /**
       * Loads rows for the given filter and the signed-in user id, shows or hides the empty-state
       * text, and builds the search watcher the first time. A database failure is logged and
       * leaves the empty list, so the empty-state text appears.
       */
      void initData(String filter) {

            msglist=new ArrayList<>();
            String loginuserid = global.loginPref.getString("userid", "");
            try {
                  msglist=Global.trakdDB.getMessages(filter,global.loginPref.getString("userid",""));
            } catch (Exception e) {
                  e.printStackTrace();
            }

            // The list is made visible again here because a pull refresh hides it while loading.
            lvtasks.setVisibility(View.VISIBLE);
            try {
                  if(msglist.size()==0){

                        tverror.setVisibility(View.VISIBLE);
                        tverror.setText(String.format(getResources().getString(R.string.nomessagestodisplay),Global.globalization("Tasks")));
                  }
                  else {
                        tverror.setVisibility(View.GONE);
                  }
            } catch (Exception e) {
            }

            //searchString filter
            if (mSearchTw == null) mSearchTw=new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                  }

                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // The clear button follows the field's length, so it hides only when the
                        // field is empty.
                        if(s.length()>0)
                              MessagesTabs.clearsearch.setVisibility(View.VISIBLE);
                        else if(s.length()==0)
                              MessagesTabs.clearsearch.setVisibility(View.GONE);
                        // Reads valueAdapter at each keystroke, so typing filters whichever
                        // adapter is installed now, not the one present when the watcher was
                        // built.
                        valueAdapter.getFilter().filter(s);
                  }

                  @Override
                  public void afterTextChanged(Editable s) {
                  }
            };
      }
      /**
       * Requests the user's messages with the API key and reconciles the local store with the
       * reply. The success path stops early once the fragment has no activity.
       */
      void getServerMsgs()
      {
            JSONObject params=new JSONObject();
            try {
                  params.put("apiKey", global.getApikey());
                  Log.i("reportsparams", params+"");
            } catch (JSONException e1) {
                  e1.printStackTrace();
            }
            AsyncRequestHandler.getInstance().makeRequest(params, Global.formatLink(Global.getMessages), getActivity(), new RequestListener() {

                  @Override
                  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (getActivity() == null) return;
                        // optString yields an empty string when the key is absent, so a reply
                        // without a status goes to the else branch and just reloads the local
                        // rows.
                        String status=response.optString("status");
                        if(status!=null)
                        {
                              if(status.matches("1"))
                              {
                                    tverror.setVisibility(View.GONE);
                                    // A non-empty list replaces all stored messages and resets the
                                    // "messageids" set kept under ChatPage. It then saves the rows
                                    // on a worker thread whose completion posts the reload.
                                    if(response.optJSONArray("list")!=null && response.optJSONArray("list").length()>0)
                                    {
                                          Global.trakdDB.deleteAllmessages();
                                          getActivity().getSharedPreferences("ChatPage",Context.MODE_PRIVATE).edit().putStringSet("messageids", new HashSet<String>()).commit();
                                          savemsgs(response.optJSONArray("list"));
                                    }
                                    else
                                    {
                                          // An empty list clears both the store and the id set,
                                          // while a reply with no list at all leaves the store as
                                          // it was. In both cases the list is then reloaded from
                                          // the database.
                                          if(response.optJSONArray("list")!=null && response.optJSONArray("list").length()==0){
                                                getActivity().getSharedPreferences("ChatPage",Context.MODE_PRIVATE).edit().putStringSet("messageids", new HashSet<String>()).commit();
                                                Global.trakdDB.deleteAllmessages();
                                          }
                                          swipe_refresh_layout.setRefreshing(false);
                                          mHandler.post(mUpdateResults);
                                    }

                              }
                              else {
                                    tverror.setVisibility(View.GONE);
                                    swipe_refresh_layout.setRefreshing(false);
                                    mHandler.post(mUpdateResults);
                              }
                        }
                  }

                  @Override
                  public void onFailure(int statusCode, Header[] headers, JSONObject errorResponse) {
                        // A 401 logs the event and clears local records through Global; the
                        // spinner and the hidden list are left as they were in that case.
                        if (statusCode==401){
                              global.addAnalytics("Logout ",getActivity(),"401 Unauthorized Credentials task list","Fragment Task");
                              global.deleteAllRecords(getActivity());

                        }else {
                              swipe_refresh_layout.setRefreshing(false);
                              // Any other failure stops the spinner and brings back the list that
                              // the refresh hid.
                              Toast.makeText(getActivity(), "Connection failed, please try again!", Toast.LENGTH_SHORT).show();
                              tverror.setVisibility(View.GONE);
                              lvtasks.setVisibility(View.VISIBLE);
                        }
                  }
            });
      }
      /**
       * The whole array is inserted off the main thread, and the reload is posted to mHandler only
       * afterward, so it reads the inserted rows. The reload is posted even when the array is
       * empty.
       */
      void savemsgs(final JSONArray msgsarray) {
            new Thread(new Runnable() {
                  public void run() {
                        if (msgsarray.length() > 0) {
                              Global.trakdDB.insertAllMessages(msgsarray);
                        }
                        mHandler.post(mUpdateResults);
                  }
            }).start();
      }
      /**
       * Builds the due label for an expiry time. It gives minutes or hours when the expiry falls
       * in the same mobtimeFormat5 period as now, days when it falls in a later one, and null when
       * it falls in an earlier one.
       */
      String getduelabel(String time)
      {
            Log.i("msgstimigs", time);
            SimpleDateFormat timeformat = new SimpleDateFormat(Global.svtimeFormat1);
            SimpleDateFormat timeformat2 = new SimpleDateFormat(Global.svtimeFormat2);

            SimpleDateFormat timeformat1 = new SimpleDateFormat(Global.mobtimeFormat5);
            // difference holds the current time cut down to whatever mobtimeFormat5 keeps, by
            // formatting now and parsing the text back.
            String currDate=Global.getCurrTimeFormat(Global.mobtimeFormat5);
            long difference=0;
            try {
                  Date date1 = timeformat1.parse(currDate);
                   difference = date1.getTime();
             } catch (ParseException e1) {
                  e1.printStackTrace();
             }
            long NowTimeInMillis=Global.getCurrTimeinMillisecs();
            long createdTimemillis=0;

             // Server expiries come in svtimeFormat1 or svtimeFormat2, and the second pattern is
             // tried only when the first throws.
             Date d1 = null;
             try {
                   d1 = timeformat.parse(time);
                   createdTimemillis = d1.getTime();
             }
            catch (ParseException e) {

                  try {
                        d1 = timeformat2.parse(time);
                        createdTimemillis = d1.getTime();
                  } catch (ParseException e1) {
                        e1.printStackTrace();
                  }
            }
             try {
                   long mstimpstamp = 0;
                   // The expiry is cut down the same way as now, so equal values mean both fall in
                   // the same mobtimeFormat5 period.
                   String messageDate = timeformat1.format(d1);
                   Date d2 = timeformat1.parse(messageDate);
                   mstimpstamp = d2.getTime();
                      // diffDays first holds the gap between the two cut-down values. When that
                      // gap is positive it is divided into whole 86,400,000 ms days, so 3 days
                      // ahead reads due in 3 days and a quotient of 0 or 1 shows as 1 day. A
                      // negative gap matches no return and falls through to null.
                      long diffDays = mstimpstamp - difference;
                        // In the same period the full expiry is compared with the current instant
                        // instead, giving a minute or hour label.
                        if (mstimpstamp==difference)
                              {
                              diffDays=createdTimemillis-NowTimeInMillis;

                              // Example: an expiry 45 minutes ahead gives 2,700,000 ms, under the
                              // 3,600,000 ms hour, so the label reads due in 45 minutes. An expiry
                              // 90 minutes ahead gives 5,400,000 ms, which integer division turns
                              // into 1 hour with the singular string.
                              if (diffDays >= 0) {
                                    if (diffDays < (60 * 60 * 1000)) {
                                          long minutes=diffDays/(60 * 1000);
                                          return getResources().getString(R.string.duein)+minutes+getResources().getString(R.string.minutes);
                                    } else {

                                          long hours = 0;
                                          hours = (diffDays / (60 * 60 * 1000));
                                          if(hours==1)
                                                return getResources().getString(R.string.duein)+hours+getResources().getString(R.string.hour);
                                          else
                                                return getResources().getString(R.string.duein)+hours+getResources().getString(R.string.hours);
                                    }
                              }
                              else {
                                          // The sign is dropped by removing the minus from the
                                          // number's text, so -5,400,000 becomes 5,400,000 and
                                          // reads as overdue by 1 hour.
                                          String durationInString=diffDays+"";
                                          diffDays=Long.parseLong(durationInString.replace("-",""));
                                          if (diffDays < (60 * 60 * 1000)) {
                                                // This branch writes the literal word "Overdue",
                                                // which getView looks for to choose the alert
                                                // colour; the hour branch below uses the Overdue
                                                // string resource instead.
                                                String minutes="Overdue " + (diffDays / (60 * 1000))+" "+getResources().getString(R.string.minutes);
                                                minutes=minutes.replace("-","");
                                                return  minutes;
                                          }
                                          else {
                                                String hours="";
                                                long hourslabel = (diffDays / (60 * 60 * 1000));
                                                if(hourslabel==1)
                                                      hours=getResources().getString(R.string.Overdue)+" "+hourslabel+" "+getResources().getString(R.string.hour);
                                                else
                                                      hours=getResources().getString(R.string.Overdue)+" "+hourslabel+getResources().getString(R.string.hours);
                                                hours=hours.replace("-","");
                                                return hours;
                                          }
                              }
                              }
                        else if(mstimpstamp<difference)
                              {}
                        else if(mstimpstamp>difference) { diffDays=mstimpstamp-difference; if(diffDays/(24 * 60 * 60 * 1000)!=0 && diffDays/(24 * 60 * 60 * 1000)!=1) return getResources().getString(R.string.duein)+(diffDays/ (24 * 60 * 60 * 1000))+getResources().getString(R.string.days); else return getResources().getString(R.string.duein)+1+getResources().getString(R.string.day);}
             } catch (ParseException e) {
                   // A cut-down value that cannot be parsed back gives no label.
                   return null;
             }
            return null;
      }
      @Override
      public void onResume() {

            // Reloads the "all" rows into the existing adapter each time the fragment resumes,
            // whatever filter was last chosen through the bus.
            if(valueAdapter!=null)
            {
                  // refreshEvents clears and refills mStringList in place. While no search filter
                  // is active, that is the same list object as the adapter's base list, so the
                  // base list is refreshed too.
                  valueAdapter.refreshEvents(Global.trakdDB.getMessages("all", global.loginPref.getString("userid", "")));
                  valueAdapter.notifyDataSetChanged();
            }

            super.onResume();
      }
      @Override
      public void setUserVisibleHint(boolean isVisibleToUser) {

            // The bus is registered only while this page is visible, so filter events reach only
            // the tab on screen; the shared filter bar is also shown for it.
            if (isVisibleToUser){
                  Global.filtermessagetabs.setVisibility(View.VISIBLE);
                  Global.getBus().register(this);
            }
            else
                  Global.getBus().unregister(this);

            super.setUserVisibleHint(isVisibleToUser);
      }

// adapter class
public  class ValueAdapter extends BaseAdapter  implements Filterable {
      private LayoutInflater mInflater;
      /**
       * Built once by the constructor's getFilter call and then reused.
       */
      private ValueFilter valueFilter;
      /**
       * The unfiltered rows the filter searches; the constructor stores the same list object as
       * mStringList.
       */
      private List<messagemodel> mStringFilterList;
      Dialog dialog;

      /**
       * Publishes apps as the fragment's mStringList, which every adapter method and the
       * fragment's click handlers read, and keeps it as the filter's base list.
       */
      public ValueAdapter(List<messagemodel> apps, Context context) {
            mStringList = apps;
            mStringFilterList=apps;
            mInflater = LayoutInflater.from(context);
            getFilter() ;

      }

      @Override
      public int getCount() {
            return mStringList.size();
      }

      @Override
      public Object getItem(int position) {
            return mStringList.get(position);
      }

      @Override
      public long getItemId(int position) {
            return position;
      }
      public void refreshEvents(List<messagemodel> apps) {
            mStringList.clear();
            mStringList.addAll(apps);
            notifyDataSetChanged();
      }

      @Override
      public View getView(final int position, View view, ViewGroup parent) {

            final Holder holder;
            // Rows are recycled through a Holder stored as the view's tag, so the child views are
            // looked up only when a row is first inflated.
            if (view == null) {

                  holder=new Holder();
                  view = mInflater.inflate(R.layout.taskrow, null);

                  holder.tvusername = (TextView)view.findViewById(R.id.tvone);
                  holder.tvsites = (TextView)view.findViewById(R.id.tvtwo);
                  holder.tvtime = (TextView)view.findViewById(R.id.tvthree);
                  holder.relativeLayoutInfo=(RelativeLayout)view.findViewById(R.id.userinfo);
                  holder.ivPrio=(ImageView)view.findViewById(R.id.ivPrio);
                  holder.tvduetime=(TextView)view.findViewById(R.id.tvduetime);
                  view.setTag(holder);
            } else {
                  holder = (Holder) view.getTag();
            }

            holder.tvusername.setText(mStringList.get(position).getLabel());
            // The creator id is resolved to a name through the local database on every bind.
            holder.tvsites.setText("Created by "+Global.trakdDB.getUsersname(mStringList.get(position).getCreatedby()));
            holder.tvtime.setText(gettime(mStringList.get(position).getTime()));

            holder.tvusername.setTypeface(global.typefacenormal);
            holder.tvsites.setTypeface(global.typefacenormal);
            holder.tvtime.setTypeface(global.typeface);
            holder.tvduetime.setTypeface(global.typeface);

            // Colour codes 0 to 3 each pick one of four icons. Any other code sets no icon, so a
            // recycled row keeps its previous one.
            if(mStringList.get(position).getColorcode()==0)
                  holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.question_orange));
            else if(mStringList.get(position).getColorcode()==1)
                  holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.question_blue));
            else if(mStringList.get(position).getColorcode()==2)
                  holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.question_green));
            else if(mStringList.get(position).getColorcode()==3)
                  holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.question_purple));

            // The due label is built only for rows with an expiry, and it is hidden when the
            // current user has already answered.
            if(mStringList.get(position).getExpiry()!=null && !mStringList.get(position).getExpiry().isEmpty()) {
                  String duetime=getduelabel(mStringList.get(position).getExpiry());
                  // Only a label containing "Overdue" gets the alert colour; a null label from
                  // getduelabel takes the due colour.
                  if(duetime!=null && duetime.contains("Overdue"))
                        holder.tvduetime.setTextColor(getResources().getColor(R.color.Alert));
                  else
                        holder.tvduetime.setTextColor(getResources().getColor(R.color.due));
                  if(mStringList.get(position).getCurrentUserAnswered().equals("true"))
                        holder.tvduetime.setVisibility(View.GONE);
                  else
                        holder.tvduetime.setVisibility(View.VISIBLE);
                  holder.tvduetime.setText(duetime);
                  holder.tvduetime.setTypeface(global.typefaceitalic);
            }
            else
                  holder.tvduetime.setText("");

            // Tapping the info area lists the users in the row's response array under the task
            // label. A response that cannot be parsed is logged and opens nothing.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {

                        try {
                              LoadDeptfilter(returnUsernamesnames(new JSONArray(mStringList.get(position).getUserResponse())), mStringList.get(position).getLabel());
                        } catch (JSONException e) {
                              e.printStackTrace();
                        }

                  }
            });

            return view;
      }
      /**
       * Joins the names that Global.usersmap gives for each response entry's "_id", separated by "
       * , ". An id missing from the map is appended as the text "null". Example: three known ids
       * give "A , B , C".
       */
      String returnUsernamesnames(JSONArray jsonArray)
      {
            StringBuilder builder=new StringBuilder();
            for (int i=0;i<jsonArray.length();i++){
                  if(i+1==jsonArray.length())
                        builder.append(Global.usersmap.get(jsonArray.optJSONObject(i).optString("_id")));
                  else
                        builder.append(Global.usersmap.get(jsonArray.optJSONObject(i).optString("_id"))+" , ");
            }
            return builder.toString();
      }
      /**
       * Shows a dialog with one row per comma-separated name under the task name. A name that
       * itself contains a comma is shown as two rows.
       */
      void LoadDeptfilter(String username, String taskname)
      {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.newdialog);
            LinearLayout linearLayout=(LinearLayout) dialog.findViewById(R.id.parent);
            TextView tvhead=(TextView)dialog.findViewById(R.id.tvheader);
            tvhead.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
            TextView btnclose=(TextView)dialog.findViewById(R.id.btnsubmit);
            TextView sites=(TextView)dialog.findViewById(R.id.tvsites);
            sites.setVisibility(View.GONE);
            btnclose.setTypeface(global.typefacenormal);
            btnclose.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());
            // Splitting on "," leaves the spaces from the " , " separator, which trim removes from
            // each row.
            String[] sitesstring=username.split(",");
            // The task name replaces the header text set above.
            tvhead.setText(taskname);
            sites.setTypeface(global.typefacebold);
            tvhead.setTypeface(global.typefacenormal);
            for (int i=0;i<sitesstring.length;i++)
            {
                  try
                  {
                        LayoutInflater inflater = (LayoutInflater) getActivity()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout view = (LinearLayout) inflater.inflate(
                                    R.layout.row_textview, null);
                        TextView tvrow=(TextView)view.findViewById(R.id.tvname);
                        tvrow.setTypeface(global.typefacenormal);
                        tvrow.setText(sitesstring[i].trim());
                        linearLayout.addView(view);
                  }
                  catch (Exception e) {
                        e.printStackTrace();
                  }
            }
            // The dialog field holds the most recently built dialog, which the close button
            // dismisses.
            btnclose.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View view) {
                        dialog.dismiss();
                  }
            });
            dialog.show();
      }
      /**
       * Caches a row's views so getView can rebind recycled rows without looking them up again.
       */
      private class Holder{
      TextView tvusername, tvsites, tvtime, tvduetime;
      ImageView ivPrio;
      RelativeLayout relativeLayoutInfo;

      }
      /**
       * Formats a message time as a time of day when it falls in the current mobtimeFormat5
       * period, and as a date otherwise. Despite the local names, it tries svtimeFormat1 before
       * svtimeFormat2.
       */
      String gettime(String time)
      {
            Log.i("msgstimigs", time);
            SimpleDateFormat timeformat = new SimpleDateFormat(Global.svtimeFormat2);
            SimpleDateFormat timeformat2 = new SimpleDateFormat(Global.svtimeFormat1);

            String currDate=global.getCurrTimeFormat(Global.mobtimeFormat5);
            SimpleDateFormat currDateFormat = new SimpleDateFormat(Global.mobtimeFormat5);

            SimpleDateFormat outputtime = new SimpleDateFormat(Global.mobtimeFormat2);
            SimpleDateFormat outputdate = new SimpleDateFormat(Global.mobtimeFormat12);
            String messageDate = null;
            Date d1 = null;
            try {
                  d1 = timeformat2.parse(time);
                  messageDate = currDateFormat.format(d1);
            } catch (ParseException e) {
                  try {
                        d1 = timeformat.parse(time);
                        messageDate = currDateFormat.format(d1);
                  } catch (ParseException p) {
                  }
            }
            // Same period is decided by comparing the two mobtimeFormat5 strings as text.
            if (messageDate.equals(currDate))
                  return outputtime.format(d1);
            else
                  return outputdate.format(d1);
      }

      /**
       * Creates the filter once and returns the same instance, which the search watcher calls on
       * every keystroke.
       */
      public Filter getFilter() {

            if(valueFilter==null) {
                  valueFilter=new ValueFilter();
            }
            return valueFilter;

      }
      /**
       * Filter runs performFiltering on a worker thread and publishResults on the main thread.
       */
      private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                  FilterResults results = new FilterResults();
                  if (constraint != null && constraint.length() > 0) {
                        ArrayList<messagemodel> filterList=new ArrayList<messagemodel>();
                        for (int i=0; i<mStringFilterList.size(); i++) {
                              if ( (mStringFilterList.get(i).getLabel().toString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
                                    messagemodel contacts = mStringFilterList.get(i);

                                    filterList.add(contacts);

                              }
                        }
                        results.count = filterList.size();
                        results.values = filterList;
                  } else {
                        results.count = mStringFilterList.size();
                        results.values = mStringFilterList;
                  }
                  return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                  // Replacing mStringList, not the base list, changes what getCount, getView and
                  // the fragment's click handlers see.
                  mStringList = (ArrayList<messagemodel>) results.values;
                  notifyDataSetChanged();
            }

      }

}
}
