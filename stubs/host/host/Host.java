/*
 * Host stand-in: what Android does for the app, done with Robolectric. It starts the
 * manifest's launcher activity, runs the main thread and the windows' frames while the
 * app's own threads work, and starts the activities and services that the app asked for.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Host {

    private Host() {
    }

    /** Starts the launcher activity of the manifest, as the launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        List<ResolveInfo> launchers = application.getPackageManager().queryIntentActivities(main, 0);
        // Android allows several launcher activities; here exactly one is required.
        if (launchers.size() != 1) {
            throw new IllegalStateException("the manifest names " + launchers.size() + " launcher activities");
        }
        main.setClassName(application, launchers.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity startNext() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Starts the app's services that were asked for, in order, each running its command. */
    public static void startServices() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // Unlike Android, intents for other packages, such as the push service's REGISTER, are
            // dropped here.
            if (intent.getComponent() != null && application.getPackageName().equals(intent.getComponent().getPackageName())) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Each start builds a new service with start id 1, unlike Android, which reuses a
                // running service.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main thread, its clock going with the real one, until the condition holds (15 s at most). */
    public static void runUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            drawFrame();
        }
    }

    // Robolectric draws no frames; at each frame a view's scroll goes on in computeScroll(), as drawing calls it.
    private static void drawFrame() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            computeScroll(windows.getRootView(name));
        }
    }

    private static void computeScroll(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The texts that the TextViews in a view show, depth first. */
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

    /** Lets this much time pass on the main thread at once. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
