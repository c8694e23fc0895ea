/*
 * Exercises push handling under Robolectric: it delivers Firebase messaging events to the service
 * the manifest registers for MESSAGING_EVENT and a GCM broadcast to the app, then checks the
 * notifications posted, the intents they carry, the drawer's notification counter and the stored
 * push token. deliver resolves and starts the service, notifications polls the NotificationManager
 * shadow while idling the main looper, counter reads the drawer's badge, and message builds an IR
 * event. Tests then start HomeActivity with a notification's saved intent to see which fragment
 * opens and with which arguments.
 */
package com.dravotro.v1;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;

import helperClass.GCMIntentService;
import helperClass.SessionManager;
import server.StubServer;

import static android.os.Looper.getMainLooper;
import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.start;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (FCM, GCM), their notification and count, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        app = RuntimeEnvironment.getApplication();
    }

    /** As the messaging library does: starts the app's service for MESSAGING_EVENT with the event. */
    private ServiceController<? extends Service> deliver(Intent event) throws Exception {
        // The service class is resolved from the package manager by action and package and loaded
        // by name, so the test does not depend on which class handles the event.
        String name = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(app.getPackageName()), 0).serviceInfo.name;
        // The controller is returned after start id 1, so later messages can go to the same
        // service instance with start ids 2 and 3.
        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().startCommand(0, 1);
    }

    /** Waits out the services' 5 x 5 s of sleep for each message, then returns the notifications. */
    private List<Notification> notifications(int count) throws InterruptedException {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Up to 1200 rounds of 100 ms, about two minutes, each idling the main looper and sleeping
        // in real time so the services' threads can run; the loop stops as soon as enough
        // notifications exist.
        for (int i = 0; i < 1200 && shadowOf(manager).size() < count; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The exact count is then asserted, so an extra notification fails as well as a missing
        // one.
        assertEquals(count, shadowOf(manager).size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals("Vessel Tracker", notification.extras.getString(Notification.EXTRA_TITLE));
            assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        }
        return shadowOf(manager).getAllNotifications();
    }

    private static String counter(ListView drawer) {
        // Item 2's view is built fresh from the adapter on each call, so it reflects the current
        // count; a hidden badge reads as an empty string whatever its text.
        TextView count = drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.txtNotificationCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static Intent message(String body, String incidentId, String count) {
        // Each extra is a string, including IncidentId and Count, which the app later passes on as
        // notificationId and notificationCount.
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", body)
                .putExtra("msg_type", "IR").putExtra("IncidentId", incidentId).putExtra("Count", count);
    }

    /**
     * Checks that three messages give three notifications, that the counter shows the last Count,
     * and that each notification opens its own incident or, without one, the dashboard alone.
     */
    @Test
    public void eachFcmMessageNotifiesCountsAndOpensItsOwnIncident() throws Exception {
        ListView drawer = start(HomeActivity.class, signIn("captain", "sea123")).findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5 && counter(drawer).isEmpty());
        // The first message carries only a body, so its notification has no incident.
        ServiceController<? extends Service> fcm = deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "Drill done"));
        fcm.withIntent(message("Incident closed", "1001", "2")).startCommand(0, 2);
        fcm.withIntent(message("Incident on Northwind Aurora", "1002", "3")).startCommand(0, 3);
        List<Notification> notifications = notifications(3);
        waitFor(() -> shadowOf(fcm.get()).isStoppedBySelf());
        // The counter follows the Count of the message delivered last, 3.
        waitFor(() -> counter(drawer).equals("3"));
        Notification second = null;
        Intent drill = null;
        for (Notification notification : notifications) {
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            if (text.equals("Drill done")) {
                drill = intent;
                continue;
            }
            boolean closed = text.equals("Incident closed");
            assertEquals(closed ? "1001" : "1002", intent.getStringExtra("notificationId"));
            assertEquals(closed ? "2" : "3", intent.getStringExtra("notificationCount"));
            // second ends up holding the notification for incident 1002; the "1001" one leaves it
            // unchanged.
            second = closed ? second : notification;
        }

        // The second's tap opens the dashboard, which opens its incident; not captain's own: its summary.
        HomeActivity home = start(HomeActivity.class, shadowOf(second.contentIntent).getSavedIntent());
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SummaryFragment") != null);
        // The string extra "1002" arrives as the int argument HeaderId.
        assertEquals(1002, home.getSupportFragmentManager().findFragmentByTag("SummaryFragment").getArguments().getInt("HeaderId"));

        // A message without an incident opens the dashboard alone.
        HomeActivity plain = start(HomeActivity.class, drill);
        waitFor(() -> plain.getSupportFragmentManager().findFragmentByTag("DashboardFragment") != null);
        // With no notificationId the dashboard's argument is 0.
        assertEquals(0, plain.getSupportFragmentManager().findFragmentByTag("DashboardFragment").getArguments().getInt("notificationId"));
    }

    /**
     * Signing in as the officer with the same notificationId opens the report form, not the
     * summary, with HeaderId 1002.
     */
    @Test
    public void theCreatorOfANotifiedIncidentGetsItsReport() {
        HomeActivity home = start(HomeActivity.class, signIn("officer", "port456").putExtra("notificationId", "1002"));
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("IncidentReportFragment") != null);
        assertEquals(1002, home.getSupportFragmentManager().findFragmentByTag("IncidentReportFragment").getArguments().getInt("HeaderId"));
    }

    @Test
    public void gcmMessageNotifiesAndACountOf0HidesTheCounter() throws Exception {
        Intent intent = signIn("captain", "sea123");
        // The count is preset in the session before the activity starts, so the badge shows 4
        // before any message.
        new SessionManager(app).setNotificationCount("4");
        ListView drawer = start(HomeActivity.class, intent).findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5 && counter(drawer).equals("4"));
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Incident closed:").putExtra("time", "10:45")
                .putExtra("msg_type", "IR").putExtra("IncidentId", "1001").putExtra("Count", "0"));
        // Idling runs the receiver, but Robolectric only records the service it starts, so the
        // test checks that it is GCMIntentService and starts it by hand.
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        Notification notification = notifications(1).get(0);
        // The notification text is the message and the time joined by a space, "Incident closed:"
        // and "10:45".
        assertEquals("Incident closed: 10:45", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1001", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notificationId"));
        // A Count of "0" hides the badge, so counter reads it as empty.
        waitFor(() -> counter(drawer).isEmpty());
    }

    /**
     * Checks that a new token is stored in the session and subscribes to "allUsers", and that
     * signing in again stores getToken's token and sends it to the server.
     */
    @Test
    public void newTokenIsKeptSubscribedAndSentAtTheNextSignIn() throws Exception {
        ServiceController<? extends Service> fcm = deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1"));
        waitFor(() -> shadowOf(fcm.get()).isStoppedBySelf());
        SessionManager session = new SessionManager(app);
        assertEquals("t-1", session.getRegistrationId());
        // The subscription is checked through the "topics" string set in shared preferences.
        assertTrue(app.getSharedPreferences("fcm_stand_in", 0).getStringSet("topics", new HashSet<>()).contains("allUsers"));

        // The sign in screen keeps getToken's token and sends it.
        signIn("captain", "sea123");
        // getResult is read at once, so the task is expected to be complete after sign-in.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, session.getRegistrationId());
        // StubServer.token(7) returns the token the server received for user 7.
        assertEquals(token, StubServer.token(7));
    }
}
