/*
 * Keeps a GCM registration id in a private SharedPreferences file, along with a backoff value and
 * a last-change timestamp, and mirrors registration status into database properties. checkGCMRegId
 * reads the stored id on a background thread. When the id is empty it calls register, which starts
 * another thread that asks GCMRegistrar to register, and it sets "GCM_OK" to "n". Otherwise it
 * copies the id into "GCM_ID" if that property is blank. setRegistrationId and clearRegistrationId
 * write the stored id, and clearing also stamps the change time and sets "GCM_OK" to "y".
 */
package com.melnorix.bsitaiwan;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.melnorix.bsitaiwan.Db.BSIDB;
import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.Util.SystemTools;

public class GCMessaging {
	public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String LAST_REGISTRATION_CHANGE = "last_registration_change";
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
	public static final String EXTRA_SENDER = "sender";
	public static final String BACKOFF = "backoff";
	public static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String PREFERENCE = "com.google.android.c2dm";
	private static final String REGISTRATION_KEY = "registrationKey";
	private static final String TAG = "GCM";
	/**
	 * Returned by getBackoff when no backoff value has been stored under BACKOFF.
	 */
	private static final long DEFAULT_BACKOFF = 30000;

	public static void checkGCMRegId(Context context) {
		try {
			// The runnable below reads D.c rather than the argument, so this assignment must
			// happen before the thread starts.
			D.c = context.getApplicationContext();

			Runnable runnable = new Runnable() {
                @Override
				public void run() {
                	String regId = null;
                	String deviceImei = null;
                	String f_setToken = null;
					// The reads sit in their own try, so a failure leaves these values null and
					// the decision below still runs.
					try {
						regId = getRegistrationId(D.c);
						deviceImei = SystemTools.getIMEI(D.c);
						f_setToken = StatusProperty.getProperty(BSIDB.getDbCommon(), "GCM_OK");
					} catch (Exception e) {
						L.e(e);
					}

					try {
						L.d(TAG, "checkGCMRegId:deviceImei[" + deviceImei + "], gcmRegIdStatus[" + f_setToken + "]" + "regId[" + regId + "]");
						if (T.isNullOrEmpty(regId)) {
							L.d(TAG, "checkGCMRegId:RegistrationId為空，開始註冊");
							// register returns as soon as its thread starts, so "GCM_OK" becomes
							// "n" before any registration result exists.
							register(D.c);
							StatusProperty.setProperty(BSIDB.getDbCommon(), "GCM_OK", "n");

						} else {
							if (T.isNullOrEmpty(regId)) {
								L.d(TAG, "checkGCMToken:有要到RegistrationId，但還沒拿到UserId,無法setPushToken");
								StatusProperty.setProperty(BSIDB.getDbCommon(), "GCM_OK", "n");
							}

							// Store the registration id once if none has been saved yet
							if (T.isNullOrEmpty(StatusProperty.getProperty(BSIDB.getDbCommon(), "GCM_ID"))) {
								// An existing "GCM_ID" is never overwritten here, so a later,
								// different regId leaves the old stored value in place.
								StatusProperty.setProperty(BSIDB.getDbCommon(), "GCM_ID", regId);
								L.d(TAG, "checkGCMRegId:RegistrationId為[" + regId + "]，開始setPushToken");
							}
						}
					} catch (Exception e) {
						L.e(e);
					}

                }
            };

            // checkGCMRegId returns before the check finishes, and exceptions inside the runnable
            // are logged there rather than reaching this catch.
            Thread thread = new Thread(runnable);
            thread.start();
		} catch (Exception e) {
			L.e(e);
		}
	}

	public static void register(final Context context) {
		D.c = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					L.d(TAG, "開始向GOOGLE要TOKEN A");

	                	  try{
	                		  L.d(TAG, "開始向GOOGLE要RegistrationId");
								// If either check throws, the register call is skipped and the
								// exception is only logged.
								GCMRegistrar.checkDevice(context);
	                	  	  GCMRegistrar.checkManifest(context);
							  // The registration result does not come back from this call; it
							  // arrives later and asynchronously.
							  GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
	                	  } catch (Exception ex) {
			  					L.d(TAG, "開始向GOOGLE要RegistrationId 有ERROR["+ex.toString()+"]");
	                		  	L.d(TAG, "In C2DMessaging.java register()...Exeption: "+ex.getMessage(), true);
	                		  	L.e(ex);
	                	  }
					}
				catch (Exception e) {
					L.e(e);
				}
			}
		}).start();
	}

	public static void setRegistrationId(Context context, String regId) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					PREFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(REGISTRATION_KEY, regId);
			// commit writes synchronously, so a following getRegistrationId call sees the new
			// value.
			editor.commit();
			L.d("GCM", "設定local的RegistrationId["+regId+"]", true);
		} catch ( Exception e ) {
			L.e( e );
			L.d("GCM", "設定local的RegistrationId["+regId+"]失敗", true);
		}
	}

	// Returns the stored registration id, an empty string if none is stored, or null if reading fails.
	public static String getRegistrationId(Context context) {
		String regId = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					PREFERENCE, Context.MODE_PRIVATE);
			regId = preferences.getString(REGISTRATION_KEY, "");
		}catch (Exception e) {
			L.e(e);
			L.d("GCM", "取local的RegistrationId失敗", true);
		}
		return regId;
	}

	public static long getLastRegistrationChange(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		L.d(TAG, "getLastRegistrationChange ");
		// Yields 0 when no change has been recorded; clearRegistrationId is the only code shown
		// that writes this key.
		return pref.getLong(LAST_REGISTRATION_CHANGE, 0);
	}

	static long getBackoff(Context context) {
		L.d(TAG, "getBackoff ");
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		return pref.getLong(BACKOFF, DEFAULT_BACKOFF);
	}

	/**
	 * Unlike the registration methods, this and the two getters above let SharedPreferences
	 * exceptions propagate to the caller.
	 */
	static void setBackoff(Context context, long backoff) {
		L.d(TAG, "setBackoff ");
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(BACKOFF, backoff);
		editor.commit();
	}
	
	public static void clearRegistrationId(Context context) {
		try {
			L.d("GCM", "清空local的RegistrationId", true);
			// The status is set before the preference write, so if the write fails "GCM_OK" still
			// reads "y".
			StatusProperty.setProperty(BSIDB.getDbCommon(), "GCM_OK", "y");
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// An empty string is stored rather than removing the key, so getRegistrationId returns
			// "" and the next checkGCMRegId run registers again.
			editor.putString(REGISTRATION_KEY, "");
			editor.putLong(LAST_REGISTRATION_CHANGE, System.currentTimeMillis());
			editor.commit();
		} catch (Exception e) {
			L.e(e);
			L.d("GCM", "清空local的RegistrationId失敗", true);
		}
	}
}
