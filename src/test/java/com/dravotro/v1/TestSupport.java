package com.dravotro.v1;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joins the tests to the stand-in web service and waits for the app's asynchronous work. */
public final class TestSupport {
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    private TestSupport() {
    }

    /** Starts the stand-in service (once per class loader); AppConfig reads its URL. */
    public static void startService() throws Exception {
        StubServer.start();
    }

    /**
     * Runs the main looper, moving its clock on 100 ms a step, until the condition holds; Volley
     * answers arrive from its own threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types the credentials into LoginActivity and signs in; returns the intent that opens HomeActivity. */
    public static Intent signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txtemail)).setText(user);
        ((TextView) login.findViewById(R.id.txtpassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Waits for a snackbar in the given layout, takes it off the layout and returns its text. */
    public static String takeSnackbar(ViewGroup layout) {
        waitFor(() -> layout.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView text = layout.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) {
                layout.removeViewAt(i);
                return text.getText().toString();
            }
        }
        return null;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * As Android does around the activity that the caller started for a result: pauses the caller,
     * starts the other, stops the caller, lets the step act on the other, then restarts the caller,
     * hands it the result and resumes it.
     */
    public static <T extends Activity> void aroundForResult(Activity caller, Class<T> type, Consumer<T> step) {
        ActivityController<?> controller = controllers.get(caller);
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        controller.pause();
        T other = start(type, asked.intent);
        controller.stop();
        step.accept(other);
        assertTrue(other.isFinishing());
        controller.restart();
        shadowOf(caller).receiveResult(asked.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        controller.resume();
    }
}
