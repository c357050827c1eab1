package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Activity.SplashPage;
import com.melnorix.bsitaiwan.Db.BSIDB;
import com.melnorix.bsitaiwan.Db.CategoryTable;
import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bsiserver.BsiServer;

/**
 * Runs the app in Robolectric against the BSI server replacement, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BsiServer server;

    @Before
    public void startServer() throws Exception {
        server = BsiServer.start(dataFile());
    }

    @After
    public void stopServer() {
        server.stop();
        BSIDB.getDbCommon().close();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** The data file the server replacement answers from. */
    protected String dataFile() {
        return "bsi-data.json";
    }

    /** Lets the main thread run, while the app's threads work, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the manifest's launcher activity, as Android's launcher does. */
    public static ActivityController<SplashPage> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertTrue("one launcher activity", launchers.size() == 1);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        return Robolectric.buildActivity(SplashPage.class, main).setup();
    }

    /** Starts the app from SplashPage and, once its wait has passed, the HomePage it opens with the first list shown. */
    public static HomePage startHome() {
        SplashPage splash = launch().get();
        waitFor("categories and contact data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CategoryTable.getInstance().getCategories() != null
                        && StatusProperty.isStatusNameInProperty(StatusProperty.getDbCommon(), "email");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue("SplashPage finished", splash.isFinishing());
        final HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
        waitFor("the first list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shownTitles(home).isEmpty();
            }
        });
        return home;
    }

    /** The list of the tab shown in HomePage. */
    public static ListView shownList(HomePage home) {
        ViewPager viewPager = (ViewPager) home.findViewById(R.id.viewPager);
        View page = viewPager.findViewWithTag(viewPager.getCurrentItem());
        return page == null ? null : (ListView) page.findViewById(R.id.list);
    }

    /** The news titles that the list of the shown tab shows. */
    public static List<String> shownTitles(HomePage home) {
        return titles(shownList(home));
    }

    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    /** The texts of the TextViews in a view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
