package com.dravotro.v1;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import helperClass.GCMIntentService;
import helperClass.SessionManager;
import server.StubServer;

import static android.os.Looper.getMainLooper;
import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (FCM and GCM), the notification, its count in the drawer, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        app = RuntimeEnvironment.getApplication();
    }

    /** Hands an event to the app's messaging service as the messaging library does: the one that takes MESSAGING_EVENT. */
    private ServiceController<? extends Service> deliver(Intent event) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        System.out.println("resolved " + info.serviceInfo.name);
        return Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), event)
                .create().startCommand(0, 1);
    }

    /** As TestSupport.waitFor, for the services' 25 s of sleep. */
    private static void waitLong(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static String counter(ListView drawer) {
        TextView count = drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.txtNotificationCount);
        return count.getVisibility() == android.view.View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void fcmMessageNotifiesCountsAndOpensTheIncident() throws Exception {
        HomeActivity home = TestSupport.start(HomeActivity.class, signIn("captain", "sea123"));
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5);
        assertEquals("", counter(drawer));

        ServiceController<? extends Service> fcm = deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.body", "Incident reported on Northwind Aurora")
                .putExtra("msg_type", "IR").putExtra("IncidentId", "1002").putExtra("Count", "3"));
        waitLong(() -> shadowOf(fcm.get()).isStoppedBySelf());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Vessel Tracker", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Incident reported on Northwind Aurora", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor(() -> counter(drawer).equals("3"));
        assertEquals("3", new SessionManager(app).getNotificationCount());

        // Tapping it opens the dashboard, which opens the incident (someone else's: its summary).
        HomeActivity opened = TestSupport.start(HomeActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        waitFor(() -> opened.getSupportFragmentManager().findFragmentByTag("SummaryFragment") != null);
        Fragment summary = opened.getSupportFragmentManager().findFragmentByTag("SummaryFragment");
        assertEquals(1002, summary.getArguments().getInt("HeaderId"));
    }

    @Test
    public void newTokenIsKeptSubscribedAndSentAtTheNextSignIn() throws Exception {
        SessionManager session = new SessionManager(app);
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-from-fcm"));
        waitFor(() -> session.getRegistrationId().equals("token-from-fcm"));
        assertTrue(app.getSharedPreferences("fcm_stand_in", 0).getStringSet("topics", new HashSet<>()).contains("allUsers"));

        // The sign in screen stores the token that getToken gives, and signing in sends it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        signIn("captain", "sea123");
        assertEquals(token, session.getRegistrationId());
        assertEquals(token, StubServer.token(7));
    }

    @Test
    public void gcmMessagePostsTheNotificationAndACountOf0HidesTheCounter() throws Exception {
        Intent intent = signIn("captain", "sea123");
        new SessionManager(app).setNotificationCount("4");
        HomeActivity home = TestSupport.start(HomeActivity.class, intent);
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5 && counter(drawer).equals("4"));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Incident closed:").putExtra("time", "10:45")
                .putExtra("msg_type", "IR").putExtra("IncidentId", "1001").putExtra("Count", "0"));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        ServiceController<GCMIntentService> gcm = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitLong(() -> shadowOf(manager).size() > 0);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Vessel Tracker", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Incident closed: 10:45", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1001", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notificationId"));
        waitFor(() -> counter(drawer).isEmpty());
    }
}
