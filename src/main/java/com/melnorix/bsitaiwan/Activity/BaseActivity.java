/*
 * Provides the shared base for the app's activities: lifecycle logging, push registration at
 * startup, the navigation drawer's category sections, a transparent loading dialog, image-loader
 * setup and typed access to one private preferences file. Subclasses are expected to call
 * findDrawer before initDrawer or unchooseSub, since those methods use the view fields that
 * findDrawer fills without checking them for null. The loading dialog is opened and closed only
 * through Runnables posted to the field handler, so both run in the order they were called. Every
 * preference helper reopens the file named by DATA and stores it in settings.
 */
package com.melnorix.bsitaiwan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnorix.bsitaiwan.Db.CategoryTable;
import com.melnorix.bsitaiwan.Db.NewsTable;
import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.melnorix.bsitaiwan.Entity.Category;
import com.melnorix.bsitaiwan.Entity.SubCategory;
import com.melnorix.bsitaiwan.GCMessaging;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.R;
import com.melnorix.bsitaiwan.Service.BSIService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Name of the private SharedPreferences file that every read, save and remove helper below
	 * uses.
	 */
	public static final String DATA = "data";

	/**
	 * getClass() returns the runtime subclass, so the lifecycle log lines carry the concrete
	 * activity's name.
	 */
	String name = getClass().getSimpleName();
	public Activity activity = null;
	public ProgressDialog loading = null;
	public Timer timer = null;
	/**
	 * Created during construction, so it is bound to the Looper of the thread that builds the
	 * activity; openLoading and closeLoading post their dialog work to it.
	 */
	public Handler handler = new Handler();
	public AlertDialog.Builder networkDialog = null;

	protected ScrollView drawerScroll = null;
	protected ImageView navCancel = null;
	protected TableRow ZuiXinJiaoDian = null;
	protected TableRow XunLianXiaoYuan = null;
	protected TableRow BiaoZhunYiTi = null;
	protected TableRow ChanYeZhuTi = null;
	protected TableRow AboutBSI = null;
	protected LinearLayout subZuiXinJiaoDian = null;
	protected LinearLayout subXunLianXiaoYuan = null;
	protected LinearLayout subBiaoZhunYiTi = null;
	protected LinearLayout subChanYeZhuTi = null;
	protected LinearLayout subAboutBSI = null;
	protected ArrayList<Category> categories = null;

	public SharedPreferences settings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A LayoutInflater accepts only one factory, so this has to run before super.onCreate,
		// which may try to install its own.
		getLayoutInflater().setFactory(this);
		super.onCreate(savedInstanceState);
		activity = this;
		try {
			L.d(name + " onCreate");
			// Stores the application context in D.c before the GCMessaging calls and
			// callPostReqIdApi below read it.
			D.c = getApplicationContext();
			loading = new ProgressDialog(this);

			// Hardware acceleration is requested only when the API level is 17 or higher.
			if (Build.VERSION.SDK_INT > 16) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}

			StatusProperty.getInstance().checkTableExists();

			// Check notification reqId exists
			String reqId = GCMessaging.getRegistrationId(D.c);

			Log.d(name, "reqId=" + reqId);

			// Without a stored registration id the app registers anew; otherwise the existing id
			// is sent to the server again on each onCreate.
			if (T.isNullOrEmpty(reqId)) {
				GCMessaging.register(D.c);
			} else {
				callPostReqIdApi(reqId);
			}

		} catch (Throwable e) {
			L.e(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			L.d(name + " onStart");
		} catch (Throwable e) {
			L.e(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			L.d(name + " onResume");
		} catch (Throwable e) {
			L.e(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			L.d(name + " onPause");
		} catch (Throwable e) {
			L.e(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			L.d(name + " onDestroy");
		} catch (Throwable e) {
			L.e(e);
		}
	}

	/**
	 * Looks every drawer view up inside R.id.drawer_layout; the layout must contain all of these
	 * ids, or the later casts and calls fail.
	 */
	public void findDrawer(){
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerScroll = (ScrollView) drawer.findViewById(R.id.drawerScroll);
		navCancel = (ImageView) drawer.findViewById(R.id.navCancel);
		ZuiXinJiaoDian = (TableRow) drawer.findViewById(R.id.ZuiXinJiaoDian);
		XunLianXiaoYuan = (TableRow) drawer.findViewById(R.id.XunLianXiaoYuan);
		BiaoZhunYiTi = (TableRow) drawer.findViewById(R.id.BiaoZhunYiTi);
		ChanYeZhuTi = (TableRow) drawer.findViewById(R.id.ChanYeZhuTi);
		AboutBSI = (TableRow) drawer.findViewById(R.id.AboutBSI);
		subZuiXinJiaoDian = (LinearLayout) drawer.findViewById(R.id.subZuiXinJiaoDian);
		subXunLianXiaoYuan = (LinearLayout) drawer.findViewById(R.id.subXunLianXiaoYuan);
		subBiaoZhunYiTi = (LinearLayout) drawer.findViewById(R.id.subBiaoZhunYiTi);
		subChanYeZhuTi = (LinearLayout) drawer.findViewById(R.id.subChanYeZhuTi);
		subAboutBSI = (LinearLayout) drawer.findViewById(R.id.subAboutBSI);
	}

	/**
	 * Rebuilds the five drawer sections from the category table and wires their expand and
	 * collapse toggles; requires findDrawer to have run first.
	 */
	public void initDrawer(){
		// The containers are emptied first, so calling this again replaces the rows rather than
		// adding duplicates.
		subZuiXinJiaoDian.removeAllViews();
		subXunLianXiaoYuan.removeAllViews();
		subBiaoZhunYiTi.removeAllViews();
		subChanYeZhuTi.removeAllViews();
		subAboutBSI.removeAllViews();

		categories = CategoryTable.getInstance().getCategories();
		if (categories != null && categories.size() > 0) {
			for (Category category : categories) {
				// Categories are matched to sections by comparing their title with the string
				// resources, so a title that equals none of the five is skipped.
				if (category.title.equals(getString(R.string.ZuiXinJiaoDian))) {
					if (category.SubCategories != null && category.SubCategories.size() > 0) {
						for (SubCategory subCategory : category.SubCategories) {
							// Rows are built with a null listener, so these subcategory rows do
							// nothing when tapped.
							subZuiXinJiaoDian.addView(addSubCat(subCategory.title, null));
						}
					}

				} else if (category.title.equals(getString(R.string.XunLianXiaoYuan))) {
					if (category.SubCategories != null && category.SubCategories.size() > 0) {
						for (SubCategory subCategory : category.SubCategories) {
							subXunLianXiaoYuan.addView(addSubCat(subCategory.title, null));
						}
					}

				} else if (category.title.equals(getString(R.string.BiaoZhunYiTi))) {
					if (category.SubCategories != null && category.SubCategories.size() > 0) {
						for (SubCategory subCategory : category.SubCategories) {
							subBiaoZhunYiTi.addView(addSubCat(subCategory.title, null));
						}
					}

				} else if (category.title.equals(getString(R.string.ChanYeZhuTi))) {
					if (category.SubCategories != null && category.SubCategories.size() > 0) {
						for (SubCategory subCategory : category.SubCategories) {
							subChanYeZhuTi.addView(addSubCat(subCategory.title, null));
						}
					}

				} else if (category.title.equals(getString(R.string.AboutBSI))) {
					if (category.SubCategories != null && category.SubCategories.size() > 0) {
						for (SubCategory subCategory : category.SubCategories) {
							subAboutBSI.addView(addSubCat(subCategory.title, null));
						}
					}
				}
			}
		}

		// The tag holds each section's state; it starts as on (expanded) and each click flips it
		// and sets the child container's visibility to match.
		ZuiXinJiaoDian.setTag(C.STATUS.on);
		ZuiXinJiaoDian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().equals(C.STATUS.on)) {
					ZuiXinJiaoDian.setTag(C.STATUS.off);
					subZuiXinJiaoDian.setVisibility(View.GONE);
				} else if (v.getTag().equals(C.STATUS.off)) {
					ZuiXinJiaoDian.setTag(C.STATUS.on);
					subZuiXinJiaoDian.setVisibility(View.VISIBLE);
				}
			}
		});

		XunLianXiaoYuan.setTag(C.STATUS.on);
		XunLianXiaoYuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().equals(C.STATUS.on)) {
					XunLianXiaoYuan.setTag(C.STATUS.off);
					subXunLianXiaoYuan.setVisibility(View.GONE);
				} else if (v.getTag().equals(C.STATUS.off)) {
					XunLianXiaoYuan.setTag(C.STATUS.on);
					subXunLianXiaoYuan.setVisibility(View.VISIBLE);
				}
			}
		});

		BiaoZhunYiTi.setTag(C.STATUS.on);
		BiaoZhunYiTi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().equals(C.STATUS.on)) {
					BiaoZhunYiTi.setTag(C.STATUS.off);
					subBiaoZhunYiTi.setVisibility(View.GONE);
				} else if (v.getTag().equals(C.STATUS.off)) {
					BiaoZhunYiTi.setTag(C.STATUS.on);
					subBiaoZhunYiTi.setVisibility(View.VISIBLE);
				}
			}
		});

		ChanYeZhuTi.setTag(C.STATUS.on);
		ChanYeZhuTi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().equals(C.STATUS.on)) {
					ChanYeZhuTi.setTag(C.STATUS.off);
					subChanYeZhuTi.setVisibility(View.GONE);
				} else if (v.getTag().equals(C.STATUS.off)) {
					ChanYeZhuTi.setTag(C.STATUS.on);
					subChanYeZhuTi.setVisibility(View.VISIBLE);
				}
			}
		});

		AboutBSI.setTag(C.STATUS.on);
		AboutBSI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag().equals(C.STATUS.on)) {
					AboutBSI.setTag(C.STATUS.off);
					subAboutBSI.setVisibility(View.GONE);
				} else if (v.getTag().equals(C.STATUS.off)) {
					AboutBSI.setTag(C.STATUS.on);
					subAboutBSI.setVisibility(View.VISIBLE);

					// Posted rather than run directly, so the scroll happens after the newly
					// visible rows are laid out and the view really reaches the bottom.
					drawerScroll.post(new Runnable() {
						@Override
						public void run() {
							drawerScroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		});

		navCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer is looked up again on each click instead of being kept in a field.
				DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
				if (drawer.isDrawerOpen(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				}
			}
		});

		// Each tag is on at this point, so these clicks flip four sections to off and hide them;
		// only ZuiXinJiaoDian is left expanded.
		XunLianXiaoYuan.callOnClick();
		BiaoZhunYiTi.callOnClick();
		ChanYeZhuTi.callOnClick();
		AboutBSI.callOnClick();

	}

	/**
	 * Resets the text colour of every subcategory row in all five sections to R.color.drawerTxt;
	 * it assumes each child is a TableRow holding an R.id.subCat TextView.
	 */
	public void unchooseSub(){
		TableRow tableRow;
		TextView subCat;
		for (int i=0;i<subZuiXinJiaoDian.getChildCount();i++) {
			tableRow = (TableRow) subZuiXinJiaoDian.getChildAt(i);
			subCat = (TextView) tableRow.findViewById(R.id.subCat);
			subCat.setTextColor(getResources().getColor(R.color.drawerTxt));
		}
		for (int i=0;i<subXunLianXiaoYuan.getChildCount();i++) {
			tableRow = (TableRow) subXunLianXiaoYuan.getChildAt(i);
			subCat = (TextView) tableRow.findViewById(R.id.subCat);
			subCat.setTextColor(getResources().getColor(R.color.drawerTxt));
		}
		for (int i=0;i<subBiaoZhunYiTi.getChildCount();i++) {
			tableRow = (TableRow) subBiaoZhunYiTi.getChildAt(i);
			subCat = (TextView) tableRow.findViewById(R.id.subCat);
			subCat.setTextColor(getResources().getColor(R.color.drawerTxt));
		}
		for (int i=0;i<subChanYeZhuTi.getChildCount();i++) {
			tableRow = (TableRow) subChanYeZhuTi.getChildAt(i);
			subCat = (TextView) tableRow.findViewById(R.id.subCat);
			subCat.setTextColor(getResources().getColor(R.color.drawerTxt));
		}
		for (int i=0;i<subAboutBSI.getChildCount();i++) {
			tableRow = (TableRow) subAboutBSI.getChildAt(i);
			subCat = (TextView) tableRow.findViewById(R.id.subCat);
			subCat.setTextColor(getResources().getColor(R.color.drawerTxt));
		}
	}

	/**
	 * Inflates one R.layout.subcat row, sets its title and listener, and returns it without
	 * attaching it, leaving that to the caller.
	 */
	public TableRow addSubCat (String title, View.OnClickListener onClickListener) {
		LayoutInflater inflater = getLayoutInflater();
		TableRow tableRow = (TableRow) inflater.inflate(R.layout.subcat, null);
		TextView tv_title = (TextView) tableRow.findViewById(R.id.subCat);
		tv_title.setText(title);
		tableRow.setOnClickListener(onClickListener);
		return tableRow;
	}

	/**
	 * Sets a ListView's height to the full height of all its rows plus dividers, so that it does
	 * not scroll on its own inside a scrolling parent.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// AT_MOST with the list's current width, so rows wrap text within that width; the width is
		// 0 if the list has not yet been laid out.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		View listItem = null;
		int totalHeight = 0;
		for (int i=0;i<listAdapter.getCount();i++) {
			// The previous row is handed back as convertView, so one view may be reused to measure
			// every position.
			listItem = listAdapter.getView(i, listItem, listView);
			if (i==0) { //set width parameters
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: for example three rows of 50 px with a 2 px divider give
		// 150 + 2 × 2 = 154 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() -1 ));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Shows the loading dialog on the handler's thread; does nothing while loading is null or the
	 * dialog is already showing.
	 */
	public void openLoading(final String message){
		if(handler != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(loading != null){
							if (!loading.isShowing()) {
								loading.setMessage(message);
								loading.setCancelable(false);
								loading.show();
								// This is done after show() so the transparent layout replaces the
								// content the dialog builds when it is first shown.
								loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								loading.setContentView(R.layout.transparent_progressdialog);
								loading.setOnKeyListener(new DialogInterface.OnKeyListener() {

									// Consume the back key so the dialog stays open
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
												&& (!event.isCanceled())) {
											return true;
										}
										return false;
									}
								});
							}
						}
					} catch (Exception e) {
						L.e(e);
					}
				}
			});
		}
	}

	/**
	 * Because it is posted to the same handler, it runs after any openLoading call made earlier.
	 */
	public void closeLoading(){
		if(handler != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
					} catch (Exception e) {
						L.e(e);
					}
				}
			});
		}
	}

	/**
	 * Sets up the global ImageLoader with memory and disk caching and one placeholder image for
	 * the loading, failed and empty-URI cases; it must be called before any image is displayed
	 * through the loader.
	 */
	public void initial() {
		// UIL
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.img_loading)
				.showImageOnFail(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.img_loading)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * These empty hooks are for subclasses to override; the base class never calls them itself.
	 */
	public void updateUI(){}

	public void updateData(){}

	public void findViews(){}

	public void findMenuButton(){}

	public void setListeners(){}

	/**
	 * Makes sure the status, category and news tables exist before they are read.
	 */
	public void checkDB() {
		StatusProperty.getInstance().checkTableExists();
		CategoryTable.getInstance().checkTableExists();
		NewsTable.getInstance().checkTableExists();
	}

	/**
	 * Queues the registration id for upload along with the current time in milliseconds; when
	 * offline it only closes the loading dialog, so a spinner opened earlier is not left showing.
	 */
	public void callPostReqIdApi(String reqId) {
		if (T.isNetworkOK(D.c)) {
			BSIService.queuePostReqIdResident(System.currentTimeMillis(), reqId);
		} else {
			closeLoading();
		}
	}

	/**
	 * Returns null when the key is missing or the read throws.
	 */
	public String readStringData(String key) {
		String value = null;
		try {
			settings = getSharedPreferences(DATA, MODE_PRIVATE);
			value = settings.getString(key, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public String readStringData(String key, String def) {
		String value = null;
		try {
			settings = getSharedPreferences(DATA, MODE_PRIVATE);
			value = settings.getString(key, def);
		} catch (Exception e) {
			e.printStackTrace();
			value = def;
		}
		return value;
	}

	/**
	 * Returns a new list, empty rather than null when the key is missing; its order follows the
	 * stored set's iteration order, which is not the order the values were saved in.
	 */
	public ArrayList<String> readStringsData(String key) {
		ArrayList<String> list = new ArrayList<String>();
		Set<String> set = null;
		try {
			settings = getSharedPreferences(DATA, MODE_PRIVATE);
			set = settings.getStringSet(key, null);
			if (set != null && set.size() > 0) {
				for (String str : set) {
					list.add(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns -1 both when the key is missing and when the read throws, so a stored -1 cannot be
	 * told apart from an absent key.
	 */
	public int readIntData(String key) {
		int value = -1;
		try {
			settings = getSharedPreferences(DATA, MODE_PRIVATE);
			value = settings.getInt(key, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The def argument is returned both when the key is missing and when the read throws.
	 */
	public int readIntData(String key, int def) {
		int value = -1;
		try {
			settings = getSharedPreferences(DATA, MODE_PRIVATE);
			value = settings.getInt(key, def);
		} catch (Exception e) {
			e.printStackTrace();
			value = def;
		}
		return value;
	}

	public boolean readBooleanData(String key){
		boolean ok = false;
		try {
			settings = getSharedPreferences(DATA, MODE_PRIVATE);
			ok = settings.getBoolean(key, false);
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	public boolean readBooleanData(String key, boolean defBoolean){
		boolean ok = false;
		try {
			settings = getSharedPreferences(DATA, MODE_PRIVATE);
			ok = settings.getBoolean(key, defBoolean);
		} catch (Exception e) {
			e.printStackTrace();
			ok = defBoolean;
		}
		return ok;
	}

	/**
	 * commit() writes synchronously on the calling thread, and its boolean result is not checked.
	 */
	public void saveStringData(String key, String value){
		settings = getSharedPreferences(DATA, MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}


	/**
	 * Saved as a set, so duplicates collapse: ["a", "a", "b"] is stored as {"a", "b"}; a null list
	 * returns early and leaves the old value in place, while an empty list stores an empty set.
	 */
	public void saveStringsData(String key, ArrayList<String> list) {
		Set<String> set = new HashSet<String>();
		if (list != null) {
			for (String str : list) {
				set.add(str);
			}
		} else {
			return;
		}
		settings = getSharedPreferences(DATA, MODE_PRIVATE);
		settings.edit().putStringSet(key, set).commit();
	}

	public void saveIntData(String key, int value){
		settings = getSharedPreferences(DATA, MODE_PRIVATE);
		settings.edit().putInt(key, value).commit();
	}

	public void saveBooleanData(String key, boolean value){
		settings = getSharedPreferences(DATA, MODE_PRIVATE);
		settings.edit().putBoolean(key, value).commit();
	}

	/**
	 * Deletes the key, so later reads fall back to their defaults.
	 */
	public void removeStringData(String key){
		settings = getSharedPreferences(DATA, MODE_PRIVATE);
		settings.edit().remove(key).commit();
	}


}
