/*
 * Shows the users the logged-in user can start a one-to-one chat with, loaded from the local
 * database and narrowed by site and department id sets saved in the "SitesDeptPref" preferences.
 * initData picks the database query from those sets, UserstoList adds readable site names and a
 * rotating icon colour to each user, and ValueAdapter shows the list and narrows it by name as
 * text is typed into the shared Global.etfilter field. A "FilterStartchat" bus message reloads the
 * list. Tapping a row opens ChatsConversationPage, and tapping a row's info area opens a dialog
 * listing that user's sites.
 */
package com.velranex.trackd.MessagingNew.StartChatPages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;

import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

public class FragmentPeople extends Fragment {
    ListView lvpeople;
    Global global;
    private TextWatcher mSearchTw;
    /**
     * The list the ListView currently shows, either all users or a filter result. The adapter
     * reads and replaces this same field, so a tapped position always indexes the visible row.
     */
    private ArrayList<Peoplemodel> mStringList;
    private ValueAdapter valueAdapter;
    /**
     * Rebuilt on every load by UserstoList and then copied into the adapter's master list.
     */
    ArrayList<Peoplemodel> userlist;
    ArrayList<String> userlistids;
    TextView tvuserscount,tvfilteruserscount;
    RelativeLayout botfilter;

    Set<String> deptids;
    Set<String> siteids;
    HashMap<String, String> usermap;
    Dialog dialog;
    String[] colorcodes = {"orange", "green", "blue", "purple"};
    /**
     * Kept between loads, so a reload carries on the colour rotation from where the previous load
     * stopped.
     */
    int count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_people, container, false);
        // Paired with the unregister in onDestroyView so that events stop reaching a fragment
        // whose view is gone.
        Global.getBus().register(this);
        global=new Global(getActivity());
        lvpeople = (ListView) rootView.findViewById(R.id.lvusers);
        tvuserscount = (TextView) rootView.findViewById(R.id.tvuserscount);
        tvuserscount.setTypeface(global.typefacenormal);

        // The adapter has to exist before initData, because initData hands the loaded users to
        // refreshEvents.
        valueAdapter = new ValueAdapter(new ArrayList<Peoplemodel>(),getActivity());
        initData();
        lvpeople.setAdapter(valueAdapter);
        // This must come after initData, which is where mSearchTw is created.
        Global.etfilter.addTextChangedListener(mSearchTw);

        botfilter=(RelativeLayout)rootView.findViewById(R.id.botfilter);

        lvpeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent inside=new Intent(getActivity(), ChatsConversationPage.class);
                // mStringList is the filtered list while a search is active, so the position picks
                // the user actually shown in that row.
                inside.putExtra("receiverId",mStringList.get(position).getUserid());
                inside.putExtra("name",mStringList.get(position).getName());
                inside.putExtra("isgroup","false");
                // userId will come from login page ,sender will be logged in user.
                inside.putExtra("currentuserid",global.loginPref.getString("userid",""));
                inside.putExtra("groupname",mStringList.get(position).getName());
                startActivity(inside);

            }
        });

        botfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.filterlayoutglobal.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }


    /**
     * Re-reads the saved site and department selections, reloads the users, and refreshes both
     * user-count labels. It is called again on every "FilterStartchat" event.
     */
    void initData() {
        userlistids = new ArrayList<>();
        usermap = new HashMap<>();
        siteids = new HashSet<>();
        deptids= new HashSet<>();

        SharedPreferences sitepref = getActivity().getSharedPreferences("SitesDeptPref", Context.MODE_PRIVATE);
        // A missing key yields an empty set, which the branches below treat as "no selection".
        siteids = sitepref.getStringSet("siteids", new HashSet<String>());
        deptids = sitepref.getStringSet("deptids", new HashSet<String>());

        String loggedinid=global.loginPref.getString("userid","");

        // for new chat to show all users which have sites
        if(deptids.size()==0 && siteids.size()==0){
            try {
                UserstoList(global.trakdDB.getAllusersforUsersfragment(loggedinid));
                valueAdapter.refreshEvents(userlist);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(siteids.size()==0 && deptids.size()>0){
            Set<String> allsiteids = sitepref.getStringSet("allsiteids", new HashSet<String>());
            UserstoList(global.trakdDB.getFilteredusers(allsiteids,deptids,global.loginPref.getString("userid",""),new HashSet<String>(),
                    new HashMap<String, Peoplemodel>(),new ArrayList<Peoplemodel>()));
            valueAdapter.refreshEvents(userlist);
        }else if(siteids.size()>0 && deptids.size()==0){
            Set<String> alldeptids = sitepref.getStringSet("alldeptids", new HashSet<String>());
            UserstoList(global.trakdDB.getFilteredusers(siteids,alldeptids,global.loginPref.getString("userid",""),new HashSet<String>(),
                    new HashMap<String, Peoplemodel>(),new ArrayList<Peoplemodel>()));
            valueAdapter.refreshEvents(userlist);
        }else{
            UserstoList(global.trakdDB.getFilteredusers(siteids,deptids,global.loginPref.getString("userid",""),new HashSet<String>(),
                    new HashMap<String, Peoplemodel>(),new ArrayList<Peoplemodel>()));
            valueAdapter.refreshEvents(userlist);
        }

        // These counts come from the full loaded list, and a name search does not change them.
        tvuserscount.setText("Users - " +userlist.size());
        StartChat.tvfilteruserscount.setText("Users - " +userlist.size());

        // The null check builds only one watcher, so the instance added to and later removed from
        // Global.etfilter stays the same across reloads.
        if (mSearchTw == null) mSearchTw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Visibility follows the total text length rather than the latest edit.
                if (charSequence.length() > 0) {
                    StartChat.clearsearch.setVisibility(View.VISIBLE);
                } else {
                    StartChat.clearsearch.setVisibility(View.GONE);
                }
                // Filtering runs asynchronously, and the visible list changes only when
                // publishResults delivers the result.
                valueAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Changes the given user objects in place and then copies them into a new userlist. Each
     * user's comma-separated site ids become display names, and each user gets a colour code.
     */
    void UserstoList(ArrayList<Peoplemodel> userlist1){
        userlist = new ArrayList<Peoplemodel>(userlist1.size());
        for (int i = 0; i < userlist1.size(); i++) {
            String sitstoarray=userlist1.get(i).getSiteids();
            String[] siteids=sitstoarray.split(",");
            String names=returnSItenames(siteids);
            userlist1.get(i).setSitenames(names);

            // The reset happens before assignment, so the codes cycle 0, 1, 2. Starting from zero,
            // five users get 0, 1, 2, 0, 1.
            if(count==3){
                count=0;
            }
            userlist1.get(i).setColorcode(count);
            count++;
        }
        this.userlist.addAll(userlist1);
    }

    /**
     * Looks up each id in global.sitesmap and puts " , " between names but not after the last. Ids
     * "3" and "7" give "name3 , name7". An id missing from the map shows as the text null.
     */
    String returnSItenames(String[] siteids){
        StringBuilder names=new StringBuilder();
        for (int i = 0; i < siteids.length; i++) {
            if((i+1)==siteids.length){
                names.append(global.sitesmap.get(siteids[i]));
            }else {
                names.append(global.sitesmap.get(siteids[i])+" , ");
            }
        }
        return names.toString();
    }

    /**
     * Keeps a master list (mStringFilterList) and shows the fragment's mStringList, which holds
     * either that master list or a filtered copy.
     */
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private ArrayList<Peoplemodel> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;

        /**
         * Both lists start as the same empty instance, so refreshEvents fills the list that is
         * also being displayed.
         */
        public ValueAdapter(ArrayList<Peoplemodel> mStringList,Context context) {
            FragmentPeople.this.mStringList = mStringList;
            this.mStringFilterList = mStringList;
            mInflater = LayoutInflater.from(context);
            getFilter();
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int i) {
            return mStringList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Clearing comes first so the master list is replaced rather than added to. Pointing
         * mStringList back at it drops any earlier filter result until the search text changes
         * again.
         */
        public void refreshEvents(ArrayList<Peoplemodel> events) {
            mStringFilterList.clear();
            mStringFilterList.addAll(events);
            mStringList = mStringFilterList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
           // Rows are reused through the tagged Holder, so views are looked up only when a row is
           // first inflated.
           if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.row_startchat, null);
                holder.tvusername = (TextView) view.findViewById(R.id.tvone);
                holder.tvsites = (TextView) view.findViewById(R.id.tvtwo);
                holder.relativeLayoutInfo=(RelativeLayout)view.findViewById(R.id.userinfo);
                holder.ivPrio=(ImageView)view.findViewById(R.id.ivPrio);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.tvusername.setText(mStringList.get(i).getName());
            holder.tvsites.setText(mStringList.get(i).getSitenames());
            holder.tvusername.setTypeface(global.typefacenormal);

            // Maps the stored colour code to one of the coloured user icons. Any other code leaves
            // the reused row's icon unchanged.
            if(mStringList.get(i).getColorcode()==0){
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
            }else if(mStringList.get(i).getColorcode()==1){
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
            }else if(mStringList.get(i).getColorcode()==2){
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
            }else if(mStringList.get(i).getColorcode()==3){
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
            }

            // The listener is set again on every bind so that a reused row opens the dialog for
            // its current position.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadDeptfilter(mStringList.get(i).getSitenames(),mStringList.get(i).getName());
                }
            });
            return view;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class Holder {
            TextView tvusername, tvsites;
            RelativeLayout relativeLayoutInfo;
            ImageView ivPrio;
        }

        private class ValueFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                //Implement filter logic
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Peoplemodel> array = new ArrayList<Peoplemodel>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if (mStringFilterList.get(i).getName().toString().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {
                            array.add(mStringFilterList.get(i));
                        }
                    }
                    results.count = array.size();
                    results.values = array;
                } else {
                    // An empty search returns the master list instance itself, which restores the
                    // full list.
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }

            /**
             * Runs on the UI thread after performFiltering and swaps the visible list for the
             * result.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //Invalidate the list
                mStringList = (ArrayList<Peoplemodel>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a dialog titled with the user's name that lists each of their site names on its own
     * row. deptnames is the sitenames text produced by returnSItenames.
     */
    void LoadDeptfilter(String deptnames,String usname) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.newdialog);
        LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.parent);
        TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
        // The localized "sites" header set here is replaced by the user name a few lines below.
        String HeaderName= String.format("%1$s", global.globalization("sites")).toUpperCase();
        tvheader.setText(HeaderName);

        TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
        TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
        btnsubmit.setTypeface(global.typefacebold);
        String closetitle = getResources().getString(R.string.close);
        btnsubmit.setText(global.globalization(closetitle).toUpperCase());

        // Splitting "A , B" on commas gives "A " and " B", and the trim below turns them into "A"
        // and "B".
        String[] sitesnames = deptnames.split(",");
        tvheader.setText(usname);
        tvsites.setTypeface(global.typefacebold);
        tvheader.setTypeface(global.typefacenormal);

        for (int i = 0; i < sitesnames.length; i++) {
            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
                TextView tvname = (TextView) layout.findViewById(R.id.tvname);
                tvname.setTypeface(global.typefacenormal);
                tvname.setText(sitesnames[i].trim());
                parent.addView(layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Global.etfilter is static and outlives this view. Removing the watcher stops typing from
        // driving this fragment's old adapter.
        super.onDestroyView();
        Global.getBus().unregister(this);
        Global.etfilter.removeTextChangedListener(mSearchTw);
    }
    @Subscribe
    public void getMessage(EventsBusClass.ActivityFragmentMessage message) {
        // Other messages are ignored. A reload failure is printed and leaves the current list as
        // it is.
        if(message.getMessage().equals("FilterStartchat")){
            try {
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("eventbustriggered","yes");
        }
    }
}
