package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melnorix.bsitaiwan.Activity.SplashPage;
import com.melnorix.bsitaiwan.Db.BSIDB;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void launcherStartsSplashPageWithItsTablesAndLayout() throws Exception {
        Activity splash = launch().get();

        assertTrue(splash instanceof SplashPage);
        for (String table : new String[]{"Status_Property", "Categories", "News"}) {
            assertTrue(table, BSIDB.checkTableExists(BSIDB.getDbCommon(), table));
        }
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(texts(content).contains(splash.getString(R.string.app_name)));
    }
}
