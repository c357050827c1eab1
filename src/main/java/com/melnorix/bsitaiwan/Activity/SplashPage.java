/*
 * Shows the splash layout, starts two background fetches, and after a fixed delay opens the home
 * page or closes. onCreate first reads and deletes a stored "NEWS" property, then registers two
 * receivers on the same action. Each receiver is given a back-reference to this page, and the
 * categories and others requests are queued before the delayed runnable is posted. After 5000 ms
 * the runnable checks the local category table, and onDestroy detaches and unregisters both
 * receivers.
 */
package com.melnorix.bsitaiwan.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.melnorix.bsitaiwan.Db.CategoryTable;
import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.melnorix.bsitaiwan.Entity.Category;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.R;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;
import com.melnorix.bsitaiwan.Receiver.GetCategoriesReceiver;
import com.melnorix.bsitaiwan.Receiver.GetNewsReceiver;
import com.melnorix.bsitaiwan.Service.BSIService;

import java.util.ArrayList;

public class SplashPage extends BaseActivity {

    /**
     * Kept as fields so onDestroy can clear their back-reference and unregister them; null means
     * not registered or already released.
     */
    private GetCategoriesReceiver getCategoriesReceiver = null;
    private GetNewsReceiver getNewsReceiver = null;
    private static final String getCategoriesApi = "GetCategoriesApi";
    private static final String getOthersApi = "GetOthersApi";
    private ArrayList<String> apis = new ArrayList<String>();
    /**
     * -1 means no pending news item; onCreate sets it only when a "NEWS" property was stored.
     */
    private int newsId = -1;
    private int apiDone = -1;

    /**
     * Runs once after the delay and reads whatever CategoryTable holds at that moment, whether or
     * not the queued requests have finished. With at least one category it opens HomePage, adding
     * the "NEWS" extra only when newsId was set: a stored "42" gives an extra of NEWS=42. With no
     * categories, or a null list, the app just closes the splash without opening any page.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<Category> categories = CategoryTable.getInstance().getCategories();
            if (categories != null && categories.size() > 0) {
                Bundle bundle = new Bundle();
                if (newsId != -1) {
                    bundle.putInt("NEWS", newsId);
                }
                Intent intent = new Intent();
                intent.setClass(activity, HomePage.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // finish() removes the splash, so going back from HomePage does not return to it.
                finish();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_page);
        // The property is read and then deleted so the id is used for one launch only.
        // Integer.valueOf throws NumberFormatException if the stored text is not a number.
        if (StatusProperty.isStatusNameInProperty(StatusProperty.getDbCommon(), "NEWS")) {
            newsId = Integer.valueOf(StatusProperty.getProperty(StatusProperty.getDbCommon(), "NEWS"));
            StatusProperty.deleteProperty(StatusProperty.getDbCommon(), "NEWS");
        }
        T.initEnviroment(activity);
        checkDB();
        getCategoriesReceiver = new GetCategoriesReceiver();
        // The back-reference is set before registering so the receiver can reach this page from
        // its first broadcast.
        getCategoriesReceiver.splashPage = this;
        IntentFilter filter = new IntentFilter();
        // Both receivers filter on the same action, so every broadcast with that action reaches
        // both of them.
        filter.addAction(BSIReceiver.NAME_FILTER);
        registerReceiver(getCategoriesReceiver, filter);
        getNewsReceiver = new GetNewsReceiver();
        getNewsReceiver.splashPage = this;
        IntentFilter f = new IntentFilter();
        f.addAction(BSIReceiver.NAME_FILTER);
        registerReceiver(getNewsReceiver, f);
        callGetCategoriesApi();
        callGetOthersApi();
        // Posted after both requests are queued; the 5000 ms delay is the whole time the splash
        // waits.
        handler.postDelayed(runnable, 5000);
    }

    public void callGetCategoriesApi() {
        // Without network no request is queued and closeLoading runs instead; the delayed runnable
        // still decides what happens next.
        if (T.isNetworkOK(D.c)) {
            BSIService.queueGetCategoriesResident(System.currentTimeMillis());
        } else {
            closeLoading();
        }
    }

    public void callGetOthersApi() {
        if (T.isNetworkOK(D.c)) {
            BSIService.queueGetOthersResident(System.currentTimeMillis());
        } else {
            closeLoading();
        }
    }

    public void GetCategoriesSuccess() {
    }

    public void GetCategoriesFail() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver gets its own try, so a failure unregistering one does not skip the other.
        // The back-reference is cleared before unregistering.
        try {
            if (getCategoriesReceiver != null) {
                getCategoriesReceiver.splashPage = null;
                unregisterReceiver(getCategoriesReceiver);
                getCategoriesReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getNewsReceiver != null) {
                getNewsReceiver.splashPage = null;
                unregisterReceiver(getNewsReceiver);
                getNewsReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
