/*
 * Runs a messaging screen with two swipeable pages, chats and tasks, under a tab strip, plus a
 * slide-out side menu, a search bar that replaces the toolbar, and popup menus for filtering and
 * archived items. onCreate finds the views and puts the filter button and search field into static
 * Global fields. It fills Global.usersmap from the database if the map is missing or empty, then
 * builds the drawer, the pager and the custom tab labels. A page listener recolours the two tab
 * labels. Filter choices are not passed to the pages directly; they are posted as string events on
 * the Global bus.
 */
package com.velranex.trackd.MessagingNew.MainMessagespages;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.Messaging.ArchivedChats;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagesTabs extends AppCompatActivity {

    Global global;
    TabLayout tabLayout ;
    ViewPager viewPager ;
    /**
     * These are static, so code outside this activity can reach them; each onCreate replaces them
     * with the newest instance's views.
     */
    public static RelativeLayout burgerlayout,clearsearch;
    TextView menuselected;

    LinearLayout pagetoolbar;
    RelativeLayout backlayout,searchlayout,searchlayoutmain,dotsmenu,filterlayout;
    /**
     * True while the search bar replaces the toolbar; the search click only acts when it is false,
     * and the back click resets it.
     */
    boolean flag;
    ImageView ivthreedota,ivfilter;
    TextView tabTasks,tabChats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages_tabs);
        global=new Global(MessagesTabs.this);
        viewPager = (ViewPager) findViewById(R.id.viewpagermessages);
        tabLayout = (TabLayout) findViewById(R.id.tabsmessages);
        burgerlayout = (RelativeLayout) findViewById(R.id.laysidebutton);
        menuselected = (TextView) findViewById(R.id.menuselected);
        clearsearch = (RelativeLayout) findViewById(R.id.clearsearch);
        filterlayout = (RelativeLayout) findViewById(R.id.filterlayout);
        Global.filtermessagetabs=filterlayout;
        // The users map is loaded from Global.trakdDB only when it is null or empty; a non-empty
        // map from earlier is reused as is.
        if (Global.usersmap!=null) {
            if (Global.usersmap.size() == 0) {
                Global.usersmap = new HashMap<>();
                Global.usersmap = Global.trakdDB.getUsersMap();
            }
        }else{
            Global.usersmap = new HashMap<>();
            Global.usersmap = Global.trakdDB.getUsersMap();
        }
        // The search field is reached through this static in the clear, search and back click
        // handlers below.
        Global.etfiltermessagetab = (EditText) findViewById(R.id.etmsgtab);


        // Must run after burgerlayout and menuselected are found, because setupToolbar, called
        // from here, attaches listeners and text to them.
        LoadSIdebar();

        setupViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page. changeLayoutDimens must come after
        // it, or getTabAt(0) and getTabAt(1) would return null, and before the recolouring below,
        // which uses the tabChats and tabTasks it assigns.
        tabLayout.setupWithViewPager(viewPager);
        changeLayoutDimens();
        // Page 0 starts selected. "#992882d7" is the same blue with alpha 0x99, which is 153/255
        // or about 60% opacity, so the inactive tab looks faded.
        tabChats.setTextColor(Color.parseColor("#2882d7"));
        tabTasks.setTextColor(Color.parseColor("#992882d7"));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 0 is chats and 1 is tasks, following the addFragment order in
                // setupViewPager; any other index leaves the colours unchanged.
                if (i==0){
                    tabChats.setTextColor(Color.parseColor("#2882d7"));
                    tabTasks.setTextColor(Color.parseColor("#992882d7"));
                }
                if (i==1){
                    tabChats.setTextColor(Color.parseColor("#992882d7"));
                    tabTasks.setTextColor(Color.parseColor("#2882d7"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared search text and hides the clear button itself.
                Global.etfiltermessagetab.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });

        filterlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(MessagesTabs.this, filterlayout);
                popupMenu.getMenuInflater().inflate(R.menu.filtermenu, popupMenu.getMenu());
                MenuItem item1 = popupMenu.getMenu().findItem(R.id.menu_message);
                MenuItem item2 = popupMenu.getMenu().findItem(R.id.menu_approval);
                MenuItem item3 = popupMenu.getMenu().findItem(R.id.menu_task);
                MenuItem item4 = popupMenu.getMenu().findItem(R.id.menu_qstn);
                MenuItem sntitem = popupMenu.getMenu().findItem(R.id.menu_sent_by_me);
                // Hides the four message-type entries, leaving the "all" and "sent by me" entries
                // that the listener below handles.
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setVisible(false);
                item4.setVisible(false);

                sntitem.setTitle(getResources().getString(R.string.sentbyme));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The receivers match these events by string: "filterall" or "filterbyme".
                        // Every click returns true, including on items with no branch.
                        if (item.getItemId() == R.id.menu_all) {

                                EventsBusClass.ActivityFragmentMessage activityFragmentMessage = new EventsBusClass.ActivityFragmentMessage("filterall");
                                Global.getBus().post(activityFragmentMessage);

                        } else if (item.getItemId() == R.id.menu_sent_by_me) {

                                EventsBusClass.ActivityFragmentMessage activityFragmentMessage = new EventsBusClass.ActivityFragmentMessage("filterbyme");
                                Global.getBus().post(activityFragmentMessage);

                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });
    }


    /**
     * Inflates custom_layout once per tab and takes its request_status TextView. Each label gets
     * an uppercased localized title and the bold typeface. The method also assigns the tabChats
     * and tabTasks fields that onCreate and the page listener recolour, and it needs at least two
     * tabs to exist.
     */
    public void changeLayoutDimens(){

        View view1 = LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabChats = (TextView) view1.findViewById(R.id.request_status);
        // Formatting with "%1$s" turns the localized value into its string form before it is
        // uppercased.
        tabChats.setText(String.format("%1$s",Global.globalization("Chats")).toUpperCase());
        tabLayout.getTabAt(0).setCustomView(view1);
        tabChats.setTypeface(global.typefacebold);

        View view2 = LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabTasks = (TextView) view2.findViewById(R.id.request_status);
        tabTasks.setText(String.format("%1$s",Global.globalization("Tasks")).toUpperCase());
        tabLayout.getTabAt(1).setCustomView(view2);
        tabTasks.setTypeface(global.typefacebold);

    }
    /**
     * The order of addFragment calls fixes each page's index, and the tab titles come from the
     * same strings.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentChats(), String.format("%1$s",Global.globalization("Chats")).toUpperCase());
        adapter.addFragment(new FragmentTasks(), String.format("%1$s",Global.globalization("Tasks")).toUpperCase());

        viewPager.setAdapter(adapter);
    }

    /**
     * Holds two parallel lists in which index i is the same page in both; addFragment appends to
     * both, which keeps them aligned for getItem and getPageTitle.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below getCount(), or List.get throws.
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

    // Sidebar Code
    public void LoadSIdebar() {
        // Puts the drawer in Global so other code can toggle it. If the menu container already
        // holds a NewMenuFragment, that one is reused; otherwise a new one is added. Either
        // instance is handed to the drawer right away, even though commit() runs the transaction
        // asynchronously.
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById( R.id.id_drawerlayout );
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mHeaderDetailCircleFragment = (NewMenuFragment) fm.findFragmentById( R.id.id_container_menu );
        FlowingView flowingView = (FlowingView) findViewById( R.id.sv );
        setupToolbar();
        // The fragment manager can restore the menu fragment when the activity is recreated; the
        // null check keeps a second one from being added.
        if (mHeaderDetailCircleFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            mHeaderDetailCircleFragment = new NewMenuFragment();
            ft.add( R.id.id_container_menu, mHeaderDetailCircleFragment ).commit();
        }
        Global.mLeftDrawerLayout.setFluidView( flowingView );
        Global.mLeftDrawerLayout.setMenuFragment( mHeaderDetailCircleFragment );
    }

    protected void setupToolbar() {
        burgerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.mLeftDrawerLayout.toggle();
            }
        });

        pagetoolbar=(LinearLayout)findViewById(R.id.pagetoolbar) ;
        backlayout=(RelativeLayout)findViewById(R.id.backlayout) ;
        searchlayout=(RelativeLayout)findViewById(R.id.searchlayout) ;
        searchlayoutmain=(RelativeLayout)findViewById(R.id.searchlayoutmain) ;
        ivthreedota=(ImageView) findViewById(R.id.ivthreedota);

        menuselected.setText(String.format("%1$s",Global.globalization("Messages")));
        dotsmenu=findViewById(R.id.dotsmenu);
        dotsmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the three-dot icon, although the click listener is on
                // the surrounding dotsmenu layout. The archive title fills the string resource's
                // format slot with the localized "Tasks".
                PopupMenu popupMenu = new PopupMenu(MessagesTabs.this, ivthreedota);
                popupMenu.getMenuInflater().inflate(R.menu.archivemenu, popupMenu.getMenu());
                MenuItem menuItem1 = popupMenu.getMenu().findItem(R.id.menu_archive);
                menuItem1.setTitle(String.format(getResources().getString(R.string.showarchivedmesages), Global.globalization("Tasks")));


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final int itemId = item.getItemId();
                        // Only the archive entry opens ArchivedChats; any other item is consumed
                        // without action.
                        if (itemId == R.id.menu_archive) {
                            Intent i = new Intent(MessagesTabs.this, ArchivedChats.class);
                            startActivity(i);
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        menuselected.setTypeface(global.typefacebold);
        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the toolbar, shows the search row, focuses the shared field and asks for
                // the soft keyboard; SHOW_IMPLICIT lets the system decide whether to show it.
                if(!flag){
                    flag=true;
                    pagetoolbar.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);
                    Global.etfiltermessagetab.requestFocus();
                    InputMethodManager imm = (InputMethodManager) MessagesTabs.this.getSystemService(MessagesTabs.this.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(Global.etfiltermessagetab, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the flag so the search can open again, restores the toolbar and empties
                // the search text.
                flag=false;
                pagetoolbar.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
                Global.etfiltermessagetab.setText("");
            }
        });
    }

    /**
     * All four TranslateAnimation deltas are zero, so the view does not move during the 500 ms;
     * the visible result is v becoming VISIBLE.
     */
    private void slideFromRightToLeft(final View v){
        TranslateAnimation animate = new TranslateAnimation(0,0,0,0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * As above, the zero-delta animation leaves v in place, and the view is set to GONE straight
     * away.
     */
    private void slideFromLeftToRIght(final View v){
        TranslateAnimation animate = new TranslateAnimation(0,0,0,0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);
        v.setVisibility(View.GONE);
    }
}
