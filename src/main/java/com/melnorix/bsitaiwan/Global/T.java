/*
 * Static helpers for an Android app: connectivity checks, setting up the app's folders on external
 * storage, packing log files and a copy of the database into a zip, and small utilities for
 * broadcasts, handler messages, request ids, toasts and device details. In sendlog, the network
 * and storage checks run on the calling thread. A new thread then prunes the log folder, copies
 * the database there as db.dat and calls zipLogForReport, which picks the files and hands them to
 * proccessMutipleFileToOneZip. isNetworkOK fills the shared static CM and info fields, and is3G
 * reads CM only after calling it. initEnviroment creates the folder tree that these paths point
 * into.
 */
package com.melnorix.bsitaiwan.Global;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.R;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class T {// {{{

	/**
	 * Counter behind getReqId; AtomicInteger lets concurrent callers each get a distinct value
	 * between resets.
	 */
	static private final AtomicInteger reqUniqueId = new AtomicInteger();

	/**
	 * Shared results of the last isNetworkOK call; is3G reuses CM, so the two methods must run in
	 * that order.
	 */
	public static ConnectivityManager CM          = null;
	public static NetworkInfo         info        = null;

	/**
	 * Returns the class name of the top activity of the most recent running task, or "" if
	 * anything in the lookup throws, such as an empty task list.
	 */
	public static String getTopActivityName() { // {{{
		String top = "";

		try {
			ActivityManager am = (ActivityManager) D.c.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName

			cn = am.getRunningTasks(1).get(0).topActivity;
			top = cn.getClassName();
		} catch (Exception e) {
			L.e(e);
		}

		return top;

	}// }}}

        /**
         * Builds a comma-terminated list of yyyyMMdd dates from today back through the given
         * number of days, so days = 7 yields eight dates with today first. Callers test membership
         * with indexOf on this string.
         */
        public static String getPreday(int days)// {{{
                {
                        String rtv = "";
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        for (int i = 0; i <= days; i++) {
                                Calendar calendar = Calendar.getInstance();
                                // Subtracting from DAY_OF_WEEK rolls the whole date back by i
                                // days, including across month and year boundaries.
                                calendar.add(Calendar.DAY_OF_WEEK, -i);
                                rtv += sdf.format(calendar.getTime()) + ",";
                        }
                        return rtv;
                }// }}}

        /**
         * Shows a dialog and returns at once if there is no usable network or the external storage
         * is not mounted. Otherwise it prepares the report zip on a background thread and reports
         * an empty result through the handler. Without a handler, the zip is still built, but
         * nothing is shown.
         */
        public static void sendlog(final Activity activity, final Handler handler,final String logName) {// {{{

            if (!isNetworkOK(activity)) {// {{{
                AlertDialog.Builder

                dialog = new AlertDialog.Builder(activity);

                dialog.setTitle(activity.getResources().getString(R.string.no_network_title));
                dialog.setMessage(activity.getResources().getString(R.string.no_network_message));
                dialog.setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }

                });
                dialog.show();
                return;
            }// }}}

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// {{{
                AlertDialog.Builder
                dialog = new AlertDialog.Builder(activity);

                dialog.setTitle(activity.getResources().getString(R.string.app_name));
                dialog.setMessage("請掛載SDCard");
                dialog.setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }

                });
                dialog.show();
                return;
            }// }}}

            // File work runs off the calling thread; dialogs are shown only inside handler.post so
            // they run on the handler's thread.
            new Thread(new Runnable() {
                @SuppressLint("SdCardPath")
                public void run() {
                    try {
                            /**
                             * Remove old Archived log file before dumping data
                             * from database.
                             */
                            String preday = T.getPreday(7);// Keep logs of the last days only
                            File logfiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsitaiwan/log/");
                            for (File file : logfiles.listFiles()) {
                                String fname = file.getName();

                                // A file survives only if its name contains ".log", has no "zip"
                                // or "dat", is at least as long as the 29-character sample name,
                                // and starts with one of the eight dates from getPreday(7). A log
                                // named with a date ten days back is deleted, while today's is
                                // kept. Every earlier zip and db.dat is removed too.
                                if (
                                        (fname.indexOf("zip") != -1)
                                        || (fname.indexOf("dat") != -1)
                                        || (fname.indexOf(".log") == -1)
                                        || (fname.length() < "20130419-com.epb.taichung.log".length())
                                        || (preday.indexOf(fname.substring(0, 8)) == -1)
                                   ) {
                                    L.d("砍" + fname);


                                    file.delete();
                                }
                            }

                            // Dump data from DB
                            String outs = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsitaiwan/log/" + "db.dat";
                            String inputs = C.DB_PATH + "bsitaiwan.db";
                            // Arguments are destination first, then source; the copy overwrites
                            // the previous db.dat.
                            if (T.copyFile(outs, inputs))
                                L.d("dump ok ");


                        // The zip must be built after db.dat is written, because zipLogForReport
                        // picks up every ".dat" file in the folder.
                        final String zip = T.zipLogForReport(logName);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        // zipLogForReport returns null when the folder cannot be
                                        // listed or is empty, and also when zipping fails; both
                                        // cases give the storage dialog.
                                        if (zip == null
                                            || zip.length() <= 0)
                                        {
                                            AlertDialog.Builder
                                            dialog = new AlertDialog.Builder(activity);
                                            dialog.setTitle(activity.getResources().getString(R.string.app_name));
                                            dialog.setMessage("讀取SD卡失敗，請確認SD卡有掛載於手機上");
                                            dialog.setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                }

                                            });
                                            dialog.show();
                                        } else {
                                            L.d("log ZIP size[" + (new File(zip)).length() + "]");
                                        }
                                    } catch (Exception e) {
                                        L.e(e);
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        L.e(e);
                    } finally {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                public void run() {

                                }
                            });
                        }
                    }
                }
            }).start();
        }// }}}

        /**
         * Builds a zip named blog plus a yyyy_MM_dd_HHmm timestamp in the log folder, and returns
         * its path, or null on an empty or unlisted folder or on failure. It holds today's log
         * file if present and every ".dat" file. The finally block deletes one earlier zip even
         * when zipping fails.
         */
        public static String zipLogForReport(String blog) {// {{{
            String fileZip = "";
            File logFileBL = null;

            try {
                ArrayList<File>
                fileList = new ArrayList<File>();

                String zipName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsitaiwan/log/" + File.separator + blog + new SimpleDateFormat("yyyy_MM_dd_HHmm").format(Calendar.getInstance().getTime()) + ".zip";

                fileZip = zipName;


                try {
                    File[] files = (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsitaiwan/log/")).listFiles();

                    if (files == null) {
                        return null;
                    } else if (files.length == 0)
                        return null;

                    // The pattern's leading slash and trailing dash form the file-name prefix, so
                    // today's log is "/yyyyMMdd-com.epb.taichung.log" under the log folder.
                    SimpleDateFormat  dateFormate = new SimpleDateFormat("/yyyyMMdd-");
                    Date now = new Date();
                    String datetime = dateFormate.format(now);

                    File logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsitaiwan/log/" + "/" + datetime + "com.epb.taichung" + ".log");
                    if (logFile.exists())
                        fileList.add(logFile);

                    // The listing is taken before the new zip exists, so the new zip is never
                    // added and never marked for deletion. If several old zips exist, only the
                    // last one listed is remembered.
                    for (File f : files) {
                        if (f.getName().indexOf(".dat") != -1) {
                            fileList.add(f);
                        } else if (f.getName().indexOf(".zip") != -1) {
                            logFileBL = new File(f.getAbsolutePath());
                        }
                    }


                    // Any failure here surfaces as a RuntimeException and is caught just below, so
                    // the caller sees null.
                    proccessMutipleFileToOneZip(zipName, fileList);

                } catch (Exception e) {
                    L.e(e);
                    fileZip = null;
                }
            } finally {
                /**
                 * Remove old Archived log file
                 */
                if (logFileBL != null) {
                    boolean rtv = false;
                    rtv = logFileBL.delete();
                    L.d("砍之前的ZIP[" + logFileBL.getName() + "][" + rtv + "]");
                }
            }

            return fileZip;
        }// }}}

        /**
         * Writes each listed file as one zip entry named by its base name, copying in 1024-byte
         * chunks. An empty list produces a zip with no entries. Two files with the same base name
         * make putNextEntry throw, which is rethrown unchecked after passing the exception to L.e.
         */
        public static void proccessMutipleFileToOneZip(String archivedFile, ArrayList<File> fileList) {// {{{

            final int BUFFER = 1024;
            BufferedInputStream origin = null;
            FileInputStream fi = null;
            ZipOutputStream out = null;

            try {
                out = new ZipOutputStream(new FileOutputStream(archivedFile));
                byte data[] = new byte[BUFFER];
                int count = 0;

                for (File ff : fileList) {
                    fi = new FileInputStream(ff);
                    origin = new BufferedInputStream(fi);

                    out.putNextEntry(new ZipEntry(ff.getName()));
                    while ((count = origin.read(data)) != -1) {
                        out.write(data, 0, count);
                        out.flush();
                    }

                    // Each file's streams are closed before the next file is opened, so at most
                    // one input is open at a time.
                    fi.close();
                    origin.close();
                }


                out.flush();
                out.close();
            } catch (Exception e) {
                L.e(e);
                throw new RuntimeException(e); // the caller reports the failed zip
            } finally {
                // On the normal path these streams are already closed; closing a closed stream
                // again has no effect.
                closeQuietly(fi);
                closeQuietly(out);
            }
        }// }}}

        /**
         * Closes a possibly null stream and hands any IOException to L.e instead of throwing, so
         * cleanup in finally blocks cannot hide the original outcome.
         */
        private static void closeQuietly(Closeable stream) {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                L.e(e);
            }
        }

	/**
	 * Instance counterpart of the database copy step in sendlog; it writes db.dat the same way and
	 * only passes failures to L.e.
	 */
	@SuppressLint("SdCardPath")
	public void dupDB(// {{{
		final Handler handler) {
		try {

			String outs = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsitaiwan/log//" + "db.dat";
			String inputs = C.DB_PATH + "bsitaiwan.db";

			if (copyFile(outs, inputs))
				L.d("dump ok ");

		} catch (Exception e) {
			L.e(e);
		}
	}// }}}

    /**
     * Copies src to des byte for byte in 8192-byte reads and returns true on success. It returns
     * false on a missing source, an unwritable destination or a read/write error. The destination
     * is created or overwritten.
     */
    public static boolean copyFile(String des, String src) {// {{{

        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            File f = new File(des);
            File n = new File(src);
            inStream = new FileInputStream(n);
            outStream = new FileOutputStream(f);
            byte[] buffer = new byte[8192];

            int bytes_read;
            while ((bytes_read = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytes_read);
            }
            inStream.close();
            outStream.close();

            L.d("save file[" + des + "] ok from[" + n.getAbsolutePath() + "]");
            return true;
        } catch (FileNotFoundException e) {
            L.e(e);
            return false;
        } catch (IOException e) {
            L.e(e);
            return false;
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
        }
    }// }}}

	// 抓取GoogleMail帳號的方法
	public static String getGoogleAccountsName() {// {{{

		String emailid = "";

		Account[] accounts = AccountManager.get(D.c)
				.getAccounts();
		for (Account account : accounts) {

			if (account.type.equals("com.google")) {

				emailid = account.name;
				emailid = emailid.substring(0, emailid.indexOf("@"));

				return emailid;
			}
		}

		return emailid;
	}// }}}

	/**
	 * intent send broadcastReceiver
	 *
	 * @param msg
	 */
	public static void sendBroadcast(BroadCastData msg) {

		try {
			Intent intent = new Intent(BSIReceiver.NAME_FILTER);
			intent.putExtra("msg", msg);
			D.c.sendBroadcast(intent);
		} catch (Exception e) {
			L.e(e);
		}
	}

	/**
	 * Starts a new thread with its priority lowered from normal by the given amount.
	 *
	 * @param c
	 * @param priority
	 */
	public static void startThread(Thread c, int priority) {


		try {
			if (c != null && c.getState() == Thread.State.NEW) {
				c.setPriority(Thread.NORM_PRIORITY - priority);
				c.start();
			}
		} catch (Exception e) {
			L.e(e);
		}
	}

	/**
	 * 取得sd卡路徑
	 *
	 */
	public static String getSdCard() {

		String sdCardpath = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			sdCardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}


		return sdCardpath;
	}

	/*
	 * 初始化APP所需的directory。
	 */
	public static void initEnviroment(Activity activity) {

		try {
			String sdCard = getSdCard();
			String path = null;

			File f = null;
			boolean isExist = false;
			// sd card path
			if (sdCard != null) {
				// App path
				path = sdCard + "/bsitaiwan/";

				f = new File(path);

				isExist = f.exists();
				L.d("在SDCARD[" + path + "][" + isExist + "]");
				if (!isExist) {
					f.mkdirs();
				}
				// Media path
				path = sdCard + "/bsitaiwan/" + "Media/";

				f = new File(path);

				isExist = f.exists();
				L.d("在SDCARD[" + path + "][" + isExist + "]");
				if (!isExist) {
					f.mkdirs();
				}
				// log path
				path = sdCard + "/bsitaiwan/" + "log/";

				f = new File(path);

				isExist = f.exists();

				L.d("在SDCARD[" + path + "][" + isExist + "]");
				if (!isExist) {
					f.mkdirs();
				}

				// .nomedia so the media scanner skips this folder
				path = sdCard + "/bsitaiwan/" + "Media/" + "/.nomedia";
				f = new File(path);
				if (!f.exists()) {
					f.createNewFile();
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(path)));
					activity.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			L.e(e);
		}
	}

	/*
	 * Request ID
	 */
	public static int getReqId() {
		int ret = 0;
		ret = reqUniqueId.getAndIncrement();
		if (ret == 9999999)
			reqUniqueId.set(0);

		return ret;
	}

	/*
	 * Handle message.
	 */
	public static void sendHandlerMessage(Handler handler, int what, int msg,
			String msg2) throws Exception {// {{{
		Message message = new Message();
		Bundle bundle = new Bundle();
		message.what = what; //enum
		if (msg != -1)
			bundle.putInt("msg", msg); // message
		if (msg2 != null)
			bundle.putString("msg2", msg2); // message
		message.setData(bundle);
		handler.sendMessage(message);

	}// }}}

	/*
	 * null or blank check
	 */
	public static boolean isNullOrEmpty(String value) {
		boolean rtv = false;


		if (value == null) {
			rtv = true;
		} else if (value.trim().equals("")) {
			rtv = true;
		} else if (value.trim().equals("null")) {
			rtv = true;
		}

		return rtv;
	}

    /**
     * True only when the active network is connected, available and in the CONNECTED state. Any
     * exception yields false.
     */
    public static final boolean isNetworkOK(final Context context)// {{{
    {
            boolean rtv = false;

            try {
                    if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                            CM = (ConnectivityManager) context
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                    }

                    if ((CM != null) && (info = CM.getActiveNetworkInfo()) != null
                            && info.isConnected() && info.isAvailable()) {
                            if (info.getState() == NetworkInfo.State.CONNECTED) {
                                    rtv = true;
                            }
                    }

            } catch (Exception e) {
                L.e(e);
            }

            return rtv;

    }// }}}

	/**
	 * Check 3G ok or not.
	 * @param context
	 * @return
	 */
	public static final boolean is3G(Context context) {
		boolean rtv = false;
		try {
			if (isNetworkOK(context)) {
				NetworkInfo networkInfo = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null) {
					if (networkInfo.isConnected() && networkInfo.isAvailable()) {
						if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
							rtv = true;
						}
					}
				}
			}
		} catch (Exception e) {
			L.e(e);
		}

		L.d("is3G: [" + rtv + "]", true);

		return rtv;
	}

	/**
	 * Returns the first non-loopback address whose text has no ":", which excludes IPv6 forms, so
	 * in practice an IPv4 address. It returns "" when none is found or the interface listing
	 * throws.
	 */
	public static String getLocalIpAddress(Context context) {// {{{
		String rtv = "";

		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			for (; en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress.getHostAddress().toString()
									.indexOf(":") == -1)) {
						rtv = inetAddress.getHostAddress().toString();
						L.d("http", "LocalIP: [" + rtv + "]", true);
						return rtv;
					}
				}
			}
		} catch (SocketException e) {
			L.e(e);
		}

		return rtv;
	}// }}}


	// Logs the Base64 SHA-1 hash of each signing certificate of this package.
	public static final void getKeyHash(final Context context) // {{{
	{
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1, giving a 20-byte digest per certificate before Base64
				// encoding.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}// }}}

	/**
	 * Common functions.
	 */
	public static final void toast(Context context, String s) throws Exception {// {{{
		// Each toast overload passes its text or resource id straight to Toast.makeText; the
		// two-argument forms use LENGTH_SHORT.
		Toast t = Toast.makeText(context, s, Toast.LENGTH_SHORT);
		t.show();
	}// }}}

	public static final void toast(Context context, int msgID) throws Exception {// {{{
		Toast t = Toast.makeText(context, msgID, Toast.LENGTH_SHORT);
		t.show();
	}// }}}

	public static final void toast(Context context, String s, int duration) throws Exception {// {{{
		Toast t = Toast.makeText(context, s, duration);
		t.show();
	}// }}}

	public static final void toast(Context context, int msgID, int duration) throws Exception {// {{{
		Toast t = Toast.makeText(context, msgID, duration);
		t.show();
	}// }}}

}// }}}
