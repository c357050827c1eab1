/*
 * Tags news items from the content view, then checks the favourites page reached from the floating
 * menu. That page must list what remains tagged, open it, and close again in two back presses.
 */
package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.melnorix.bsitaiwan.Activity.HomePage;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import host.Host;

public class FavoriteTest extends AppTestCase {

    @Test
    public void taggedItemsAreListedInMyFavouritesAndOpenThere() throws Exception {
        HomePage home = startHome();
        assertTrue(favourites(home).isEmpty());
        // Closes the favourites page before any items are read.
        home.onBackPressed();

        ToggleButton tag = (ToggleButton) home.findViewById(R.id.tag);
        // Tags item 0, then item 1, then taps item 0's toggle again. Item 0 ends untagged, so only
        // item 1's title is expected in favourites.
        for (int position : new int[]{0, 1, 0}) {
            ReadTest.read(shownList(home), position);
            tag.performClick();
            home.onBackPressed();
        }
        assertTrue(tag.getVisibility() == View.GONE && !tag.isChecked());

        assertEquals(Collections.singletonList("ISO 45001 職安衛管理研討會"), favourites(home));
        ListView list = (ListView) home.findViewById(R.id.mFragment).findViewById(R.id.list);
        ReadTest.read(list, 0);
        View newsContent = home.findViewById(R.id.mFragment).findViewById(R.id.newsContent);
        assertEquals(View.VISIBLE, newsContent.getVisibility());
        assertEquals("ISO 45001 職安衛管理研討會", HomeTest.text(newsContent, R.id.title));

        // The first back closes the news inside favourites. The second empties the fragment
        // container and shows the main content again; the 10 ms pause lets posted removals run.
        home.onBackPressed();
        assertEquals(View.GONE, newsContent.getVisibility());
        home.onBackPressed();
        Host.pass(Duration.ofMillis(10));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.mFragment)).getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.contentFrame).getVisibility());
    }

    /** Opens My favourites from the floating menu and gives the titles it lists. */
    private static List<String> favourites(HomePage home) {
        openFromMenu(home, R.id.myFav);
        return titles((ListView) home.findViewById(R.id.mFragment).findViewById(R.id.list));
    }
}
