package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Activity.SplashPage;
import com.melnorix.bsitaiwan.Db.BSIDB;
import com.melnorix.bsitaiwan.Db.CategoryTable;
import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bsiserver.BsiServer;
import host.Host;

/**
 * Runs the app in Robolectric against the BSI server replacement, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BsiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server.
        server = BsiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Closes the database and image loader that getDbCommon and getInstance hand out, so the
        // next test's app sets them up again.
        BSIDB.getDbCommon().close();
        // destroy is only called on an initialised loader.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Starts the app from SplashPage and, once its wait has passed, the HomePage it opens with the first list shown. */
    public static HomePage startHome() throws Exception {
        SplashPage splash = (SplashPage) Host.launch();
        // The splash's wait is only let run once it has stored the categories and the contact
        // email from the server.
        Host.runUntil("categories and contact data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CategoryTable.getInstance().getCategories() != null
                        && StatusProperty.isStatusNameInProperty(StatusProperty.getDbCommon(), "email");
            }
        });
        // Five seconds covers the splash's wait; after it the splash must be finishing and have
        // started HomePage.
        Host.pass(Duration.ofSeconds(5));
        assertTrue("SplashPage finished", splash.isFinishing());
        final HomePage home = (HomePage) Host.startNext();
        Host.runUntil("the first list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shownTitles(home).isEmpty();
            }
        });
        return home;
    }

    /** Opens the floating menu of HomePage and taps one of its buttons, as a user does. */
    public static void openFromMenu(HomePage home, int button) {
        ((FloatingActionMenu) home.findViewById(R.id.fam)).open(true);
        // The menu opens animated, so time passes before the button is tapped and again before
        // results are read.
        Host.pass(Duration.ofSeconds(1));
        home.findViewById(button).performClick();
        Host.pass(Duration.ofSeconds(1));
    }

    /** The list of the tab shown in HomePage. */
    public static ListView shownList(HomePage home) {
        ViewPager viewPager = (ViewPager) home.findViewById(R.id.viewPager);
        // Pages are tagged with their position. A page not made yet gives null, and then an empty
        // title list.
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
            // Only the rows the list has laid out as children are read.
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }
}
