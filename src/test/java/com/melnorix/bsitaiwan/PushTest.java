/*
 * Plays the push service around the app. It checks the registration request that the app starts,
 * hands back a registration id or an error, and delivers a message. The first test follows the id
 * from storage to the server at the next launch, and checks that an error clears it. The second
 * test checks the notification, and that its intent opens the pushed news under its category
 * through SplashPage and then HomePage.
 */
package com.melnorix.bsitaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnorix.bsitaiwan.Activity.HomePage;
import com.melnorix.bsitaiwan.Activity.SplashPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import host.Host;

/** Google's push service is played here: it takes the registration request and delivers its intents. */
public class PushTest extends AppTestCase {

    /**
     * Action of the intents that carry a registration result, either an id or an error.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    @Test
    public void registrationIdIsStoredAndPostedToTheServerAtTheNextStart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Host.launch();
        // The request is only peeked, not taken, so the sender check below still finds it.
        Host.runUntil("the registration request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent request = shadowOf(app).peekNextStartedService();
                return request != null && "com.google.android.c2dm.intent.REGISTER".equals(request.getAction());
            }
        });
        assertEquals("YOUR_GCM_SENDER_ID", shadowOf(app).peekNextStartedService().getStringExtra("sender"));

        deliver(new Intent(REGISTRATION).putExtra("registration_id", "APA91-test-token"));
        Host.runUntil("the stored id", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "APA91-test-token".equals(GCMessaging.getRegistrationId(app));
            }
        });

        // A second launch, with the id now stored, is expected to post it once, so visitors holds
        // exactly that token.
        Host.launch();
        Host.runUntil("the server to store the token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.visitors().isEmpty();
            }
        });
        assertEquals(Collections.singletonList("APA91-test-token"), server.visitors());

        // An error result is expected to clear the stored id, so that getRegistrationId returns an
        // empty string.
        deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        Host.runUntil("the id to be cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "".equals(GCMessaging.getRegistrationId(app));
            }
        });
    }

    @Test
    public void messageIsNotifiedAndItsNewsOpensUnderItsCategory() throws Exception {
        // The app is started and has loaded its data before the message arrives.
        startHome();
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The message names the news item by id and carries its title. The notification shows that
        // title as its text, under a fixed title.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("NewsId", "1012")
                .putExtra("gcm.notification.title", "BSI 台灣分公司簡介"));
        Host.runUntil("the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("BSI Taiwan", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("BSI 台灣分公司簡介", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the notification's intent is expected to start SplashPage, which after its 5 s
        // wait opens HomePage with that news.
        notification.contentIntent.send();
        SplashPage splash = (SplashPage) Host.startNext();
        Host.pass(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        final HomePage home = (HomePage) Host.startNext();
        Host.runUntil("the pushed news", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "BSI 台灣分公司簡介".equals(HomeTest.text(home.findViewById(R.id.newsContent), R.id.title));
            }
        });
        assertEquals(View.VISIBLE, home.findViewById(R.id.newsContent).getVisibility());
        // The navigation title shows the category of the pushed item.
        assertEquals("關於BSI", HomeTest.text(home, R.id.navTitle));
    }

    // The push service hands an intent to the app's receiver, which starts GCMIntentService.
    private static void deliver(Intent intent) throws Exception {
        // The 10 ms pause lets the receiver run before Host.startServices runs the service it
        // started.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.addCategory("com.melnorix.bsitaiwan"));
        Host.pass(Duration.ofMillis(10));
        Host.startServices();
    }
}
