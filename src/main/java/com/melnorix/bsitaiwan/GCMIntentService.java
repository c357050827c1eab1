/*
 * Handles Google Cloud Messaging callbacks for the app. Errors clear the stored registration ID
 * and are logged. Each received push is handled on a background thread: it records the news ID,
 * builds a launch intent for SplashPage that carries that ID, and posts a notification. A
 * successful registration stores the new ID through GCMessaging, then runs its check and
 * broadcasts the ID to BSIReceiver.
 */
package com.melnorix.bsitaiwan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.melnorix.bsitaiwan.Activity.SplashPage;
import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCM";

	public GCMIntentService() {
		// GCM sender ID
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errMsg) {
		// A null error message does nothing at all, so the stored registration ID is left as it
		// was.
		if (errMsg != null) {
			L.d(TAG, "要GCM registerId onError[" + errMsg + "]");

			// The ID is cleared for every non-null error before the code is matched. The branches
			// below only log, and any unlisted code falls through without logging.
			GCMessaging.clearRegistrationId(context);
			if ("ACCOUNT_MISSING".equals(errMsg)) {
				// account為0,要在Google Play 上連上帳號
				L.d(TAG, "-->1. 找到 ACCOUNT_MISSING 的錯誤原因, 發 C.GET_GOOGLE_KEY_FAIL 的廣播...", true);
			} else if ("AUTHENTICATION_FAILED".equals(errMsg)) {
				L.d(TAG, "-->2. 找到 AUTHENTICATION_FAILED 的錯誤原因, 發 C.GET_GOOGLE_KEY_FAIL 的廣播...", true);
			} else if ("TOO_MANY_REGISTRATIONS".equals(errMsg)) {
				L.d(TAG, "-->3. 找到 TOO_MANY_REGISTRATIONS 的錯誤原因, 發 C.GET_GOOGLE_KEY_FAIL 的廣播...", true);
			} else if ("INVALID_SENDER".equals(errMsg)) {
				L.d(TAG, "-->4. 找到 INVALID_SENDER 的錯誤原因, 發 C.GET_GOOGLE_KEY_FAIL 的廣播...", true);
			} else if ("PHONE_REGISTRATION_ERROR".equals(errMsg)) {
				L.d(TAG, "-->5. 找到 PHONE_REGISTRATION_ERROR 的錯誤原因, 發 C.GET_GOOGLE_KEY_FAIL 的廣播...", true);
			}
		}
	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {
		L.d(TAG, "GCM onMessage "+ intent.getAction(), true);
		// The global context is set here, on the callback thread, before the worker thread starts,
		// so code run from the worker sees the application context.
		D.c = getApplicationContext();

		// Intents with any other action are ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			
			// Payload handling runs on its own thread. Every exception is caught inside run, so a
			// bad payload never reaches the service.
			new Thread(new Runnable() {
				public void run() {
					try {
						Bundle extras = intent.getExtras();
						for (String key : extras.keySet()) {
							L.d("keys = " + key);
						}

						String newsId = extras.getString("NewsId");
						String title = extras.getString("gcm.notification.title");
						String from = extras.getString("from");
						String type = extras.getString("type");
						String icon = extras.getString("gcm.notification.icon");
						String collapse = extras.getString("collapse_key");
						String visitorId = extras.getString("visitorId");
						
						// The news ID is saved under the "NEWS" property only when present.
						// Otherwise the earlier saved value stays.
						if(!T.isNullOrEmpty(newsId)){
							StatusProperty.setProperty(StatusProperty.getDbCommon(), "NEWS", newsId);
						}
						
						Intent notificationIntent = new Intent(context, SplashPage.class);
							
						Bundle bn = new Bundle();
						if(!T.isNullOrEmpty(newsId)){
							// A payload of "42" puts the int 42 under "NEWS". A non-numeric value
							// such as "12a" throws here and is caught by the outer handler, so no
							// notification is posted, though the property above was already saved.
							bn.putInt("NEWS", Integer.valueOf(newsId));
						}
						notificationIntent.putExtras(bn);
						
						 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						 
						// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending
						// intent, so a tap always opens SplashPage with the newest push's extras.
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
						
						try {
							// The app name becomes the notification title and the pushed title
							// becomes its body text.
							generateNotification(context, getString(R.string.app_name), title, contentIntent);

						} catch (Exception ex) {
							L.e(ex);
						}

					} catch (Exception ex) {
						L.e(ex);
					}
				}
			}).start();

		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		L.d(TAG, "onDeletedMessages");
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		try {
			L.d(TAG, "要到registrationId[" + regId + "]");
			String oriRegId = GCMessaging.getRegistrationId(context);
			
			L.d(TAG, "New-RegistrationID:["+ regId +"]", true);
			L.d(TAG, "Ori-RegistrationID:["+ oriRegId +"]", true);

			// An empty ID returns before anything is saved or broadcast, so the previously stored
			// ID stays in place.
			if (T.isNullOrEmpty(regId)) {
				L.d(TAG, "registrationId有誤:["+ oriRegId +"]", true);
				return;
			}

			// 註冊成功,存好googleId
			GCMessaging.setRegistrationId(context, regId);
			// This check runs only after the new ID has been saved.
			GCMessaging.checkGCMRegId(context);
			
			BroadCastData broadCastData = new BroadCastData();
			broadCastData.key = String.valueOf(regId);
			broadCastData.messageType = BSIReceiver.TYPE_GCM;
			// Receivers get the new ID in the key field, tagged as the GCM message type.
			T.sendBroadcast(broadCastData);
		} catch (Exception ex) {
			L.e(ex);
		}

	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		L.d(TAG, "OS通知onUnregistered 原registerId" + regId);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String title, String message, PendingIntent contentIntent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 2. Create the pending intent to add to the notification
		Notification notification = new Notification(R.mipmap.ic_launcher, title, System.currentTimeMillis());
		
		Intent notificationIntent = new Intent(context, SplashPage.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		
		// The builder result replaces the earlier Notification object. The caller's contentIntent
		// is the action that runs when the user taps the notification.
		notification = new NotificationCompat.Builder(context)
		.setSmallIcon(R.mipmap.ic_launcher)
		.setContentTitle(title)
		.setContentText(message)
		.setTicker(message)
		.setContentIntent(contentIntent)
		.setDefaults(Notification.DEFAULT_ALL)
        .build();
		
		// The notification is removed once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Every notification uses id 0, so each new push replaces the one still showing rather
		// than stacking up.
		notificationManager.notify(0, notification);
	}

	public void startPushActivity(Context context, int resourceId, int icon, String message, int type, String strMsgId, long when) {
	}
}
