/*
 * Hosts a two-tab screen for one checklist report, with a details page and a conversation page in
 * a ViewPager, titled with Global.savereportname. The tabs use custom views whose text is full
 * white for the selected page and 60% white for the other. Back, the toolbar's left area, the home
 * item and the back key all go through onBackPressed. If Global.closePicFromFragment is "true",
 * that method runs DetailsFragment's closing animation and resets the flag; otherwise it finishes
 * with a slide transition. Camera results with ConversationFragment's request code are passed to
 * each added ConversationFragment through loadPic.
 */
package com.velranex.trackd.Checklist;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.List;

public class ChecklistReport extends AppCompatActivity
{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public Toolbar toolbar;
    TextView title, tabDetails, tabConversation;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_report);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);

        setSupportActionBar(toolbar);

        // The custom toolbar area acts as the back button, because the default home-as-up arrow is
        // turned off below.
        RelativeLayout leftListener = (RelativeLayout)toolbar.findViewById(R.id.rellaylistener);
        leftListener.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        global 	= 	new Global(ChecklistReport.this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        title = (TextView)findViewById(R.id.menuSelected);
        title.setText(Global.savereportname);
        title.setTypeface(global.typefacebold);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager so that the tab layout creates the two
        // tabs that changeLayoutDimens fetches.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        changeLayoutDimens();

        // tabDetails and tabConversation exist only after changeLayoutDimens, so this colouring
        // must follow it; it matches page 0, the page shown first.
        tabDetails.setTextColor(Color.parseColor("#FFFFFF"));
        // #99FFFFFF is white with alpha 0x99, about 60% opacity, which dims the unselected tab.
        tabConversation.setTextColor(Color.parseColor("#99FFFFFF"));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.i("position", position+"");

                // Only positions 0 and 1 exist, matching the two fragments added in
                // setupViewPager.
                if(position==0)
                {
                    tabDetails.setTextColor(Color.parseColor("#FFFFFF"));
                    tabConversation.setTextColor(Color.parseColor("#99FFFFFF"));
                }
                if(position==1)
                {
                    tabDetails.setTextColor(Color.parseColor("#99FFFFFF"));
                    tabConversation.setTextColor(Color.parseColor("#FFFFFF"));

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        Global.setAppStateForeground(ChecklistReport.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(ChecklistReport.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The SDK string is parsed as an int; above 5, the first back key press (repeat count 0)
        // is routed to onBackPressed and consumed.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // matches is a whole-string regex, so only exactly "true" takes this branch.
        if(Global.closePicFromFragment.matches("true"))
        {
            new DetailsFragment().closingAnimation();

            // The reset makes the next back press take the finish branch.
            Global.closePicFromFragment = "false";
        }
        else
        {
            finish();
            overridePendingTransition(R.anim.ltor, R.anim.rtol);
        }
    }

    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Order sets the page index: details at 0 and conversation at 1, which the page listener
        // and changeLayoutDimens rely on.
        adapter.addFragment(new DetailsFragment(), String.format(getResources().getString(R.string.checklistdetails),Global.globalization("Checklist")));
        adapter.addFragment(new ConversationFragment(),"Conversation");

        viewPager.setAdapter(adapter);
    }

    /**
     * Two parallel lists in which index i holds the fragment and the title of page i; addFragment
     * keeps them the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Replaces the text of tabs 0 and 1 with inflated custom views; getTabAt returns null if the
     * tabs are not created yet, so this must run after setupWithViewPager.
     */
    public void changeLayoutDimens() {

        LayoutInflater li = LayoutInflater.from(this);
        RelativeLayout view = (RelativeLayout) li.inflate(R.layout.custom_layout, null);
        tabDetails = (TextView) view.findViewById(R.id.request_status);
        tabDetails.setText(String.format(getResources().getString(R.string.checklistdetails),Global.globalization("Checklist")));
        tabDetails.setTypeface(global.typefacebold);
        tabLayout.getTabAt(0).setCustomView(view);

        RelativeLayout view1 = (RelativeLayout) li.inflate(R.layout.custom_layout, null);
        tabConversation = (TextView) view1.findViewById(R.id.request_status);
        tabConversation.setText(getResources().getString(R.string.conversation));
        tabConversation.setTypeface(global.typefacebold);
        tabLayout.getTabAt(1).setCustomView(view1);
    }

    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(global.typefacebold);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // data.getData() is read only for RESULT_OK, so a cancelled capture passes nothing to the
        // fragments.
        if (requestCode == ConversationFragment.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Uri selectedImageUri = data.getData();
                // Every added ConversationFragment gets the image; with the single conversation
                // page in this pager, that is normally one call.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof ConversationFragment && f.isAdded()) {
                        ((ConversationFragment) f).loadPic(selectedImageUri, global);
                    }
                }

            }

        }
        // Called for every request code, so results for other requests still reach the default
        // handling.
        super.onActivityResult(requestCode, resultCode, data);

    }


}
