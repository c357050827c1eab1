package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

public class SearchTest extends AppTestCase {

    @Test
    public void keywordListsExactlyTheMatchingItemsAndAFailedSearchLeavesThem() throws Exception {
        final HomePage home = startHome();
        openFromMenu(home, R.id.search);
        search(home, "ISO 45001", BSIReceiver.TYPE_SEARCH_SUCCESS);
        List<String> found = Arrays.asList("ISO 45001 職安衛管理研討會", "職安衛標準轉版指引");
        assertEquals(found, titles(list(home)));

        server.stop();
        search(home, "ISO 9001", BSIReceiver.TYPE_SEARCH_FAIL);
        assertEquals(found, titles(list(home)));
    }

    @Test
    public void resultNeverBrowsedBeforeIsReadWithItsLessonFromTheKeyboardsDoneKey() throws Exception {
        final HomePage home = startHome();
        openFromMenu(home, R.id.search);
        EditText keyword = (EditText) home.findViewById(R.id.keyword);
        keyword.setText("IRCA");
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage(BSIReceiver.TYPE_SEARCH_SUCCESS);
        assertEquals(Arrays.asList("ISO 9001 主導稽核員課程開課"), titles(list(home)));

        ReadTest.read(list(home), 0);
        final View newsContent = home.findViewById(R.id.mFragment).findViewById(R.id.newsContent);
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
    public void emptyKeywordSendsNothing() throws Exception {
        HomePage home = startHome();
        openFromMenu(home, R.id.search);
        ((TextView) home.findViewById(R.id.keyword)).setText("");
        home.findViewById(R.id.searchBtn).performClick();
        Host.pass(Duration.ofSeconds(2));
        assertFalse(StartTest.messageTypes().contains(BSIReceiver.TYPE_SEARCH_SUCCESS));
        assertFalse(StartTest.messageTypes().contains(BSIReceiver.TYPE_SEARCH_FAIL));
    }

    private static ListView list(HomePage home) {
        return (ListView) home.findViewById(R.id.mFragment).findViewById(R.id.list);
    }

    private static void search(HomePage home, String keyword, int answer) throws Exception {
        ((TextView) home.findViewById(R.id.keyword)).setText(keyword);
        home.findViewById(R.id.searchBtn).performClick();
        waitForMessage(answer);
    }

    private static void waitForMessage(final int type) throws Exception {
        final int before = count(type);
        Host.runUntil("message " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(type) > before;
            }
        });
        Host.pass(Duration.ofMillis(100));
    }

    private static int count(int type) {
        int count = 0;
        for (int t : StartTest.messageTypes()) {
            if (t == type) {
                count++;
            }
        }
        return count;
    }
}
