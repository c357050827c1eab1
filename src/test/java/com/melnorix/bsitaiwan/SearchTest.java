/*
 * Robolectric tests of the app's search screen. Each test opens it with openSearch, types a
 * keyword, and sends it with searchBtn or the keyboard's done key. Host.runUntil then waits for
 * the result list or for a broadcast. openSearch registers a receiver that records each message
 * type in delivered, and the failure and empty-keyword tests read that list. ReadTest.read opens a
 * result, and the test then checks what the news view shows or which activity starts.
 */
package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Db.NewsTable;
import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

public class SearchTest extends AppTestCase {

    /**
     * Message types seen by the receiver that openSearch registers. JUnit 4 makes a new instance
     * for each test, so this list starts empty in every test.
     */
    private final List<Integer> delivered = new ArrayList<>();

    @Test
    public void keywordListsExactlyTheMatchingItemsAndAFailedSearchLeavesThem() throws Exception {
        final HomePage home = openSearch();
        search(home, "ISO 45001");
        // List.equals compares order and count, so the wait ends only when exactly these two
        // titles show, in this order.
        final List<String> found = Arrays.asList("ISO 45001 職安衛管理研討會", "職安衛標準轉版指引");
        Host.runUntil("the results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list(home)).equals(found);
            }
        });

        // With the server stopped, the next search can only fail. The test waits for the
        // TYPE_SEARCH_FAIL broadcast rather than for a change in the list.
        server.stop();
        search(home, "ISO 9001");
        Host.runUntil("the failed search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delivered.contains(BSIReceiver.TYPE_SEARCH_FAIL);
            }
        });
        // Lets 100 ms of main-thread time pass after the failure, so any late update to the list
        // has run before the check that the first results are still shown.
        Host.pass(Duration.ofMillis(100));
        assertEquals(found, titles(list(home)));
    }

    @Test
    public void resultNeverBrowsedBeforeIsReadWithItsLessonFromTheKeyboardsDoneKey() throws Exception {
        final HomePage home = openSearch();
        EditText keyword = (EditText) home.findViewById(R.id.keyword);
        keyword.setText("IRCA");
        // Stands in for the keyboard's done key, so this path sends the search without searchBtn.
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.runUntil("the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list(home)).equals(Arrays.asList("ISO 9001 主導稽核員課程開課"));
            }
        });

        // Opens the first row. newsContent is looked up inside mFragment only after the row is
        // read.
        ReadTest.read(list(home), 0);
        final View newsContent = home.findViewById(R.id.mFragment).findViewById(R.id.newsContent);
        // The lesson button's text is the last thing waited for; visibility, title and content are
        // checked only once it shows.
        Host.runUntil("the lesson word", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "查看課程".equals(HomeTest.text(newsContent, R.id.classBtn));
            }
        });
        assertEquals(View.VISIBLE, newsContent.getVisibility());
        assertEquals("ISO 9001 主導稽核員課程開課", HomeTest.text(newsContent, R.id.title));
        assertEquals("五天課程，結業可取得 IRCA 認可證書。", HomeTest.text(newsContent, R.id.content));
    }

    @Test
    public void lessonOfTheStoredItemOpensWhenTheResultHasNone() throws Exception {
        final HomePage home = openSearch();
        // Gives stored item 1002 a lesson URL in the database before the search. Going by the
        // test's name, the search result for it carries none, so the click must use the stored
        // URL.
        News stored = NewsTable.getInstance().getNewsById(1002);
        stored.lessonURL = "https://www.bsigroup.com/zh-TW/training/iso-45001/";
        NewsTable.getInstance().save(stored);
        search(home, "ISO 45001");
        Host.runUntil("the results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list(home)).contains("ISO 45001 職安衛管理研討會");
            }
        });

        ReadTest.read(list(home), 0);
        home.findViewById(R.id.mFragment).findViewById(R.id.classBtn).performClick();
        // getNextStartedActivity returns the intent Robolectric recorded for the click; its data
        // must be the URL saved above.
        assertEquals("https://www.bsigroup.com/zh-TW/training/iso-45001/", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyKeywordSendsNothing() throws Exception {
        HomePage home = openSearch();
        search(home, "");
        // There is no condition to wait for here, so two seconds of main-thread time pass, and
        // then neither outcome type may have been broadcast.
        Host.pass(Duration.ofSeconds(2));
        assertFalse(delivered.contains(BSIReceiver.TYPE_SEARCH_SUCCESS));
        assertFalse(delivered.contains(BSIReceiver.TYPE_SEARCH_FAIL));
    }

    // Opens the search from HomePage, then takes note of each message the app has handled.
    private HomePage openSearch() throws Exception {
        HomePage home = startHome();
        openFromMenu(home, R.id.search);
        home.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                delivered.add(((BroadCastData) intent.getParcelableExtra("msg")).messageType);
            }
        }, new IntentFilter(BSIReceiver.NAME_FILTER));
        return home;
    }

    /**
     * The list is found inside the view in mFragment, so it is always the list of the fragment
     * shown at that moment.
     */
    private static ListView list(HomePage home) {
        return (ListView) home.findViewById(R.id.mFragment).findViewById(R.id.list);
    }

    private static void search(HomePage home, String keyword) {
        ((TextView) home.findViewById(R.id.keyword)).setText(keyword);
        home.findViewById(R.id.searchBtn).performClick();
    }
}
