package com.melnorix.bsitaiwan.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.melnorix.bsitaiwan.Global.L;

public class SystemTools {
    /**
     * Network Status Operation.
     */
    public static ConnectivityManager CM;
    public static NetworkInfo info;

    /**
     * Also updates the static CM and info fields as a side effect, so info ends up holding the
     * network that was checked last.
     */
    private static final boolean checkNetworkOK(Context mContext) {
        boolean bln_isNetworkOK = false;
        try {
            if (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                // If the system service is null, CM keeps the value from an earlier call.
                CM = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }

            // The assignment inside the condition overwrites info only when CM is non-null.
            // Otherwise info keeps the value from an earlier call.
            if ((CM != null && (info = CM.getActiveNetworkInfo()) != null && info.isConnected() && info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED)) {
                bln_isNetworkOK = true;
            }

            // Active network unusable: fall back to scanning all networks
            try {
                if (bln_isNetworkOK != true && CM != null) {
                    NetworkInfo[] infos = null;
                    infos = CM.getAllNetworkInfo();
                    if (infos != null && infos.length > 0) {
                        // The first network that is both available and connected wins, and it
                        // replaces info.
                        for (NetworkInfo temp : infos) {
                            if (temp.isAvailable() && temp.isConnected()) {
                                info = temp;
                                L.d("Name[" + temp.getTypeName() + "]");
                                bln_isNetworkOK = true;
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                L.e(e);
                // An error during the scan returns straight away and skips the logging below.
                return bln_isNetworkOK;
            }

            // Here info can be the inactive network reported by the system, or one kept from an
            // earlier call.
            if (bln_isNetworkOK == false && info != null) {
                L.d("沒網路，因為isConnected[" + info.isConnected() + "]isAvailable[" + info.isAvailable() + "]getState[" + info.getState() + "],reset NetworkStatusMonitor.type == null");
            } else if (bln_isNetworkOK == false && info == null) {
                L.d("沒網路，因為info==null ,reset NetworkStatusMonitor.type == null");
            }
        } catch (Exception e) {
            L.e(e);
        }

        return bln_isNetworkOK;
    }

    /**
     * Check if the network is Connection to available
     *
     * <p>Need add into Manifest
     * <%uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>%
     *
     * @param mContext Context is the interface to global information about an application environment.
     * @return Connection true or false by ConnectivityManager
     */
    public static boolean isNetworkAvailable(Context mContext) {
        return checkNetworkOK(mContext);
    }

    /**
     * Get the screen size as a Rect
     * @param mContext The Activity whose display is measured
     * @return Rect from (0, 0) to the screen width and height in pixels
     */
    public static Rect getScreenRect(Activity mContext) {
        Rect rect = new Rect();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Right and bottom are the width and height, for example Rect(0, 0, 1080, 1920) on a
        // 1080x1920 screen.
        rect.set(0, 0, dm.widthPixels, dm.heightPixels);
        return rect;
    }

    /**
     * Get Android Device SD Card Path
     *
     * @return String the path of SD Card
     */
    public static String getSdCard() {
        // Returns null when external storage is not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    /**
     * Get Android Device's IMEI
     * @return IMEI
     */
    public static String getIMEI(Context mContext) {
        // getDeviceId needs the READ_PHONE_STATE permission. The manager is used without a null
        // check.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * 獲取裝置 MAC 位址
     * @param mContext  Context is the interface to global information about an application environment.
     * @return mac_s:>  MAC addresses without colons
     */
    public static String getMacAddress(Context mContext) {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        String mac_s = info.getMacAddress();
        if (mac_s == null) {
            // This message is returned in place of null, so callers cannot test the result for
            // null.
            mac_s = "Device don't have mac address or wi-fi is disabled";
        } else {
            // For example "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            mac_s = mac_s.replace(":", "");
        }
        return mac_s;
    }

    /**
     * 獲取 App version name
     * @return vName
     */
    public static String getVersionName(Context mContext) {
        String vName = null;

        try {
            vName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e);
        }
        // Null when the package lookup fails.
        return vName;
    }

    /**
     * Get Android Device density with dpi
     * @param mContext  Context is the interface to global information about an application environment.
     * @return densityStr :> low density screen dpi:120hp "ldpi"
     *         densityStr :> medium density screen dpi:160hp "mdpi"
     *         densityStr :> high density screen dpi:240hp "hdpi"
     */
    public static String getDensity(Context mContext) {
        String densityStr = null;
        try {
            final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            switch (displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_XXHIGH:
                    densityStr = "xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityStr = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityStr = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityStr = "mdpi";
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    densityStr = "ldpi";
                    break;
                default: // any other density takes the qualifier of the next bucket up
                    int dpi = displayMetrics.densityDpi;
                    // For example, 280 dpi is above HIGH (240) but not above XHIGH (320), so it
                    // gives "xhdpi". 400 dpi gives "xxhdpi", and 100 dpi gives "ldpi".
                    densityStr = dpi > DisplayMetrics.DENSITY_XXHIGH ? "xxxhdpi" : dpi > DisplayMetrics.DENSITY_XHIGH ? "xxhdpi"
                            : dpi > DisplayMetrics.DENSITY_HIGH ? "xhdpi" : dpi > DisplayMetrics.DENSITY_MEDIUM ? "hdpi"
                            : dpi > DisplayMetrics.DENSITY_LOW ? "mdpi" : "ldpi";
                    break;
            }
        } catch (Exception e) {
            L.e(e);
        }

        // Null only if reading the display metrics threw.
        return densityStr;
    }
}
