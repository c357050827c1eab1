/*
 * The run command's host part (README): starts the BSI server replacement, launches the
 * app in Robolectric from its launcher activity as Android does, lets the splash wait
 * pass, then prints what HomePage shows and writes a PNG of its screen to
 * target/home_page.png.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnorix.bsitaiwan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import bsiserver.BsiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ShowHomePage {

    private static final int[][] DRAWER = {
            {R.id.ZuiXinJiaoDian, R.id.subZuiXinJiaoDian},
            {R.id.XunLianXiaoYuan, R.id.subXunLianXiaoYuan},
            {R.id.BiaoZhunYiTi, R.id.subBiaoZhunYiTi},
            {R.id.ChanYeZhuTi, R.id.subChanYeZhuTi},
            {R.id.AboutBSI, R.id.subAboutBSI}};

    @Test
    public void run() throws Exception {
        BsiServer server = BsiServer.start();
        try {
            final Activity splash = Host.launch();
            Host.runUntil("the splash wait", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return splash.isFinishing();
                }
            });
            final Activity home = Host.startNext();
            if (home == null) {
                throw new AssertionError("SplashPage opened nothing: the server gave no categories");
            }
            Host.runUntil("the first news list", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shownList(home) != null && shownList(home).getChildCount() > 0;
                }
            });

            System.out.println("== " + home.getClass().getSimpleName() + ": " + text(home.findViewById(R.id.navTitle)));
            System.out.println("Drawer:");
            for (int[] row : DRAWER) {
                System.out.println("  " + Host.texts(home.findViewById(row[0])) + " " + Host.texts(home.findViewById(row[1])));
            }
            System.out.println("Tabs: " + Host.texts(home.findViewById(R.id.slideTab)));
            System.out.println("News:");
            ListView list = shownList(home);
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + Host.texts(list.getChildAt(i)));
            }

            View screen = home.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/home_page.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/home_page.png");
        } finally {
            server.stop();
        }
    }

    private static ListView shownList(Activity home) {
        ViewPager viewPager = (ViewPager) home.findViewById(R.id.viewPager);
        View page = viewPager.findViewWithTag(viewPager.getCurrentItem());
        return page == null ? null : (ListView) page.findViewById(R.id.list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
