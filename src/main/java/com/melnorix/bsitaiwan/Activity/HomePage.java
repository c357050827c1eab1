/*
 * Drives the main screen of a news reader: a drawer of five categories with sub-category rows, a
 * swipeable pager of sub-category lists under a tab strip, an auto-scrolling banner, a news detail
 * pane, and four floating-menu pages shown as fragments. Picking a drawer row or letting a swipe
 * settle records the pair (clickCategory, clickPosition) and queues a news request through
 * BSIService. The two broadcast receivers registered in onCreate are given this activity as
 * homePage, and the public methods getNewsSuccess, updateNews, updateContent and link2Content
 * refresh the screen from that state. The page field records which view is in front, and
 * onBackPressed, removeFragment and updateContent all branch on it, so any code that shows or
 * hides a pane must keep it in step. Between onResume and onPause, a Timer posts messages to a
 * main-thread Handler that advances the banner every five seconds.
 */
package com.melnorix.bsitaiwan.Activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnorix.bsitaiwan.Adapter.BannerAdapter;
import com.melnorix.bsitaiwan.Adapter.HomePagerAdapter;
import com.melnorix.bsitaiwan.Custom.SlidingTabLayout;
import com.melnorix.bsitaiwan.Db.CategoryTable;
import com.melnorix.bsitaiwan.Db.NewsTable;
import com.melnorix.bsitaiwan.Entity.Category;
import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.R;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;
import com.melnorix.bsitaiwan.Receiver.GetNewsContentReceiver;
import com.melnorix.bsitaiwan.Receiver.GetNewsReceiver;
import com.melnorix.bsitaiwan.Service.BSIService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields such as categories and the sub* drawer row groups, and helpers such as openLoading,
 * closeLoading, readStringData and saveStringsData, are inherited through BaseActivity rather than
 * declared here.
 */
public class HomePage extends BaseActivity {
    /******************************** COMPONENT ********************************/
    private LinearLayout contentFrame = null;

    //Content Frame
    private ViewPager banner = null;
    /**
     * Bookmark toggle, visible only while a news item is shown (page CONTENT); its checked state
     * mirrors whether the item's id is in the saved "tags" list.
     */
    private ToggleButton tag = null;
    /**
     * Shows the sub-category lists of one category at a time; which category is chosen by
     * homePagerAdapter.setPosition, and the current item is the sub-category index.
     */
    private ViewPager viewPager = null;
    private SlidingTabLayout slideTab = null;

    //Fragment
    private FrameLayout mFragment = null;

    //News Content
    private LinearLayout newsContent = null;

    private Toolbar toolbar = null;
    private DrawerLayout drawer = null;

    //FabFrame
    private FrameLayout famFrame = null;
    /**
     * Hidden while a news item is open and shown again when returning from it; onBackPressed
     * closes it first if it is open.
     */
    private FloatingActionMenu fam = null;
    private FloatingActionButton myFav = null;
    private FloatingActionButton contact = null;
    private FloatingActionButton setting = null;
    private FloatingActionButton search = null;

    //Fragment
    private FavoriteFragment favoriteFragment = null;
    private SettingFragment settingFragment = null;
    private ContactFragment contactFragment = null;
    private SearchFragment searchFragment = null;

    //Current Page
    private PAGE page = PAGE.HOME;

    //Adapter
    private BannerAdapter bannerAdapter = null;
    /**
     * Its position is the category index 0..4, matching the five drawer groups and the indexes
     * into categories.
     */
    private HomePagerAdapter homePagerAdapter = null;

    //Receiver
    private GetNewsContentReceiver getNewsContentReceiver = null;
    /**
     * Both receivers filter on the same action, BSIReceiver.NAME_FILTER, so each one receives
     * every broadcast of that action.
     */
    private GetNewsReceiver getNewsReceiver = null;


    /******************************** VALUE ********************************/
    //News
    public boolean hasNewsId = false;
    protected ArrayList<News> newses = null;

    //Banner
    private static final int bannerScrollTime = 5000;

    /**
     * Recreated in each onResume, because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer bannerTimer = new Timer();
    private TimerTask bannerTimeTask = null;

    /**
     * Message code checked by bannerHandler; a message with any other code is ignored.
     */
    private static final int BANNER_SCROLL = 0;
    /**
     * Created in a field initializer, so it is bound to the main thread's looper; the Timer thread
     * only posts messages, and the pager is changed on the UI thread.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BANNER_SCROLL) {
                if ((banner != null)) {
                    int currentItem = banner.getCurrentItem();
                    // The index is incremented and then wrapped modulo the adapter count: with 3
                    // banners and the current item at 2, (2+1)%3 = 0 returns to the first banner;
                    // an empty adapter (size 0) fails the size > currentItem test and is left
                    // alone.
                    if (currentItem != -1) {
                        int size = banner.getAdapter().getCount();
                        if (size > currentItem) {
                            banner.setCurrentItem((++currentItem) % size);
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the Timer's background thread, so it only hands a message to the handler instead of
     * touching the banner directly.
     */
    private void bannerTimeTaskRun() {
        Message message = new Message();
        message.what = BANNER_SCROLL;

        bannerHandler.sendMessage(message);
    }

    //News To Show
    private int newsId = -1;

    //PagerState
    private int PAGER_STATE = ViewPager.SCROLL_STATE_IDLE;

    //Tag
    ArrayList<String> tags = null;

    //Youtube
    private YouTubePlayer mYouTubePlayer = null;
    /**
     * Kept in step with the player's fullscreen listener; while true, the back key leaves
     * fullscreen instead of navigating.
     */
    private boolean youtubeIsFullScreen = false;

    //Get All News By Category
    ArrayList<Integer> subCategoryIds = null;
    /**
     * Index into subCategoryIds of the request now in flight; getNewses resets it to 0 and
     * findNextNews advances it one request at a time.
     */
    int subCategoryIdPointer = -1;

    //Click Category
    int clickCategory = -1;
    /**
     * Together with clickCategory this selects the sub-category whose hasLoad flag callGetNewsApi
     * reads and getNewsSuccess sets, and the page updateNews jumps back to; -1 until the first
     * selection.
     */
    int clickPosition = -1;

    /**
     * Set once a category's sub-category has been requested from the drawer; getNewses shows the
     * loading overlay only for a category whose flag is still false.
     */
    public boolean hasCall_0 = false;
    public boolean hasCall_1 = false;
    public boolean hasCall_2 = false;
    public boolean hasCall_3 = false;
    public boolean hasCall_4 = false;


    /******************************** LIFE CYCLE ********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "NEWS" extra carries a news id to open right after launch; -1 means no such id.
        if (getIntent().hasExtra("NEWS")) {
            newsId = getIntent().getIntExtra("NEWS", -1);
        }

        setContentView(R.layout.home_page);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        findDrawer();
        initDrawer();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is attached for drawer state syncing, but the navigation click listener below
        // replaces its default click handling.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.btn_menu);
        // The toolbar tag holds the navigation mode: hamburger toggles the drawer, back acts like
        // the back key. showConent switches it to back, and onBackPressed switches it to
        // hamburger.
        toolbar.setTag(C.NAV.hamburger);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch ((C.NAV) toolbar.getTag()) {
                    case hamburger:
                        if (drawer.isDrawerOpen(Gravity.LEFT)) {
                            drawer.closeDrawer(Gravity.LEFT);
                        } else {
                            drawer.openDrawer(Gravity.LEFT);
                        }
                        break;

                    case back:
                        onBackPressed();
                        break;
                }
            }
        });

        // findViews must run first, because initial and setListeners use the views it stores.
        findViews();
        initial();
        setListeners();

        //Register Receiver For GetNewsContentApi
        getNewsContentReceiver = new GetNewsContentReceiver();
        // homePage is set before registration, so the receiver holds this activity from the moment
        // it can receive a broadcast.
        getNewsContentReceiver.homePage = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BSIReceiver.NAME_FILTER);
        registerReceiver(getNewsContentReceiver, filter);

        L.d("newsId=" + String.valueOf(newsId));

        // Only a launch id sets hasNewsId and requests that item's content; link2Content clears
        // the flag afterwards.
        if (newsId != -1) {
            hasNewsId = true;
            callGetNewsContentApi(newsId);
        }

        //Register Receiver For GetNewsApi
        getNewsReceiver = new GetNewsReceiver();
        getNewsReceiver.homePage = this;

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(BSIReceiver.NAME_FILTER);
        registerReceiver(getNewsReceiver, filter1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any previous timer and task are cancelled before new ones are made, so repeated resumes
        // never leave two timers advancing the banner.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }

        if (bannerTimeTask != null) {
            bannerTimeTask.cancel();
        }

        bannerTimer = new Timer();
        bannerTimeTask = new TimerTask() {
            @Override
            public void run() {
                bannerTimeTaskRun();
            }
        };

        // Delay 0 and period 5000 ms: the banner advances at once, then at 5 s, 10 s and so on,
        // until onPause cancels it.
        bannerTimer.schedule(bannerTimeTask, 0, bannerScrollTime);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Assumes onResume already ran, which the lifecycle guarantees, so both the timer and the
        // task are non-null here.
        bannerTimer.cancel();
        Log.i("test", "test bannerTimer.cancel()");

        bannerTimeTask.cancel();
        Log.i("test", "test bannerTimeTask.cancel()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each receiver is released in its own try, so a failure to unregister the first still
        // lets the second be released.
        try {
            //Release Receiver For GetNewsContentApi
            if (getNewsContentReceiver != null) {
                // The back reference is cleared before unregistering, so the receiver no longer
                // holds the finishing activity.
                getNewsContentReceiver.homePage = null;
                unregisterReceiver(getNewsContentReceiver);
                getNewsContentReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //Release Receiver For GetNewsApi
            if (getNewsReceiver != null) {
                getNewsReceiver.homePage = null;
                unregisterReceiver(getNewsReceiver);
                getNewsReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // First restores the hamburger icon when leaving a detail view, except on the four
        // fragment pages, whose own handling below decides the icon.
        switch ((C.NAV) toolbar.getTag()) {
            case back:
                if (page != PAGE.FavoriteFragment && page != PAGE.ContactFragment && page != PAGE.SettingFragment && page != PAGE.SearchFragment) {
                    toolbar.setNavigationIcon(R.drawable.btn_menu);
                    toolbar.setTag(C.NAV.hamburger);
                }
                break;
        }

        // Priority order: leave video fullscreen, then close the floating menu, then close the
        // drawer; only when none of these apply does the current page decide.
        if (youtubeIsFullScreen) {
            youtubeCancelFullScreen();
        } else {
            if (fam.isOpened()) {
                fam.close(true);
            } else {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // On HOME the activity handles back as usual; every other page returns to an
                    // inner view.
                    switch (page) {
                        case HOME:
                            super.onBackPressed();
                            break;

                        case CONTENT:
                            // Leaving a news item hides the detail pane and bookmark, shows the
                            // menu again and releases the YouTube player created for a video item.
                            tag.setVisibility(View.GONE);
                            newsContent.setVisibility(View.GONE);
                            page = PAGE.HOME;
                            fam.setVisibility(View.VISIBLE);

                            youtubeRelease();
                            break;

                        // If the favorites fragment shows an item, only that item is closed.
                        // Otherwise control falls through the case labels below and ends in the
                        // shared path that removes the fragment.
                        case FavoriteFragment:
                            if (favoriteFragment != null) {
                                if (favoriteFragment.newsContent.getVisibility() == View.VISIBLE) {
                                    fam.setVisibility(View.VISIBLE);
                                    favoriteFragment.newsContent.setVisibility(View.GONE);
                                    break;
                                }
                            }

                        // Same step for the search fragment: close its open item if visible, else
                        // fall through to removing the fragment.
                        case SearchFragment:
                            if (searchFragment != null) {
                                if (searchFragment.newsContent.getVisibility() == View.VISIBLE) {
                                    fam.setVisibility(View.VISIBLE);
                                    searchFragment.newsContent.setVisibility(View.GONE);
                                    break;
                                }
                            }

                        case ContactFragment:
                        case SettingFragment:
                            // Re-applies the saved text size to the detail pane, since the
                            // settings page may have changed it.
                            updateSize();

                            // removeFragment sets page to HOME; the check below then restores
                            // CONTENT when a news item was still open behind the fragment.
                            removeFragment();
                            toolbar.setNavigationIcon(R.drawable.btn_menu);
                            toolbar.setTag(C.NAV.hamburger);
                            contentFrame.setVisibility(View.VISIBLE);
                            if (newsContent.getVisibility() == View.VISIBLE) {
                                tag.setVisibility(View.VISIBLE);
                                page = PAGE.CONTENT;
                            }

                            // Restores the drawer title and highlights the row of the current
                            // pager item in the active category, both cleared when the fragment
                            // was opened.
                            switch (homePagerAdapter.getPosition()) {
                                case 0:
                                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.ZuiXinJiaoDian));
                                    ((TextView) subZuiXinJiaoDian.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                                    break;

                                case 1:
                                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.XunLianXiaoYuan));
                                    ((TextView) subXunLianXiaoYuan.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                                    break;

                                case 2:
                                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.BiaoZhunYiTi));
                                    ((TextView) subBiaoZhunYiTi.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                                    break;

                                case 3:
                                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.ChanYeZhuTi));
                                    ((TextView) subChanYeZhuTi.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                                    break;

                                case 4:
                                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.AboutBSI));
                                    ((TextView) subAboutBSI.getChildAt(viewPager.getCurrentItem()).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    }

    /******************************** FUNCTION ********************************/
    @Override
    public void findViews() {
        super.findViews();

        //ContentFrame
        contentFrame = (LinearLayout) findViewById(R.id.contentFrame);

        //CollapsingContent
        banner = (ViewPager) findViewById(R.id.banner);

        tag = (ToggleButton) findViewById(R.id.tag);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        slideTab = (SlidingTabLayout) findViewById(R.id.slideTab);

        //Fragment
        mFragment = (FrameLayout) findViewById(R.id.mFragment);

        //NewsContent
        newsContent = (LinearLayout) findViewById(R.id.newsContent);

        //FabFrame
        famFrame = (FrameLayout) findViewById(R.id.famFrame);
        fam = (FloatingActionMenu) findViewById(R.id.fam);
        myFav = (FloatingActionButton) findViewById(R.id.myFav);
        contact = (FloatingActionButton) findViewById(R.id.contact);
        setting = (FloatingActionButton) findViewById(R.id.setting);
        search = (FloatingActionButton) findViewById(R.id.search);
    }

    @Override
    public void initial() {
        super.initial();

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;

        // Keeps a 1242:443 aspect ratio based on screen width; for a width of 1080 px,
        // 1080*443/1242 = 478440/1242, which integer division gives as 385 px.
        banner.getLayoutParams().height = (width * 443) / 1242;
        bannerAdapter = new BannerAdapter(activity);
        banner.setAdapter(bannerAdapter);
        // The banner starts with the first category's banners, matching the default category
        // selected below.
        bannerAdapter.setDatas(banner, categories.get(0).Banners);
        bannerAdapter.notifyDataSetChanged();

        homePagerAdapter = new HomePagerAdapter(this);

        viewPager.setAdapter(homePagerAdapter);
        // Category position starts at 0 in the adapter, so the pager first shows the first
        // category's sub-categories.
        homePagerAdapter.setDatas(categories);
        homePagerAdapter.notifyDataSetChanged();

        //在 viewpager 设定好 adapter 之后呼叫
        slideTab.setViewPager(viewPager);

        ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.ZuiXinJiaoDian));
        ((TextView) subZuiXinJiaoDian.getChildAt(0).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));

        /******************** 第一次資料載入根據 Drawer 選取，預設載入第一個最新教點的資料 ********************/
        clickCategory = 0;
        clickPosition = 0;
        // The first sub-category of the first category is loaded at startup; clickCategory and
        // clickPosition are set first because callGetNewsApi and getNewsSuccess read them.
        callGetNewsApi(categories.get(0).SubCategories.get(0).id);
        hasCall_0 = true;

        slideTab.setBackgroundColor(Color.parseColor("#d7d7d7"));
        // The indicator and divider colors are the same for every tab position.
        slideTab.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.parseColor("#00a3ad");
            }

            @Override
            public int getDividerColor(int position) {
                return Color.parseColor("#c5c5c5");
            }
        });

        //FloatingActionMenu
        myFav.setShadowColor(getResources().getColor(android.R.color.transparent));
        contact.setShadowColor(getResources().getColor(android.R.color.transparent));
        setting.setShadowColor(getResources().getColor(android.R.color.transparent));
        search.setShadowColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void setListeners() {
        super.setListeners();

        // Each row in the first drawer group opens category 0 at its own sub-category; the loop
        // variable is copied to position so each listener keeps its own index.
        for (int i = 0; i < subZuiXinJiaoDian.getChildCount(); i++) {
            final int position = i;
            subZuiXinJiaoDian.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.setVisibility(View.GONE);
                    newsContent.setVisibility(View.GONE);

                    // Any open fragment page is removed, and any open news item is closed, before
                    // the category view is rebuilt.
                    removeFragment();

                    // Clears all drawer highlights, then marks row 0; onPageSelected recolors rows
                    // by page when the pager page changes.
                    unchooseSub();
                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.ZuiXinJiaoDian));
                    ((TextView) subZuiXinJiaoDian.getChildAt(0).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                    // Swaps the banner data to this category, then re-attaches the adapter so the
                    // pager rebuilds its pages.
                    bannerAdapter.setDatas(banner, categories.get(0).Banners);
                    bannerAdapter.notifyDataSetChanged();
                    banner.setAdapter(bannerAdapter);
                    // The adapter's category is set before the tab strip and pager are re-bound,
                    // so both read this category's sub-categories.
                    homePagerAdapter.setPosition(0);
                    homePagerAdapter.notifyDataSetChanged();

                    slideTab.setViewPager(viewPager);

                    viewPager.setAdapter(homePagerAdapter);

                    //切换到选取的分页
                    viewPager.setCurrentItem(position);

                    /******************** 教點最新的第一次切換時，要load更新 ********************/
                    clickCategory = 0;
                    // clickCategory and clickPosition are set before the request, so
                    // callGetNewsApi checks the right hasLoad flag and getNewsSuccess marks it.
                    clickPosition = position;
                    callGetNewsApi(categories.get(0).SubCategories.get(position).id);
                    hasCall_0 = true;

                    // Triggers navCancel's click listener after the selection has been applied.
                    navCancel.callOnClick();
                }
            });
        }

        // Same steps as the first loop, using category index 1, the XunLianXiaoYuan rows and
        // hasCall_1.
        for (int i = 0; i < subXunLianXiaoYuan.getChildCount(); i++) {
            final int position = i;
            subXunLianXiaoYuan.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.setVisibility(View.GONE);
                    newsContent.setVisibility(View.GONE);

                    removeFragment();

                    unchooseSub();
                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.XunLianXiaoYuan));
                    ((TextView) subXunLianXiaoYuan.getChildAt(0).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                    bannerAdapter.setDatas(banner, categories.get(1).Banners);
                    bannerAdapter.notifyDataSetChanged();
                    banner.setAdapter(bannerAdapter);
                    homePagerAdapter.setPosition(1);
                    homePagerAdapter.notifyDataSetChanged();

                    slideTab.setViewPager(viewPager);

                    viewPager.setAdapter(homePagerAdapter);

                    //切换到选取的分页
                    viewPager.setCurrentItem(position);

                    /******************** 訓練校園的第一次切換時，要load更新 ********************/
                    clickCategory = 1;
                    clickPosition = position;
                    callGetNewsApi(categories.get(1).SubCategories.get(position).id);
                    hasCall_1 = true;

                    navCancel.callOnClick();
                }
            });
        }

        // Same steps as the first loop, using category index 2, the BiaoZhunYiTi rows and
        // hasCall_2.
        for (int i = 0; i < subBiaoZhunYiTi.getChildCount(); i++) {
            final int position = i;
            subBiaoZhunYiTi.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.setVisibility(View.GONE);
                    newsContent.setVisibility(View.GONE);

                    removeFragment();

                    unchooseSub();
                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.BiaoZhunYiTi));
                    ((TextView) subBiaoZhunYiTi.getChildAt(0).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                    bannerAdapter.setDatas(banner, categories.get(2).Banners);
                    bannerAdapter.notifyDataSetChanged();
                    banner.setAdapter(bannerAdapter);
                    homePagerAdapter.setPosition(2);
                    homePagerAdapter.notifyDataSetChanged();

                    slideTab.setViewPager(viewPager);

                    viewPager.setAdapter(homePagerAdapter);

                    //切换到选取的分页
                    viewPager.setCurrentItem(position);

                    /******************** 標准义体的第一次切換時，要load更新 ********************/
                    clickCategory = 2;
                    clickPosition = position;
                    callGetNewsApi(categories.get(2).SubCategories.get(position).id);
                    hasCall_2 = true;

                    navCancel.callOnClick();
                }
            });
        }

        // Same steps as the first loop, using category index 3, the ChanYeZhuTi rows and
        // hasCall_3.
        for (int i = 0; i < subChanYeZhuTi.getChildCount(); i++) {
            final int position = i;
            subChanYeZhuTi.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.setVisibility(View.GONE);
                    newsContent.setVisibility(View.GONE);

                    removeFragment();

                    unchooseSub();
                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.ChanYeZhuTi));
                    ((TextView) subChanYeZhuTi.getChildAt(0).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                    bannerAdapter.setDatas(banner, categories.get(3).Banners);
                    bannerAdapter.notifyDataSetChanged();
                    banner.setAdapter(bannerAdapter);
                    homePagerAdapter.setPosition(3);
                    homePagerAdapter.notifyDataSetChanged();

                    slideTab.setViewPager(viewPager);

                    viewPager.setAdapter(homePagerAdapter);

                    //切换到选取的分页
                    viewPager.setCurrentItem(position);

                    /******************** 產業主题的第一次切換時，要load更新 ********************/
                    clickCategory = 3;
                    clickPosition = position;
                    callGetNewsApi(categories.get(3).SubCategories.get(position).id);
                    hasCall_3 = true;

                    navCancel.callOnClick();
                }
            });
        }

        // Same steps as the first loop, using category index 4, the AboutBSI rows and hasCall_4.
        for (int i = 0; i < subAboutBSI.getChildCount(); i++) {
            final int position = i;
            subAboutBSI.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.setVisibility(View.GONE);
                    newsContent.setVisibility(View.GONE);

                    removeFragment();

                    unchooseSub();
                    ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.AboutBSI));
                    ((TextView) subAboutBSI.getChildAt(0).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                    bannerAdapter.setDatas(banner, categories.get(4).Banners);
                    bannerAdapter.notifyDataSetChanged();
                    banner.setAdapter(bannerAdapter);
                    homePagerAdapter.setPosition(4);
                    homePagerAdapter.notifyDataSetChanged();

                    slideTab.setViewPager(viewPager);

                    viewPager.setAdapter(homePagerAdapter);

                    //切换到选取的分页
                    viewPager.setCurrentItem(position);

                    /******************** 關於BSI的第一次切換時，要load更新 ********************/
                    clickCategory = 4;
                    clickPosition = position;
                    callGetNewsApi(categories.get(4).SubCategories.get(position).id);
                    hasCall_4 = true;

                    navCancel.callOnClick();
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolors only the drawer group of the active category: the row whose index
                // equals the selected page gets drawerTxtChoose and all others drawerTxt. For
                // example, page 2 in category 1 highlights the third XunLianXiaoYuan row.
                switch (homePagerAdapter.getPosition()) {
                    case 0:
                        for (int i = 0; i < subZuiXinJiaoDian.getChildCount(); i++) {
                            if (i == position) {
                                ((TextView) subZuiXinJiaoDian.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                            } else {
                                ((TextView) subZuiXinJiaoDian.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxt));
                            }
                        }
                        break;

                    case 1:
                        for (int i = 0; i < subXunLianXiaoYuan.getChildCount(); i++) {
                            if (i == position) {
                                ((TextView) subXunLianXiaoYuan.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                            } else {
                                ((TextView) subXunLianXiaoYuan.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxt));
                            }
                        }
                        break;

                    case 2:
                        for (int i = 0; i < subBiaoZhunYiTi.getChildCount(); i++) {
                            if (i == position) {
                                ((TextView) subBiaoZhunYiTi.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                            } else {
                                ((TextView) subBiaoZhunYiTi.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxt));
                            }
                        }
                        break;

                    case 3:
                        for (int i = 0; i < subChanYeZhuTi.getChildCount(); i++) {
                            if (i == position) {
                                ((TextView) subChanYeZhuTi.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                            } else {
                                ((TextView) subChanYeZhuTi.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxt));
                            }
                        }
                        break;

                    case 4:
                        for (int i = 0; i < subAboutBSI.getChildCount(); i++) {
                            if (i == position) {
                                ((TextView) subAboutBSI.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxtChoose));
                            } else {
                                ((TextView) subAboutBSI.getChildAt(i).findViewById(R.id.subCat)).setTextColor(getResources().getColor(R.color.drawerTxt));
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The state is stored so getNewsSuccess can avoid resetting the adapter while a
                // swipe is in progress.
                PAGER_STATE = state;

                // When a swipe settles, the pager's category and page become the click selection
                // and that sub-category is requested. This also covers a result that
                // getNewsSuccess skipped while the pager was moving.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    clickCategory = homePagerAdapter.getPosition();
                    clickPosition = viewPager.getCurrentItem();
                    callGetNewsApi(categories.get(homePagerAdapter.getPosition()).SubCategories.get(viewPager.getCurrentItem()).id);
                }
            }
        });

        fam.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fam.isOpened()) {
                    fam.close(true);
                } else {
                    // The menu's frame is stretched to fill the parent before opening; video
                    // playback shrinks it to 100 dp, and pause or stop restores it.
                    famFrame.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                    fam.open(true);
                }
            }
        });

        myFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu page hides the category view and bookmark, clears drawer highlights,
                // sets page and title, then places a new fragment in mFragment, replacing whatever
                // was there.
                contentFrame.setVisibility(View.GONE);
                tag.setVisibility(View.GONE);

                unchooseSub();
                page = PAGE.FavoriteFragment;
                ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.myFav));

                favoriteFragment = new FavoriteFragment();
                getFragmentManager().beginTransaction().replace(R.id.mFragment, favoriteFragment).commit();

                fam.close(true);
            }
        });

        // Same sequence as the favorites button, for the contact page.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentFrame.setVisibility(View.GONE);
                tag.setVisibility(View.GONE);

                unchooseSub();
                page = PAGE.ContactFragment;
                ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.contact));

                contactFragment = new ContactFragment();
                getFragmentManager().beginTransaction().replace(R.id.mFragment, contactFragment).commit();

                fam.close(true);
            }
        });

        // Same sequence as the favorites button, for the settings page.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentFrame.setVisibility(View.GONE);
                tag.setVisibility(View.GONE);

                unchooseSub();
                page = PAGE.SettingFragment;
                ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.setting));

                settingFragment = new SettingFragment();
                getFragmentManager().beginTransaction().replace(R.id.mFragment, settingFragment).commit();

                fam.close(true);
            }
        });

        // Same sequence as the favorites button, for the search page.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentFrame.setVisibility(View.GONE);
                tag.setVisibility(View.GONE);

                unchooseSub();
                page = PAGE.SearchFragment;
                ((TextView) findViewById(R.id.navTitle)).setText(getString(R.string.search));

                searchFragment = new SearchFragment();
                getFragmentManager().beginTransaction().replace(R.id.mFragment, searchFragment).commit();

                fam.close(true);
            }
        });
    }

    /**
     * Acts only when page is one of the four fragment pages: it removes that fragment, drops the
     * field and sets page to HOME. On HOME or CONTENT it does nothing.
     */
    private void removeFragment() {
        //從fragment回到首頁
        switch (page) {
            case FavoriteFragment:
                getFragmentManager().beginTransaction().remove(favoriteFragment).commit();
                favoriteFragment = null;
                page = PAGE.HOME;
                break;

            case SearchFragment:
                getFragmentManager().beginTransaction().remove(searchFragment).commit();
                searchFragment = null;
                page = PAGE.HOME;
                break;

            case ContactFragment:
                getFragmentManager().beginTransaction().remove(contactFragment).commit();
                contactFragment = null;
                page = PAGE.HOME;
                break;

            case SettingFragment:
                getFragmentManager().beginTransaction().remove(settingFragment).commit();
                settingFragment = null;
                page = PAGE.HOME;
                break;
        }
    }

    public void callGetNewsContentApi(int id) {
        // Requests go out only when T.isNetworkOK(D.c) returns true; otherwise closeLoading is
        // called so an overlay opened earlier does not stay up.
        if (T.isNetworkOK(D.c)) {
            long time = System.currentTimeMillis();
            // The current time in milliseconds is passed alongside the id, given as a string.
            BSIService.queueGetNewsContentResident(time, String.valueOf(id));
        } else {
            closeLoading();
        }
    }

    /**
     * Fills the detail pane from the passed news, while the stored record n read first supplies
     * the lesson button. It also queues a content request for the same id, switches to CONTENT
     * with a back arrow and hides the floating menu.
     */
    public void showConent(final News news) {
        News n = NewsTable.getInstance().getNewsById(news.id);

        callGetNewsContentApi(news.id);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setTag(C.NAV.back);

        tag.setVisibility(View.VISIBLE);
        newsContent.setVisibility(View.VISIBLE);
        page = PAGE.CONTENT;
        fam.setVisibility(View.GONE);

        //scroll to top
        final ScrollView newsContentLayout = (ScrollView) findViewById(R.id.newsContentLayout);
        // Posted so the scroll runs after the newly shown pane has been laid out; a direct
        // scrollTo could act on the old layout.
        newsContentLayout.post(new Runnable() {
            @Override
            public void run() {
                newsContentLayout.scrollTo(0, 0);
            }
        });

        final LinearLayout typeA = (LinearLayout) newsContentLayout.findViewById(R.id.typeA);
        TextView title = (TextView) newsContentLayout.findViewById(R.id.title);
        TextView time = (TextView) newsContentLayout.findViewById(R.id.time);

        LinearLayout typeB = (LinearLayout) newsContentLayout.findViewById(R.id.typeB);
        TextView title2 = (TextView) newsContentLayout.findViewById(R.id.title2);

        AdjustableImageView img = (AdjustableImageView) newsContentLayout.findViewById(R.id.img);
        FrameLayout youtubeFrame = (FrameLayout) newsContentLayout.findViewById(R.id.youtubeFrame);
        TextView content = (TextView) newsContentLayout.findViewById(R.id.content);
        final TextView classBtn = (TextView) newsContentLayout.findViewById(R.id.classBtn);

        /**************Content**************/
        C.TEXT_SIZE size = C.TEXT_SIZE.valueOf(readStringData("appTextSize", C.TEXT_SIZE.s.toString()));
        // The previous line reads the saved "appTextSize" name (default C.TEXT_SIZE.s) and maps it
        // with Enum.valueOf, which throws IllegalArgumentException for a name that is not a
        // constant.
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.getValue());

        // A missing or empty type, or the type "none", uses the text layout A without image or
        // video; other branches handle "photo" and "video". An unrecognized type leaves
        // visibilities as the previous item set them.
        if (T.isNullOrEmpty(news.type) || news.type.equals("none")) {
            typeA.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            youtubeFrame.setVisibility(View.GONE);
            typeB.setVisibility(View.GONE);

            title.setText(news.title);
            time.setText(C.sdf_yyyy_MM_dd.format(news.createdDate.getTime()));

            content.setText(news.content);
        } else if (news.type.equals("photo")) {
            // Photo items use layout A with the image and hide the lesson button, though the
            // lessonURL check further down can show it again.
            typeA.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
            youtubeFrame.setVisibility(View.GONE);
            typeB.setVisibility(View.GONE);
            classBtn.setVisibility(View.GONE);

            title.setText(news.title);
            time.setText(C.sdf_yyyy_MM_dd.format(news.createdDate.getTime()));

            // One host literal in news.media is rewritten to another before loading; the video
            // branch applies the same rewrite, and its id extraction depends on the resulting
            // prefix.
            if (news.media.contains("203.0.113.10")) {
                news.media = news.media.replace("203.0.113.10", "203.0.113.20");
            }

            // The loading overlay opens when the image starts loading and closes on success,
            // failure or cancellation, so every started load ends with closeLoading.
            ImageLoader.getInstance().displayImage(news.media, img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    openLoading(null);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    closeLoading();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    closeLoading();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    closeLoading();
                }
            });

            // Tapping the image opens FullScreenImage with the whole news object in the "NEWS"
            // extra, which requires News to be Serializable.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("NEWS", news);
                    Intent intent = new Intent();
                    intent.setClass(activity, FullScreenImage.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            content.setText(news.content);
        } else if (news.type.equals("video")) {
            // Video items use layout B (title2), with the player frame instead of the image.
            typeA.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            youtubeFrame.setVisibility(View.VISIBLE);
            typeB.setVisibility(View.VISIBLE);
            classBtn.setVisibility(View.GONE);

            if (news.media.contains("203.0.113.10")) {
                news.media = news.media.replace("203.0.113.10", "203.0.113.20");
            }

            final String url_id = news.media.replace("http://203.0.113.20/images/", "");
            final String html = "<html><body style='margin:0;padding:0;'><iframe class=\"youtube-player\" type=\"text/html\" src=\"http://www.youtube.com/embed/" + url_id + "\" width=\"100%\" frameborder=\"0\" allowfullscreen></body></html>";

            title2.setText(news.title);
            content.setText(news.content);


            Log.i("test", "test youtube part");

            /******************** Youtube Player [ FragmentManager ] ********************/
            youtubeFrame.setVisibility(View.VISIBLE);

            // A new player fragment is created for each video item and placed in youtubeFrame
            // below, replacing the previous one.
            final YouTubePlayerFragment youtubePlayerFragment = new YouTubePlayerFragment();
            youtubePlayerFragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                    Log.i("test", "test onInitializationSuccess");

                    // The flag is the library's wasRestored value; only a fresh player is stored,
                    // cued with the id (loaded without playing) and given listeners.
                    if (!b) {
                        mYouTubePlayer = youTubePlayer;
                        youTubePlayer.cueVideo(url_id);
                        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                            @Override
                            public void onPlaying() {
                                //Called when playback starts, either due to user action or call to play().
                                Log.i("test", "test onPlaying");
                                mFragment.setVisibility(View.GONE);
                                // 100 dp is converted to pixels with the display density; at
                                // density 2.0 that gives 200 px, and the cast truncates any
                                // fraction.
                                famFrame.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                                famFrame.requestLayout();
                            }

                            @Override
                            public void onPaused() {
                                //Called when playback is paused, either due to user action or call to pause().
                                Log.i("test", "test onPaused");
                                // Pausing or stopping restores mFragment and a full-height menu
                                // frame, undoing what onPlaying changed.
                                mFragment.setVisibility(View.VISIBLE);
                                famFrame.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                                famFrame.requestLayout();
                            }

                            @Override
                            public void onStopped() {
                                //Called when playback stops for a reason other than being paused.
                                Log.i("test", "test onStopped");
                                mFragment.setVisibility(View.VISIBLE);
                                famFrame.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                                famFrame.requestLayout();
                            }

                            @Override
                            public void onBuffering(boolean b) {
                                //Called when a buffering event begins (true) and ends (false).
                                Log.i("test", "test onBuffering");
                            }

                            @Override
                            public void onSeekTo(int i) {
                                //Called when a seek operation completes.
                                Log.i("test", "test onBuffering");
                            }
                        });

                        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                            @Override
                            public void onFullscreen(boolean b) {
                                Log.i("test", "test onFullscreen[" + String.valueOf(b) + "]");

                                // Keeps youtubeIsFullScreen matched to the player, so
                                // onBackPressed can leave fullscreen first.
                                youtubeIsFullScreen = b;
                            }
                        });
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                }
            });

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.youtubeFrame, youtubePlayerFragment);
            fragmentTransaction.commit();
        }

        // Visibility is decided by the stored record n, with its lessonWord as the label, while
        // the click opens news.lessonURL through ACTION_VIEW. This check runs after the type
        // branches, so it overrides their choice for the lesson button.
        if (!T.isNullOrEmpty(n.lessonURL)) {
            classBtn.setText(n.lessonWord);
            classBtn.setVisibility(View.VISIBLE);
            classBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.lessonURL));
                    startActivity(intent);
                }
            });
        } else {
            classBtn.setVisibility(View.GONE);
        }
        /**************Tag**************/
        final String tag_num = String.valueOf(news.id);

        // Reset first, then checked if the item's id string appears in the saved list; a missing
        // list becomes an empty one so the click handler can add to it.
        tag.setChecked(false);

        tags = readStringsData("tags");
        if(tags!=null) {
            for (String str : tags) {

                if (str.equals(tag_num)) {
                    tag.setChecked(true);
                }
            }
        }
        else
            tags = new ArrayList<>();
        //每次点Tag的时候都要存data更新
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("test", "test tag onClick");
                // A ToggleButton flips its checked state before onClick runs, so isChecked already
                // reflects the user's new choice.
                if (tag.isChecked()) {
                    Log.i("test", "test tag check");

                    tags.add(tag_num);
                    saveStringsData("tags", tags);
                } else {
                    Log.i("test", "test tag cancel");

                    // ArrayList.remove(Object) removes the first equal string.
                    tags.remove(tag_num);
                    saveStringsData("tags", tags);
                    // When the list becomes empty, the "tags" key is removed entirely, so a later
                    // readStringsData returns null and the list is recreated empty.
                    if (tags.size() == 0) {
                        removeStringData("tags");
                    }
                }
            }
        });
    }

    /**
     * Routes the text str to the view in front: on CONTENT it relabels a visible lesson button and
     * shows the pane; on the favorites or search page it passes str to that fragment. On every
     * page, including HOME and the other two fragment pages, it then calls closeLoading.
     */
    public void updateContent(String str) {
        switch (page) {
            case CONTENT:
                ScrollView newsContentLayout = (ScrollView) findViewById(R.id.newsContentLayout);
                TextView classBtn = (TextView) newsContentLayout.findViewById(R.id.classBtn);
                if (classBtn.getVisibility() == View.VISIBLE) {
                    classBtn.setText(str);
                }

                newsContent.setVisibility(View.VISIBLE);
                break;

            case FavoriteFragment:
                favoriteFragment.updateContent(str);
                break;

            case SearchFragment:
                searchFragment.updateContent(str);
                break;
        }

        closeLoading();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Adds nothing beyond the superclass behaviour.
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Re-reads the saved text size and applies it to the detail pane's content text, the same way
     * showConent does.
     */
    public void updateSize() {
        ScrollView newsContentLayout = (ScrollView) findViewById(R.id.newsContentLayout);
        TextView content = (TextView) newsContentLayout.findViewById(R.id.content);

        C.TEXT_SIZE size = C.TEXT_SIZE.valueOf(readStringData("appTextSize", C.TEXT_SIZE.s.toString()));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.getValue());
    }

    private void youtubeStop() {
        if (mYouTubePlayer != null) {
            mYouTubePlayer.pause();
        }
    }

    private void youtubeRelease() {
        if (mYouTubePlayer != null) {
            // Used when leaving a news item by the back key.
            mYouTubePlayer.release();
        }
    }

    private void youtubeCancelFullScreen() {
        if (mYouTubePlayer != null) {
            mYouTubePlayer.setFullscreen(false);
        }
    }

    /******************** Pager ********************/
    private void getNewses(int categoryId) {
        // Collects the sub-category ids of categoryId and starts a chain of requests at index 0;
        // if the list is empty, nothing is requested.
        subCategoryIds = CategoryTable.getInstance().getSubCategoryIds(categoryId);
        subCategoryIdPointer = 0;
        if(subCategoryIds.size()>0) {
            // The overlay opens only if the currently clicked category has not been requested from
            // the drawer yet, as recorded in its hasCall flag.
            if((clickCategory == 0 && !hasCall_0) || (clickCategory == 1 && !hasCall_1)
                    || (clickCategory == 2 && !hasCall_2) || (clickCategory == 3 && !hasCall_3)
                    || (clickCategory == 4 && !hasCall_4)){
                openLoading(null);
            }

            callGetNewsApi(subCategoryIds.get(subCategoryIdPointer));
        }
    }

    /**
     * Advances the chain one id per call. With ids [11, 12, 13], getNewses requests 11, later
     * calls request 12 and 13, and the call that makes the pointer 3 (3 >= size 3) closes loading
     * and refreshes the pager. Requires getNewses to have set subCategoryIds first.
     */
    public void findNextNews() {
        subCategoryIdPointer++;
        if (subCategoryIdPointer >= subCategoryIds.size()) {
            closeLoading();
            updateNews();
        } else {
            callGetNewsApi(subCategoryIds.get(subCategoryIdPointer));
        }
    }

    /******************** HomePagerAdapter ********************/
    public void callGetNewsApi(int id) {
        Log.i("test","test callGetNewsApi["+String.valueOf(id)+"]");

        if (T.isNetworkOK(D.c)) {
            try {
                // The overlay is skipped for a sub-category already marked hasLoad; an exception
                // from the lookup, such as clickCategory still being -1, is printed and the
                // request is still queued.
                if(!categories.get(clickCategory).SubCategories.get(clickPosition).hasLoad)
                    openLoading(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            long time = System.currentTimeMillis();
            // As with content requests, the current time in milliseconds is passed together with
            // the id, given as a string.
            BSIService.queueGetNewsResident(time, String.valueOf(id));
        } else {
            closeLoading();
        }
    }

    public void getNewsSuccess() {
        // Marks the clicked sub-category as loaded, so later requests for it run without the
        // overlay.
        categories.get(clickCategory).SubCategories.get(clickPosition).hasLoad = true;
        closeLoading();

        // The pager is rebuilt only when idle; during a swipe, onPageScrollStateChanged reaching
        // idle requests the data again and leads back here.
        if (PAGER_STATE == ViewPager.SCROLL_STATE_IDLE) {
            updateNews();
        }
    }

    /**
     * Rebinds the tab strip and pager to the clicked category and jumps to the clicked page, so
     * the freshly loaded lists are shown.
     */
    public void updateNews() {
        homePagerAdapter.setPosition(clickCategory);
        homePagerAdapter.notifyDataSetChanged();

        // As in initial, the tab strip is bound again after the adapter's category changes, before
        // the pager's adapter is reset.
        slideTab.setViewPager(viewPager);

        viewPager.setAdapter(homePagerAdapter);

        //切换到点选的分页
        viewPager.setCurrentItem(clickPosition);
    }

    /******************** After](getNewsContentApi) ********************/
    public void link2Content() {
        // Clears the launch flag set in onCreate, so the launch item is opened only once.
        hasNewsId = false;

        // Looks up the launch id's stored news and its category by n.cat; the category title
        // becomes the toolbar title before showConent fills the pane.
        News n = NewsTable.getInstance().getNewsById(newsId);
        Category c = CategoryTable.getInstance().getCategoryById(n.cat);

        ((TextView) findViewById(R.id.navTitle)).setText(c.title);
        showConent(n);
    }

    /******************** CLASS ********************/


    private enum PAGE {
        /**
         * HOME is the category pager, CONTENT a news item in the detail pane, and the last four
         * are the floating-menu fragment pages.
         */
        HOME, CONTENT, FavoriteFragment, ContactFragment, SettingFragment, SearchFragment
    }
}
