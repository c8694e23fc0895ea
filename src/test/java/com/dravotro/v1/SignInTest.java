/*
 * Checks sign in against StubServer: the refusal messages, an accepted answer with no profile, the
 * stored session and tables, locale-independent coordinates, drawer navigation with Back, and sign
 * out with its confirmation. Each test builds its activities with Robolectric and waits through
 * TestSupport.waitFor, which moves the main looper on while Volley answers arrive. One test runs
 * its own local HttpServer and points AppConfig.URL_LOGIN at it, restoring the field afterwards.
 */
package com.dravotro.v1;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import helperClass.SessionManager;
import sqlHelper.HomeDBHelper;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.takeSnackbar;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, the stored session, the drawer and sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    /**
     * takeSnackbar removes the snackbar it reads, so repeated calls on one activity each wait for
     * a new message rather than finding the previous one.
     */
    private String clickSignIn(LoginActivity login, String user, String password) {
        ((android.widget.TextView) login.findViewById(R.id.txtemail)).setText(user);
        ((android.widget.TextView) login.findViewById(R.id.txtpassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        return takeSnackbar((CoordinatorLayout) login.findViewById(R.id.snackbarLayout));
    }

    @Test
    public void missingOrWrongCredentialsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A user name left empty and a password of one space get the "both missing" message, so
        // the space does not count as a password.
        assertEquals("Please enter login credentials.", clickSignIn(login, "", " "));
        assertEquals("Please enter the user name.", clickSignIn(login, "", "sea123"));
        assertEquals("Please enter the password.", clickSignIn(login, "captain", ""));
        assertEquals("Invalid username/password", clickSignIn(login, "captain", "wrong"));
        // None of the refused attempts leaves a stored session.
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void anAcceptedSignInThatCannotBeStoredStaysSignedOutAndSaysSo() throws Exception {
        // A service that accepts the user but sends no profile row.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Authenticated, but with an empty profile list, so there is nothing to store.
            byte[] body = "{\"CommonEntity\":[{\"IsAuthenticated\":\"Y\"}],\"ProfileEntity\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // URL_LOGIN is static and shared by every test, so the old value is kept and put back in
        // finally even when an assertion fails.
        String url = AppConfig.URL_LOGIN;
        AppConfig.URL_LOGIN = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals("Unable to sign in. Please try again.", clickSignIn(login, "captain", "sea123"));
            assertFalse(new SessionManager(login).isLoggedIn());
            // getLatestDialog would be null if no dialog had been opened; the check is that the
            // dialog opened during sign in is closed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppConfig.URL_LOGIN = url;
            http.stop(0);
        }
    }

    @Test
    public void signInStoresTheSessionAndTablesAndOpensHome() throws Exception {
        Intent home = signIn("captain", "sea123");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        // User 7 and owner "Northwind Shipping" are the values the service returns for this
        // account.
        assertEquals(7, session.getUserID());
        // A device id other than "0" has been stored.
        assertFalse(session.getDeviceID().equals("0"));
        assertEquals("Northwind Shipping", session.getOwnerName());
        assertFalse(new HomeDBHelper(RuntimeEnvironment.getApplication()).getMenuList().isEmpty());

        HomeDBHelper helper = new HomeDBHelper(RuntimeEnvironment.getApplication());
        // Menu count before the partial answers, used to show that they changed nothing.
        int menus = helper.getMenuList().size();
        // A response that lacks a section, or a rights row that lacks a field, keeps what is stored.
        helper.setHomeDetailsSQLite(new JSONObject("{\"OwnersListEntity\":[]}"));
        // A rights row with only MenuCode and none of the other fields.
        helper.setUserRightsSQLite(new JSONObject("{\"MenuRightsEntity\":[{\"MenuCode\":\"1\"}]}"));
        assertEquals(menus, helper.getMenuList().size());
        assertEquals("Northwind Shipping", helper.getOwnerName("101"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void signInStoresPositionsWithADecimalPointWhereTheLocaleWritesCommas() {
        signIn("captain", "sea123");
        VesselModel vessel = new HomeDBHelper(RuntimeEnvironment.getApplication()).getVesselInfo("5001", "101");
        assertEquals("2.15", vessel.getLatitude());
        assertEquals("102.35", vessel.getLongitude());
    }

    private static void assertShown(HomeActivity home, String tag, String title) {
        // The fragment must exist and be resumed, not just be added.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && home.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        // One more 100 ms step lets a title set after the resume reach the action bar.
        waitFor(() -> true);
        assertEquals(title, String.valueOf(home.getSupportActionBar().getTitle()));
    }

    @Test
    public void drawerSwapsSectionsAndBackReturns() {
        Intent intent = signIn("captain", "sea123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DashboardFragment") != null);
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        // Five drawer rows, while nav_drawer_items holds at least seven titles, so drawer
        // positions and title indexes differ.
        waitFor(() -> drawer.getCount() == 5);
        String[] titles = home.getResources().getStringArray(R.array.nav_drawer_items);

        // Crew list, incident report, contact directory; then Back shows each section with its own title.
        String[] tags = {"DashboardFragment", "CrewListFragment", "IncidentReportFragment", "ContactDirectoryFragment"};
        // Title index for each tag: dashboard 0, crew list 3, incident report 5, contact directory
        // 6.
        int[] title = {0, 3, 5, 6};
        for (int i = 1; i < 4; i++) {
            drawer.performItemClick(null, i, i);
            assertShown(home, tags[i], titles[title[i]]);
        }
        // Back goes through the sections in reverse, ending on the dashboard.
        for (int i = 2; i >= 0; i--) {
            home.onBackPressed();
            assertShown(home, tags[i], titles[title[i]]);
        }
        // Back from the dashboard finishes HomeActivity instead of showing another section.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A second start with the session stored skips the sign in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the session stored, LoginActivity finishes at once and starts HomeActivity.
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutAsksFirst() {
        Intent intent = signIn("captain", "sea123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5);
        // Drawer position 4 is sign out, which asks for confirmation first.
        drawer.performItemClick(null, 4, 4);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(home.isFinishing());

        drawer.performItemClick(null, 4, 4);
        // The second tap builds a new dialog, so the wait compares object identity with the first.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        assertFalse(new SessionManager(home).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The service's answer ("You're logged out") is read, not taken for a lost connection.
        long answered = System.currentTimeMillis() + 2000;
        // waitFor keeps stepping the looper for 2 s of real time, so the service's answer can
        // arrive and show its toast.
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNotEquals(AppConfig.NO_INTERNET, ShadowToast.getTextOfLatestToast());
    }
}
