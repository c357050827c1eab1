/*
 * Opens items of the shown list and checks what the content view shows for each kind. A text item
 * shows the saved text size and a lesson link. A photo opens full screen in a TouchImageView, and
 * a video's id reaches the player. The pinch and drag helpers build raw MotionEvents, feed them
 * through dispatchTouchEvent, and read the result back from the image matrix.
 */
package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Activity.FullScreenImage;
import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Custom.TouchImageView;
import com.melnorix.bsitaiwan.Db.NewsTable;
import com.melnorix.bsitaiwan.Entity.News;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import host.Host;

public class ReadTest extends AppTestCase {

    @Test
    public void textItemShowsItsTextAtTheChosenSizeAndItsLessonAndBackReturnsToTheList() throws Exception {
        final HomePage home = startHome();
        // "l" is saved before the item opens, so the content is expected at 24 sp; commit writes
        // it at once.
        home.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("appTextSize", "l").commit();
        read(shownList(home), 0);
        final TextView classBtn = (TextView) home.findViewById(R.id.classBtn);
        // The lesson label is waited for rather than asserted at once, since it may be set after
        // the item opens.
        Host.runUntil("the lesson word", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "立即報名 ISO 14001 課程".equals(classBtn.getText().toString());
            }
        });

        assertEquals(View.VISIBLE, home.findViewById(R.id.newsContent).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img).getVisibility());
        assertEquals("BSI 發布 2026 年度永續報告", HomeTest.text(home.findViewById(R.id.newsContent), R.id.title));
        assertEquals("2026/11/20", HomeTest.text(home.findViewById(R.id.newsContent), R.id.time));
        TextView content = (TextView) home.findViewById(R.id.content);
        assertTrue(content.getText().toString().startsWith("BSI 今日發布年度永續報告"));
        assertEquals(24f * home.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01f);

        classBtn.performClick();
        Intent lesson = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lesson.getAction());
        assertEquals("https://www.bsigroup.com/zh-TW/training/iso-14001/", lesson.getDataString());

        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.newsContent).getVisibility());
        assertEquals(Arrays.asList("BSI 發布 2026 年度永續報告", "ISO 45001 職安衛管理研討會"), shownTitles(home));
    }

    @Test
    public void photoItemShowsItsPictureThatOpensFullScreenWhereAPinchZoomsIt() throws Exception {
        final HomePage home = startHome();
        // Item 1 of the first list is a photo item.
        read(shownList(home), 1);
        final View img = home.findViewById(R.id.img);
        assertEquals(View.VISIBLE, img.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.classBtn).getVisibility());

        img.performClick();
        FullScreenImage full = (FullScreenImage) Host.startNext();
        final TouchImageView picture = (TouchImageView) full.findViewById(R.id.img);
        // The picture loads later; until a BitmapDrawable is set, the fitted scale read below
        // would not belong to the photo.
        Host.runUntil("the picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });
        float fitted = scale(picture);
        // The fingers move from 180 to 300 px apart, a span growth of about 1.67. The test only
        // needs that to beat 1.2, and it stays under MAX_ZOOM.
        pinch(picture, 180, 300);
        assertTrue(scale(picture) > fitted * 1.2f);
        float left = value(picture, Matrix.MTRANS_X);
        // The whole move must come through, which needs keepInView to add no shift. The zoomed
        // image must still cover the view after moving 40 px right.
        drag(picture, 40);
        assertEquals(left + 40, value(picture, Matrix.MTRANS_X), 0.5f);
    }

    @Test
    public void videoItemHandsItsVideoIdToThePlayer() throws Exception {
        // The video item is listed under the second subcategory of the first drawer category.
        final HomePage home = startHome();
        ((ViewGroup) home.findViewById(R.id.subZuiXinJiaoDian)).getChildAt(1).performClick();
        Host.runUntil("活動花絮", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownTitles(home).contains("稽核員的一天");
            }
        });
        // The item is found by title, since the test does not fix its place in the list.
        read(shownList(home), shownTitles(home).indexOf("稽核員的一天"));

        final ViewGroup youtubeFrame = (ViewGroup) home.findViewById(R.id.youtubeFrame);
        Host.runUntil("the player", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return youtubeFrame.getChildCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, youtubeFrame.getVisibility());
        assertEquals(Arrays.asList("Xk3vB9qLm2E"), Host.texts(youtubeFrame));
        assertEquals("稽核員的一天", HomeTest.text(home, R.id.title2));
        assertEquals(View.GONE, home.findViewById(R.id.typeA).getVisibility());

        // An item stored with its video at a full address on the old host.
        News stored = NewsTable.getInstance().getNewsById(1003);
        // With media set to a full address, showConent is expected to hand the player only the id
        // at the end of that address.
        stored.media = "http://203.0.113.10/images/Xk3vB9qLm2E";
        home.showConent(stored);
        Host.pass(Duration.ofMillis(100));
        assertEquals(Arrays.asList("Xk3vB9qLm2E"), Host.texts(youtubeFrame));
    }

    /** Taps the item at this position of a list. */
    static void read(ListView list, int position) {
        // The list position doubles as the item id, and the child view at that position is passed
        // as the clicked view, so the position must be among the laid-out children.
        list.performItemClick(list.getChildAt(position), position, position);
        Host.pass(Duration.ofMillis(10));
    }

    private static float scale(View picture) {
        // MSCALE_X is the horizontal scale, because TouchImageView only scales and translates its
        // matrix.
        return value(picture, Matrix.MSCALE_X);
    }

    private static float value(View picture, int index) {
        // getValues fills the nine entries of the 3x3 matrix, which the Matrix index constants
        // pick out.
        float[] values = new float[9];
        ((TouchImageView) picture).getImageMatrix().getValues(values);
        return values[index];
    }

    // One finger moving from the view's centre this far to the right.
    private static void drag(View view, int distance) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 1, x, 0, y));
        // Four moves, each a quarter of the distance and 20 ms apart: for 40 px the finger sits
        // 10, 20, 30 and then 40 px right of the centre.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(event(down, down + step * 20, MotionEvent.ACTION_MOVE, 1, x + distance * step / 4f, 0, y));
        }
        // The up event ends the gesture; TouchImageView takes no action on it.
        view.dispatchTouchEvent(event(down, down + 100, MotionEvent.ACTION_UP, 1, x + distance, 0, y));
    }

    // Two fingers on a line through the view's centre, moving from this span apart to that one.
    private static void pinch(View view, int fromSpan, int toSpan) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float centre = view.getWidth() / 2f;
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 1, centre - fromSpan / 2f, centre + fromSpan / 2f, y));
        // Pointer index 1 goes in the action bits, so this event is the second finger landing
        // while the first stays down.
        view.dispatchTouchEvent(event(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                centre - fromSpan / 2f, centre + fromSpan / 2f, y));
        for (int step = 1; step <= 10; step++) {
            // The span steps linearly: at step 5 it is 180 + 120 * 5 / 10 = 240, so each finger
            // sits 120 px from the centre.
            float span = fromSpan + (toSpan - fromSpan) * step / 10f;
            view.dispatchTouchEvent(event(down, down + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, centre - span / 2f, centre + span / 2f, y));
        }
        // The second finger lifts; TouchImageView then keeps tracking finger 0.
        view.dispatchTouchEvent(event(down, down + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                centre - toSpan / 2f, centre + toSpan / 2f, y));
        view.dispatchTouchEvent(event(down, down + 310, MotionEvent.ACTION_UP, 1, centre - toSpan / 2f, centre + toSpan / 2f, y));
    }

    /**
     * Gives pointer i the id i, puts pointer 0 at x0 and any other pointer at x1, and gives every
     * pointer the same y, pressure and size. The remaining obtain arguments are zero, except for x
     * and y precisions of 1.
     */
    private static MotionEvent event(long down, long time, int action, int pointers, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
