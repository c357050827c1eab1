/*
 * Exercises the contact and setting pages reached from HomePage's floating menu. The contact tests
 * check the stored email and phone shown, and the chooser and dial intents that their buttons
 * start; they then check that nothing starts once both values are deleted. The setting test picks
 * the middle text size in a dialog. It checks that the choice is saved in shared preferences and
 * applied to the news content at once and on the next item.
 */
package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Db.StatusProperty;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Host;

public class ContactSettingTest extends AppTestCase {

    @Test
    public void contactShowsEmailAndPhoneThatStartMailAndDial() throws Exception {
        HomePage home = startHome();
        openFromMenu(home, R.id.contact);
        // These values come from the server data that startHome waits for.
        assertEquals("service.taiwan@bsigroup.com", HomeTest.text(home, R.id.email));
        assertEquals("02-2656-0333", HomeTest.text(home, R.id.phone));

        home.findViewById(R.id.btnEmail).performClick();
        // Each getNextStartedActivity call takes the intent off the queue, so the phone check
        // below sees only the dial intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service.taiwan@bsigroup.com", mail.getDataString());

        home.findViewById(R.id.btnPhone).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-2656-0333", dial.getDataString());
    }

    @Test
    public void contactWithNothingStoredStartsNothing() throws Exception {
        HomePage home = startHome();
        // Both properties are deleted after startHome has seen them and before the contact page
        // opens.
        StatusProperty.deleteProperty(StatusProperty.getDbCommon(), "email");
        StatusProperty.deleteProperty(StatusProperty.getDbCommon(), "phone");
        openFromMenu(home, R.id.contact);

        home.findViewById(R.id.btnEmail).performClick();
        home.findViewById(R.id.btnPhone).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void chosenTextSizeIsSavedAndShownInTheNewsContent() throws Exception {
        HomePage home = startHome();
        ReadTest.read(shownList(home), 0);
        home.onBackPressed();
        TextView content = (TextView) home.findViewById(R.id.content);
        // Sizes are compared in pixels, and scaledDensity turns sp into pixels: 16 sp at a scaled
        // density of 2 is 32 px.
        float sp = home.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(16 * sp, content.getTextSize(), 0.01f);

        openFromMenu(home, R.id.setting);
        assertEquals("V 1.0", HomeTest.text(home, R.id.version));
        assertEquals("本應用程式之內容由英國標準協會台灣分公司提供，僅供參考。", HomeTest.text(home, R.id.rule));
        TextView txtSize = (TextView) home.findViewById(R.id.txtSize);
        assertEquals("小", txtSize.getText().toString());

        txtSize.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Taps the entry at position 1, the middle of the sizes. Before this, with no saved
        // choice, the label showed the first entry.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("中", txtSize.getText().toString());
        assertEquals("m", home.getSharedPreferences("data", Context.MODE_PRIVATE).getString("appTextSize", null));

        home.onBackPressed();
        // Lets posted work run before the visibility and size checks.
        Host.pass(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, home.findViewById(R.id.contentFrame).getVisibility());
        assertEquals(20 * sp, content.getTextSize(), 0.01f);
        // Opening another item keeps the saved size of 20 sp.
        ReadTest.read(shownList(home), 1);
        assertEquals(20 * sp, content.getTextSize(), 0.01f);
    }
}
