/*
 * Tests of the app's start: the launcher activity and its tables and layout, the categories and
 * contact data stored before HomePage opens, and a start against a server replacement that gives
 * broken answers. messageTypes reads every broadcast Robolectric recorded for the application, so
 * no receiver has to be registered before launch.
 */
package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Activity.SplashPage;
import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Db.BSIDB;
import com.melnorix.bsitaiwan.Db.CategoryTable;
import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.melnorix.bsitaiwan.Entity.Category;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import bsiserver.BsiServer;
import host.Host;

public class StartTest extends AppTestCase {

    @Test
    public void launcherStartsSplashPageWithItsTablesAndLayout() throws Exception {
        // Host.launch throws unless the manifest names exactly one launcher activity, so this also
        // checks that the manifest's launcher is SplashPage.
        Activity splash = Host.launch();

        assertTrue(splash instanceof SplashPage);
        // All three tables must exist as soon as the splash is up; the table name is the assertion
        // message.
        for (String table : new String[]{"Status_Property", "Categories", "News"}) {
            assertTrue(table, BSIDB.checkTableExists(BSIDB.getDbCommon(), table));
        }
        // The first child of android.R.id.content is the root of the splash's layout; it must be
        // visible and show app_name among its texts.
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(Host.texts(content).contains(splash.getString(R.string.app_name)));
    }

    @Test
    public void startStoresCategoriesAndContactThenOpensHomePageWithFirstNews() throws Exception {
        HomePage home = startHome();

        // the five categories of the app, in its order; the server's sixth is left out
        List<String> titles = new ArrayList<>();
        for (Category category : CategoryTable.getInstance().getCategories()) {
            titles.add(category.title);
        }
        assertEquals(Arrays.asList("最新焦點", "訓練校園", "標準議題", "產業主題", "關於BSI"), titles);
        // The contact phone is stored as the "phone" property of the common database.
        assertEquals("02-2656-0333", StatusProperty.getProperty(StatusProperty.getDbCommon(), "phone"));

        assertEquals("最新焦點", ((TextView) home.findViewById(R.id.navTitle)).getText().toString());
        // Going by the test's name, HomePage opens on the first category, so its title shows in
        // navTitle and only that category's two news items are listed.
        assertEquals(Arrays.asList("BSI 發布 2026 年度永續報告", "ISO 45001 職安衛管理研討會"), shownTitles(home));
    }

    @Test
    public void brokenOrEmptyAnswersSendFailuresAndSplashPageFinishesAlone() throws Exception {
        server.stop();
        // Swaps the default server for one that serves broken-data.json before launch, so every
        // request the splash sends gets a broken or empty answer.
        server = BsiServer.start("broken-data.json");
        final Activity splash = Host.launch();
        Host.runUntil("both answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least two broadcasts are awaited, one for each request; the assertions below
                // require both failure types.
                return messageTypes().size() >= 2;
            }
        });

        assertTrue(messageTypes().contains(BSIReceiver.TYPE_GET_CATEGORIES_FAIL));
        assertTrue(messageTypes().contains(BSIReceiver.TYPE_GET_OTHERS_FAIL));
        // Five seconds of main-thread time let the splash's wait run out. It must then be
        // finishing by itself, with no intent recorded for a next activity.
        Host.pass(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The message types of the broadcasts the app has sent. */
    private static List<Integer> messageTypes() {
        List<Integer> types = new ArrayList<>();
        // getBroadcastIntents lists the broadcasts sent through the application in Robolectric.
        // Intents without a BroadCastData under "msg" are skipped.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            BroadCastData data = intent.getParcelableExtra("msg");
            if (data != null) {
                types.add(data.messageType);
            }
        }
        return types;
    }
}
