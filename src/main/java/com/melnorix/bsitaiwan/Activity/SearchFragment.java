/*
 * Runs a keyword search over news and shows a chosen result in a detail pane inside the same
 * fragment. Pressing the search icon or the keyboard's Done action queues a search through
 * BSIService, and results arrive through searchSuccess, which rebuilds the list adapter. Tapping a
 * row reveals newsContent and calls showConent, which picks a text, photo or video layout from the
 * news type and asks HomePage for the full content; later text goes to updateContent. The
 * SearchReceiver registered in onCreate holds a back-reference to this fragment, so onDestroy
 * clears it before unregistering. SharedPreferences helpers read and write the "data" file,
 * including the body text size.
 */
package com.melnorix.bsitaiwan.Activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;
import com.melnorix.bsitaiwan.Receiver.SearchReceiver;
import com.melnorix.bsitaiwan.Service.BSIService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Search Page Fragment - keyword search and news detail
 */
public class SearchFragment extends BaseFragment {
		
	/**
	 * Root inflated from R.layout.search and returned as this fragment's view.
	 */
	private FrameLayout frameLayout = null;

	private EditText keyword = null;
	private ImageView search = null;
	private ListView list = null;
	/**
	 * Detail pane container; a row tap and updateContent both make it visible.
	 */
	public LinearLayout newsContent = null;
	private ScrollView newsContentLayout = null;

	/**
	 * Text layout used for plain and photo news: the title, the date and, for photos, the image.
	 */
	private LinearLayout typeA = null;
	private TextView title = null;
	private TextView time = null;

	/**
	 * Layout used only for video news; it carries title2 instead of the typeA title and date.
	 */
	private LinearLayout typeB = null;
	private TextView title2 = null;
	private AdjustableImageView img = null;
	private FrameLayout youtubeFrame = null;
	private TextView content = null;
	private TextView classBtn = null;


	/**
	 * Current search results; a row tap reads this field at click time, so a row's position must
	 * index the list the adapter was given.
	 */
	private ArrayList<News> newses = null;
	private HomeListItemAdapter adapter = null;


	/**
	 * Created and registered in onCreate, unregistered and nulled in onDestroy.
	 */
	private SearchReceiver searchReceiver = null;

	/**
	 * Taken from the activity's root view, not from this layout; its height shrinks while a video
	 * plays.
	 */
	private FrameLayout famFrame = null;

	/**
	 * Set only on a first, non-restored player initialization, so it stays null until a video item
	 * is shown; every helper that uses it checks for null.
	 */
	private YouTubePlayer mYouTubePlayer = null;
	private boolean youtubeIsFullScreen = false;

	/**
	 * The receiver is registered here rather than in onCreateView, so it lives for the whole
	 * fragment instance and pairs with the unregister in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchReceiver = new SearchReceiver();
		searchReceiver.searchFragment = this;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BSIReceiver.NAME_FILTER);
		getActivity().registerReceiver(searchReceiver, intentFilter);
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// famFrame sits outside this fragment's layout, so it is found from the container's root
		// view.
		famFrame = (FrameLayout)container.getRootView().findViewById(R.id.famFrame);

		frameLayout = (FrameLayout) inflater.inflate(R.layout.search, null);

		keyword = (EditText) frameLayout.findViewById(R.id.keyword);
		search = (ImageView) frameLayout.findViewById(R.id.searchBtn);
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
		// The frame gets id youtubeFrame2, which is the id that the FragmentTransaction.replace in
		// showConent targets.
		youtubeFrame.setId(R.id.youtubeFrame2);

		content = (TextView) newsContentLayout.findViewById(R.id.content);
		classBtn = (TextView) newsContentLayout.findViewById(R.id.classBtn);

		// Done reuses the search icon's click handler, so both paths get the same empty-keyword
		// check and keyboard hiding; returning true consumes the action.
		keyword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					search.callOnClick();
					return true;
				}
				return false;
			}
		});

		return frameLayout;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering a receiver that is not registered throws, so errors here are printed
		// rather than propagated.
		try {
			if (searchReceiver != null) {
				searchReceiver.searchFragment = null;
				getActivity().unregisterReceiver(searchReceiver);
				searchReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume resets the toolbar to the back icon and tags it C.NAV.back.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.btn_back);
		toolbar.setTag(C.NAV.back);

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty field does nothing: no search is queued and the keyboard stays open.
				if (keyword.length() > 0) {
					callSearchApi(keyword.getText().toString());

					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(keyword.getWindowToken(),0);
				}
			}
		});
		
	}


	
	/**
	 * Queues a search with the current time in milliseconds as the first argument, but only when
	 * T.isNetworkOK(D.c) is true; otherwise it returns without queuing anything.
	 */
	public void callSearchApi(String key) {
		if (T.isNetworkOK(D.c)) {
			BSIService.queueSearchResident(System.currentTimeMillis(), key);
		}
	}
	
	/**
	 * Stores the results before updateUI runs, so the item listener indexes into the new list.
	 */
	public void searchSuccess(ArrayList<News> newses) {
		
		this.newses = newses;
		this.updateUI();
	}
	
	public void updateUI() {

		// A new adapter is built on every call, so the previous results are replaced rather than
		// merged.
		adapter = new HomeListItemAdapter(getActivity()); 

		list.setAdapter(adapter);

		adapter.setDatas(newses);
		adapter.notifyDataSetChanged();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				newsContent.setVisibility(View.VISIBLE);
				showConent(newses.get(position));
			}
	    });
		
	}

	/**
	 * The layout fields come from the passed news, while n (the stored copy from NewsTable, or
	 * news itself when nothing is stored) is used only for the lesson button. The cast requires
	 * the host activity to be HomePage.
	 */
	public void showConent(final News news) {

		News n = NewsTable.getInstance().getNewsById(news.id);
		if (n == null) n = news; // a result that no list has stored yet

		((HomePage)getActivity()).callGetNewsContentApi(news.id);


		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.btn_back);
		toolbar.setTag(C.NAV.back);

		FloatingActionMenu fam = (FloatingActionMenu)getActivity().findViewById(R.id.fam);
		// The floating action menu is hidden while the detail view is shown.
		fam.setVisibility(View.GONE);

		// The scroll to the top is posted so that it runs after the layout pass for the new
		// content; scrolling right away would act on the old content height.
		newsContentLayout.post(new Runnable() {
			@Override
			public void run() {
				newsContentLayout.scrollTo(0, 0);
			}
		});
		
		// The size is stored as an enum constant name under "appTextSize", with s as the default,
		// and valueOf throws if the stored string names no constant. For example, "s" gives
		// C.TEXT_SIZE.s, whose getValue() becomes the sp size.
		C.TEXT_SIZE textSize = C.TEXT_SIZE.valueOf(readStringData("appTextSize", C.TEXT_SIZE.s.toString()));
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.getValue());

		// A null, empty or "none" type selects the text-only layout. classBtn is not touched here
		// because the lesson block at the end sets it for all three types.
		if (T.isNullOrEmpty(news.type) || news.type.equals("none")) {
			typeA.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			youtubeFrame.setVisibility(View.GONE);
			typeB.setVisibility(View.GONE);

			title.setText(news.title);
			time.setText(C.sdf_yyyy_MM_dd.format(news.createdDate.getTime()));
			content.setText(news.content);

		} else if (news.type.equals("photo")) {
			typeA.setVisibility(View.VISIBLE);
			img.setVisibility(View.VISIBLE);
			youtubeFrame.setVisibility(View.GONE);
			typeB.setVisibility(View.GONE);
			classBtn.setVisibility(View.GONE);

			title.setText(news.title);
			time.setText(C.sdf_yyyy_MM_dd.format(news.createdDate.getTime()));

			// One host in the media URL is replaced by another before loading. The change is
			// written back into news.media, so the News passed to FullScreenImage carries the
			// rewritten URL.
			if (news.media.contains("203.0.113.10")) news.media = news.media.replace("203.0.113.10", "203.0.113.20");

			// The loading overlay opens on start and closes on each terminal callback (failure,
			// completion or cancel), so it cannot stay up after a load ends.
			ImageLoader.getInstance().displayImage(news.media, img, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					openLoading(null);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					closeLoading();
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					closeLoading();
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					closeLoading();
				}
			});

			// The full-screen screen receives the whole News, serialized under the key "NEWS".
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("NEWS", news);

					Intent intent = new Intent();
					intent.setClass(getActivity(), FullScreenImage.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			content.setText(news.content);


		} else if (news.type.equals("video")) {
			typeA.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			youtubeFrame.setVisibility(View.VISIBLE);
			typeB.setVisibility(View.VISIBLE);
			classBtn.setVisibility(View.GONE);

			if (news.media.contains("203.0.113.10")) news.media = news.media.replace("203.0.113.10", "203.0.113.20");
			// After the host rewrite, the fixed images prefix is stripped and the remainder is
			// cued as the video id; for example, ".../images/abc123" gives "abc123". If the prefix
			// is absent, replace changes nothing and the whole URL is cued.
			final String url_id = news.media.replace("http://203.0.113.20/images/", "");

			// Create a String that has the HTML of a simple HTML5 YouTube Player.
			String ytPlayerWebSource = "<html>" +
					"<body style='margin:0;padding:0;'>" +
					"<iframe class=\"youtube-player\" type=\"text/html\" " +
					"src=\"http://www.youtube.com/embed/" + url_id +
					"\" width=\"100%\" frameborder=\"0\">" +
					"</body>" +
					"</html>";

			title2.setText(news.title);
			content.setText(news.content);

			Log.i("test", "test youtube part");

			youtubeFrame.setVisibility(View.VISIBLE);



			// Initializing Youtube Fragment
			YouTubePlayerFragment youTubePlayerFragment = new YouTubePlayerFragment();
			// Initializing with the DEVELOPER KEY and a new listener
			youTubePlayerFragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {

				@Override
				public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

					Log.i("test", "test onInitializationSuccess");

					// When the player was restored, it is neither re-cued nor stored in
					// mYouTubePlayer, and no listeners are attached.
					if (!wasRestored) {
						mYouTubePlayer = youTubePlayer;

						youTubePlayer.cueVideo(url_id);

						youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
							@Override
							public void onPlaying() {
								ViewGroup.LayoutParams params = famFrame.getLayoutParams();
								// While playing, famFrame shrinks to 100dp converted by screen
								// density; for example, at density 2.0 this is 200px. Pause and
								// stop restore MATCH_PARENT.
								params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
								famFrame.setLayoutParams(params);
							}

							@Override
							public void onPaused() {
								ViewGroup.LayoutParams params = famFrame.getLayoutParams();
								params.height = ViewGroup.LayoutParams.MATCH_PARENT;
								famFrame.setLayoutParams(params);
							}

							@Override
							public void onStopped() {
								ViewGroup.LayoutParams params = famFrame.getLayoutParams();
								params.height = ViewGroup.LayoutParams.MATCH_PARENT;
								famFrame.setLayoutParams(params);
							}

							@Override
							public void onBuffering(boolean isBuffering) {

							}

							@Override
							public void onSeekTo(int position) {

							}
						});

						youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
							@Override
							public void onFullscreen(boolean b) {
								Log.i("test", "test onFullscreen[" + String.valueOf(b) + "]");
								// The listener records the player's fullscreen state in
								// youtubeIsFullScreen.
								youtubeIsFullScreen = b;
							}
						});


					}
				}

				// On failure nothing is logged or shown, and the frame stays empty.
				@Override
				public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

				}
			});

			// commit() only schedules the replace; the player fragment attaches after this method
			// returns.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.youtubeFrame2, youTubePlayerFragment);
			transaction.commit();

		}
		

		// This block runs for every type and overrides the GONE set above: when the lesson URL is
		// non-empty, the button shows lessonWord, and a tap opens the URL with ACTION_VIEW.
		if (!T.isNullOrEmpty(n.lessonURL)) {
			classBtn.setText(n.lessonWord);
			classBtn.setVisibility(View.VISIBLE);
			final String lessonURL = n.lessonURL;
			classBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lessonURL));
					startActivity(intent);
				}
			});

		} else {
			classBtn.setVisibility(View.GONE);
		}


	}

	/**
	 * New text replaces the button label only while the button is visible, so text for an item
	 * without a lesson link is dropped. The detail pane is shown either way.
	 */
	public void updateContent(String text) {
		if (classBtn.getVisibility() == View.VISIBLE) {
			classBtn.setText(text);
		}
		newsContent.setVisibility(View.VISIBLE);
	}

	public void searchFail() {

	}

	/**
	 * These three helpers pause the player, release it or leave fullscreen, and each does nothing
	 * before a player exists.
	 */
	private void youtubeStop() {
		if (mYouTubePlayer != null) mYouTubePlayer.pause();
	}

	private void youtubeRelease() {
		if (mYouTubePlayer != null) mYouTubePlayer.release();
	}

	private void youtubeCancelFullScreen() {
		if (mYouTubePlayer != null) mYouTubePlayer.setFullscreen(false);
	}


	/**
	 * Reassigned on every helper call, so the field holds the preferences object from the last
	 * call.
	 */
	public SharedPreferences settings = null;
	/**
	 * SettingFragment uses the same file name, and it writes the "appTextSize" value that
	 * showConent reads.
	 */
	public static final String DATA = "data";

	/**
	 * Returns null both when the key is missing and when reading fails.
	 */
	public String readStringData(String key) {
		try {
			settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			return settings.getString(key, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String readStringData(String key, String defValue) {
		try {
			settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			return settings.getString(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	/**
	 * Copies the stored set into a new list in the set's iteration order; the list is empty when
	 * the key is missing or reading fails.
	 */
	public ArrayList<String> readStringsData(String key) {
		ArrayList<String> result = new ArrayList<String>();

		try {
			settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			Set<String> set = settings.getStringSet(key, null);

			if (set != null && set.size() > 0) {
				Iterator<String> iterator = set.iterator();
				while(iterator.hasNext()) {
					String temp = iterator.next();
					result.add(temp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Returns -1 for a missing key and on failure, so a stored -1 cannot be told apart from
	 * either.
	 */
	public int readIntData(String key) {
		try {
			settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			return settings.getInt(key, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int readIntData(String key, int defValue) {
		try {
			settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			return settings.getInt(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public boolean readBooleanData(String key) {
		try {
			settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			return settings.getBoolean(key, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean readBooleanData(String key, boolean defValue) {
		try {
			settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			return settings.getBoolean(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}

	/**
	 * Each save uses commit(), which writes synchronously on the calling thread. Unlike the reads,
	 * the saves have no try/catch, so exceptions propagate.
	 */
	public void saveStringData(String key, String val) {
		settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
		settings.edit().putString(key, val).commit();
	}

	/**
	 * Null data returns early and leaves the stored value untouched. Duplicates collapse in the
	 * set; for example, ["a","a","b"] stores {a,b}.
	 */
	public void saveStringsData(String key, ArrayList<String> data) {
		Set<String> set = new HashSet<String>();

		if (data != null) {
			for (String temp : data) {
				set.add(temp);
			}
		} else {
			return;
		}


		settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
		settings.edit().putStringSet(key, set).commit();

	}

	public void saveIntData(String key, int val) {
		settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
		settings.edit().putInt(key, val).commit();
	}

	public void saveBooleanData(String key, boolean val) {
		settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
		settings.edit().putBoolean(key, val).commit();
	}

	/**
	 * Removes whatever value type is stored under the key.
	 */
	public void removeStringData(String key) {
		settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
		settings.edit().remove(key).commit();
	}

}
