/*
 * Shows the user's favorited news items as a list and, on tap, fills a detail panel for the chosen
 * item. onCreate reads the saved id set under the "tags" key and loads the matching News rows
 * once. onResume binds those rows to a fresh adapter and routes item taps to showConent.
 * showConent picks one of three layouts by news.type (plain text, photo or YouTube video), applies
 * the stored text size, and shows a lesson button when the database copy has a lesson URL. Every
 * read and save helper opens the one SharedPreferences file named by DATA and reassigns the shared
 * settings field on each call.
 */
package com.melnorix.bsitaiwan.Activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnorix.bsitaiwan.Adapter.HomeListItemAdapter;
import com.melnorix.bsitaiwan.Db.NewsTable;
import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FavoriteFragment extends BaseFragment {

    private FrameLayout frameLayout = null;

    private ListView list = null;
    /**
     * Container of the detail panel. Item taps and updateContent both make it visible.
     */
    public LinearLayout newsContent = null;
    private ScrollView newsContentLayout = null;
    private LinearLayout typeA = null;
    private TextView title = null;
    private TextView time = null;
    private LinearLayout typeB = null;
    private TextView title2 = null;
    private AdjustableImageView img = null;
    private FrameLayout youtubeFrame = null;
    private TextView content = null;
    private TextView classBtn = null;

    /**
     * Recreated on every onResume, so no adapter state survives a pause.
     */
    private HomeListItemAdapter adapter = null;

    /**
     * Name of the SharedPreferences file that every read and save helper below opens.
     */
    public static final String DATA = "data";

    /**
     * Favorite ids as read from a stored string set. Their order is whatever the set yields, not
     * the order they were saved in.
     */
    protected ArrayList<String> tags = null;
    /**
     * Loaded once in onCreate. The click handler indexes it by row position, so it must stay the
     * same list the adapter shows.
     */
    protected ArrayList<News> newses = null;

    /**
     * Belongs to the host activity's view tree, not this layout. Video playback events resize it.
     */
    private FrameLayout famFrame = null;

    /**
     * Set only when a player initializes without restored state. It stays null until then, which
     * the youtube helpers check for.
     */
    private YouTubePlayer mYouTubePlayer = null;
    /**
     * Mirrors the player's full-screen state as reported by its full-screen listener.
     */
    private boolean youtubeIsFullScreen = false;

    /**
     * Overwritten by each read and save helper, so it holds whichever handle was fetched last.
     */
    public SharedPreferences settings = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readStringsData returns an empty list rather than null when the key is missing, so the
        // load below always gets a list.
        this.tags = this.readStringsData("tags");
        // Favorites changed after this point are not picked up by onResume; only a new fragment
        // instance reloads them.
        this.newses = NewsTable.getInstance().getNewsesByIds(this.tags);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Searches from the container's root view to reach a view outside this fragment's layout.
        // container must be non-null here.
        famFrame = (FrameLayout) container.getRootView().findViewById(R.id.famFrame);
        // Inflated without a parent, so the root's layout params come from the view this method
        // returns to.
        frameLayout = (FrameLayout) inflater.inflate(R.layout.my_favorite, null);
        list = (ListView) frameLayout.findViewById(R.id.list);
        newsContent = (LinearLayout) frameLayout.findViewById(R.id.newsContent);
        newsContentLayout = (ScrollView) frameLayout.findViewById(R.id.newsContentLayout);
        typeA = (LinearLayout) newsContentLayout.findViewById(R.id.typeA);
        title = (TextView) newsContentLayout.findViewById(R.id.title);
        time = (TextView) newsContentLayout.findViewById(R.id.time);
        typeB = (LinearLayout) newsContentLayout.findViewById(R.id.typeB);
        title2 = (TextView) newsContentLayout.findViewById(R.id.title2);
        img = (AdjustableImageView) newsContentLayout.findViewById(R.id.img);
        youtubeFrame = (FrameLayout) newsContentLayout.findViewById(R.id.youtubeFrame);
        // The video branch of showConent replaces the fragment in R.id.youtubeFrame2, so this id
        // change must happen before any video item is shown.
        youtubeFrame.setId(R.id.youtubeFrame2);
        content = (TextView) newsContentLayout.findViewById(R.id.content);
        classBtn = (TextView) newsContentLayout.findViewById(R.id.classBtn);
        return frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Switches the toolbar to a back icon and tags it with C.NAV.back each time the screen
        // resumes.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setTag(C.NAV.back);

        // Rebuilding the adapter and re-setting its data keeps the rows in step with newses after
        // every resume.
        adapter = new HomeListItemAdapter(getActivity());
        this.list.setAdapter(adapter);
        this.adapter.setDatas(this.newses);
        this.adapter.notifyDataSetChanged();

        // Row positions match newses because the adapter was given the same list. For example,
        // tapping the third row shows newses.get(2).
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The panel is shown first, then showConent fills it for the tapped item.
                newsContent.setVisibility(View.VISIBLE);
                showConent(newses.get(pos));
            }
        });
    }

    /**
     * Fills the detail panel for one item. It re-reads the row from NewsTable for the lesson
     * fields and asks the host activity to fetch the content, so the host must be a HomePage. It
     * then lays out header, image or video by news.type and decides the lesson button last.
     */
    public void showConent(final News news){
        News newsDb = NewsTable.getInstance().getNewsById(news.id);

        ((HomePage)getActivity()).callGetNewsContentApi(news.id);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setTag(C.NAV.back);
        // The floating action menu is hidden while an item's detail is on screen.
        FloatingActionMenu fam = (FloatingActionMenu) getActivity().findViewById(R.id.fam);
        fam.setVisibility(View.GONE);
        // Posting the scroll runs it after the pending layout pass, so the panel starts at the top
        // instead of keeping the previous item's scroll offset.
        newsContentLayout.post(new Runnable() {
            public void run() {
                newsContentLayout.scrollTo(0, 0);
            }
        });

        // The stored value must be the name of a C.TEXT_SIZE constant; valueOf throws
        // IllegalArgumentException for any other string. The default is the name of s.
        C.TEXT_SIZE textSize = C.TEXT_SIZE.valueOf(this.readStringData("appTextSize", C.TEXT_SIZE.s.toString()));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.getValue());

        // The null-or-empty check runs first, so a null type never reaches equals. Both that case
        // and "none" get the text-only header.
        if(T.isNullOrEmpty(news.type) ||  news.type.equals("none")){
            this.typeA.setVisibility(View.VISIBLE);
            this.img.setVisibility(View.GONE);
            this.youtubeFrame.setVisibility(View.GONE);
            this.typeB.setVisibility(View.GONE);
            this.title.setText(news.title);
            this.time.setText(C.sdf_yyyy_MM_dd.format(news.createdDate.getTime()));
            this.content.setText(news.content);
        } else {
            // Photo items use the type A header with the image shown below it.
            if (news.type.equals("photo")) {
                this.typeA.setVisibility(View.VISIBLE);
                this.img.setVisibility(View.VISIBLE);
                this.youtubeFrame.setVisibility(View.GONE);
                this.typeB.setVisibility(View.GONE);

                this.classBtn.setVisibility(View.GONE);

                this.title.setText(news.title);
                this.time.setText(C.sdf_yyyy_MM_dd.format(news.createdDate.getTime()));
                // Point media links at the current image server
                if(news.media.contains("203.0.113.10")){
                    // The passed News object itself is changed, so the image click below
                    // serializes the rewritten URL to the full-screen screen.
                    news.media = news.media.replace("203.0.113.10", "203.0.113.20");
                }

                Log.i(getClass().getSimpleName(), "test news.media[" + news.media + "]");

                // The loading overlay opens when the image starts loading and is closed in each of
                // the failed, complete and cancelled callbacks, so it does not stay open.
                ImageLoader.getInstance().displayImage(news.media, this.img, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        Log.i(getClass().getSimpleName(), "test onLoadingStarted");
                        openLoading(null);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        Log.i(getClass().getSimpleName(), "test onLoadingFailed");
                        closeLoading();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        closeLoading();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        Log.i(getClass().getSimpleName(), "test onLoadingCancelled");
                        closeLoading();
                    }
                });

                // The "NEWS" extra key must match the one FullScreenImage reads.
                this.img.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Bundle b = new Bundle();
                        b.putSerializable("NEWS", news);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), FullScreenImage.class);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
                this.content.setText(news.content);
            } else if (news.type.equals("video")) {
                this.typeA.setVisibility(View.GONE);
                this.img.setVisibility(View.GONE);
                this.youtubeFrame.setVisibility(View.VISIBLE);
                this.typeB.setVisibility(View.VISIBLE);

                this.classBtn.setVisibility(View.GONE);

                if(news.media.contains("203.0.113.10")){
                    news.media = news.media.replace("203.0.113.10", "203.0.113.20");
                }

                // Removing the image-folder prefix leaves the trailing video id. For example, a
                // media URL ending in /images/abc123 gives abc123; a URL with any other prefix
                // passes through unchanged.
                final String url_id = news.media.replace("http://203.0.113.20/images/", "");
                String urlFrame = "<html><body style='margin:0;padding:0;'><iframe"
                        + " class=\"youtube-player\" type=\"text/html\""
                        + " src=\"http://www.youtube.com/embed/"
                        + url_id + "\" " + "width=\"100%\" frameborder=\"0\""
                        + "></body></html>";

                this.title2.setText(news.title);
                this.content.setText(news.content);

                Log.i("test", "test youtube part");
                youtubeFrame.setVisibility(View.VISIBLE);

                // Each video item gets a new player fragment, which replaces the one already in
                // youtubeFrame2.
                YouTubePlayerFragment player = new YouTubePlayerFragment();
                player.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                        Log.i("test", "test onInitializationSuccess");
                        // The boolean is the player's wasRestored flag. The video is cued and
                        // listeners are attached only for a freshly created player.
                        if (!b) {
                            mYouTubePlayer = youTubePlayer;
                            mYouTubePlayer.cueVideo(url_id);
                            mYouTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                                @Override
                                public void onPlaying() {
                                    // While playing, famFrame shrinks to 100 dp, converted with
                                    // the screen density (for example, 200 px at density 2.0).
                                    // Pause and stop restore it to MATCH_PARENT.
                                    famFrame.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                                    famFrame.requestLayout();
                                }

                                @Override
                                public void onPaused() {
                                    famFrame.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    famFrame.requestLayout();
                                }

                                @Override
                                public void onStopped() {
                                    famFrame.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    famFrame.requestLayout();
                                }

                                @Override
                                public void onBuffering(boolean b) {

                                }

                                @Override
                                public void onSeekTo(int i) {

                                }
                            });

                            mYouTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                @Override
                                public void onFullscreen(boolean b) {
                                    Log.i("test", "test onFullscreen[" + String.valueOf(b) + "]");
                                    youtubeIsFullScreen = b;
                                }
                            });
                        }
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                    }
                });
                // commit is asynchronous, so the player is attached to the frame after this method
                // returns.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.youtubeFrame2, player);
                transaction.commit();
            }
        }


        // The lesson button's visibility and text come from the database copy of the item. This
        // check runs after every branch and overrides the GONE set in the photo and video
        // branches.
        if(!T.isNullOrEmpty(newsDb.lessonURL)) {
            this.classBtn.setText(newsDb.lessonWord);
            this.classBtn.setVisibility(View.VISIBLE);
            this.classBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.lessonURL));
                    startActivity(intent);
                }
            });
        } else {
            this.classBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the lesson button's text only when that button is showing, then makes the panel
     * visible.
     */
    public void updateContent(String text){
        if(this.classBtn.getVisibility() == View.VISIBLE){
            this.classBtn.setText(text);
        }
        this.newsContent.setVisibility(View.VISIBLE);
    }

    /**
     * Each youtube helper does nothing until a player has been initialized.
     */
    private void youtubeStop() {
        if (mYouTubePlayer != null)
            mYouTubePlayer.pause();
    }

    private void youtubeRelease() {
        if (mYouTubePlayer != null)
            mYouTubePlayer.release();
    }

    private void youtubeCancelFullScreen() {
        if (mYouTubePlayer != null)
            mYouTubePlayer.setFullscreen(false);
    }

    /**
     * Returns null when the key is missing. Any exception is printed and swallowed, which also
     * gives null.
     */
    public String readStringData(String key) {
        String data = null;
        try {
            settings = D.c.getSharedPreferences(DATA,
                    Context.MODE_PRIVATE);
            data = settings.getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns valueDefault when the key is missing or the read throws.
     */
    public String readStringData(String key, String valueDefault) {
        String data = valueDefault;
        try {
            settings = D.c.getSharedPreferences(DATA,
                    Context.MODE_PRIVATE);
            data = settings.getString(key, valueDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Always returns a new list, which is empty when the key is missing, the set is empty or the
     * read throws.
     */
    public ArrayList<String> readStringsData(String key) {
        ArrayList<String> data = new ArrayList<String>();
        try {
            settings = D.c.getSharedPreferences(DATA,
                    Context.MODE_PRIVATE);
            Set<String> set = settings.getStringSet(key, null);
            if (set != null && set.size() > 0) {
                for (String str : set) {
                    data.add(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns -1 when the key is missing, so a stored -1 cannot be told apart from no value.
     */
    public int readIntData(String key) {
        int data = -1;
        try {
            settings = D.c.getSharedPreferences(DATA,
                    Context.MODE_PRIVATE);
            data = settings.getInt(key, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns valueDefault when the key is missing or the read throws.
     */
    public int readIntData(String key, int valueDefault) {
        int data = valueDefault;
        try {
            settings = D.c.getSharedPreferences(DATA,
                    Context.MODE_PRIVATE);
            data = settings.getInt(key, valueDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns false when the key is missing or the read throws.
     */
    public boolean readBooleanData(String key) {
        boolean data = false;
        try {
            settings = D.c.getSharedPreferences(DATA,
                    Context.MODE_PRIVATE);
            data = settings.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public boolean readBooleanData(String key, boolean valueDefault) {
        boolean data = valueDefault;
        try {
            settings = D.c.getSharedPreferences(DATA,
                    Context.MODE_PRIVATE);
            data = settings.getBoolean(key, valueDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * commit writes to disk before returning, and its success result is ignored. The same holds
     * for the save and remove helpers below.
     */
    public void saveStringData(String key, String value) {
        settings = D.c.getSharedPreferences(DATA,
                Context.MODE_PRIVATE);
        settings.edit().putString(key, value).commit();
    }

    /**
     * Copying into a set drops duplicates and order; for example, ["a","b","a"] is stored as {a,
     * b}. A null list writes nothing and leaves any existing value in place.
     */
    public void saveStringsData(String key, ArrayList<String> values) {
        Set<String> set = new HashSet<String>();
        if (values != null) {
            for (String str : values) {
                set.add(str);
            }
            settings = D.c.getSharedPreferences(DATA,
                    Context.MODE_PRIVATE);
            settings.edit().putStringSet(key, set).commit();
        }
    }

    public void saveIntData(String key, int value) {
        settings = D.c.getSharedPreferences(DATA,
                Context.MODE_PRIVATE);
        settings.edit().putInt(key, value).commit();
    }

    public void saveBooleanData(String key, boolean value) {
        settings = D.c.getSharedPreferences(DATA,
                Context.MODE_PRIVATE);
        settings.edit().putBoolean(key, value).commit();
    }

    /**
     * Deletes the key whatever its stored type.
     */
    public void removeStringData(String key) {
        settings = D.c.getSharedPreferences(DATA,
                Context.MODE_PRIVATE);
        settings.edit().remove(key).commit();
    }
}
