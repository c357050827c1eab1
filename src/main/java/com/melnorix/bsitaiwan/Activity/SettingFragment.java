/*
 * Shows the settings page: the app version, the chosen body text size, and a rule text read
 * through StatusProperty. The text size is loaded in onCreate from the "data" preferences under
 * "appTextSize". Tapping the size opens a single-choice dialog, and the choice is saved back under
 * the same key that SearchFragment.showConent reads. onResume refreshes the toolbar, version, size
 * label and rule each time the page returns. The preference helpers match SearchFragment's and use
 * the same file.
 */
package com.melnorix.bsitaiwan.Activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Setting Page
 */
public class SettingFragment extends Fragment {

	private TextView tv_version = null;
	private TextView tv_txtSize = null;
	private TextView tv_rule = null;

	private String rule = null;
	/**
	 * Holds the current choice so the dialog can preselect it; a pick in the dialog updates it.
	 */
	private C.TEXT_SIZE textSize = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// valueOf throws if the stored string names no constant; when the key is absent, s is
		// used.
		textSize = C.TEXT_SIZE.valueOf(readStringData("appTextSize", C.TEXT_SIZE.s.toString()));

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.setting, null);

		tv_version = (TextView) linearLayout.findViewById(R.id.version);
		tv_txtSize = (TextView) linearLayout.findViewById(R.id.txtSize);
		tv_rule = (TextView) linearLayout.findViewById(R.id.rule);

		return linearLayout;
	}

	@Override
	public void onResume() {
		super.onResume();


		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.btn_back);
		toolbar.setTag(C.NAV.back);


		// The version name is read from the package manager. If the package is not found, the
		// error is printed and the version view keeps its layout text.
		try {
			String versoinName = D.c.getPackageManager().getPackageInfo(D.c.getPackageName(), 0).versionName;
			tv_version.setText("V "+ versoinName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		tv_txtSize.setText(textSize.getKey());
		tv_txtSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Builds the dialog labels from getKeys() and finds the position of the current
				// label to preselect; if no label matches, the first item is preselected. For
				// example, when the current label is third, index is 2.
				CharSequence items[] = new CharSequence[textSize.getKeys().size()];
				int index = 0;
				for(int i=0;i<textSize.getKeys().size();i++) {
					items[i] = textSize.getKeys().get(i);
					if (textSize.getKeys().get(i).equals(textSize.getKey())) {
						index = i;
					}
				}



				new AlertDialog.Builder(getActivity())
						.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The chosen position is used as an index into values(), so
								// getKeys() must list its labels in the same order as the enum
								// constants.
								textSize = C.TEXT_SIZE.values()[i];
								// The constant name is saved because that is what valueOf parses
								// on the next read.
								saveStringData("appTextSize", textSize.toString());
								dialogInterface.dismiss();
								tv_txtSize.setText(textSize.getKey());
							}
						})
						.show();
			}
		});

		// The rule text is read again on every resume, so changes stored between visits are shown.
		rule = StatusProperty.getProperty(StatusProperty.getDbCommon(), "rule");
		tv_rule.setText(rule);


	}

	/**
	 * Reassigned on every helper call, so the field holds the preferences object from the last
	 * call.
	 */
	public SharedPreferences settings = null;
	public static final String DATA = "data";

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
	 * Saves use commit(), which writes synchronously; they have no try/catch, so exceptions
	 * propagate.
	 */
	public void saveStringData(String key, String val) {
		settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
		settings.edit().putString(key, val).commit();
	}

	/**
	 * Null data leaves the stored value untouched, and duplicate strings collapse into one entry
	 * in the set.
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

	public void removeStringData(String key) {
		settings = D.c.getSharedPreferences(DATA, Context.MODE_PRIVATE);
		settings.edit().remove(key).commit();
	}

}
