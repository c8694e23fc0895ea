/*
 * Robolectric tests that drive the contact directory through the home drawer, the group list and
 * the details screen, against the local stub service. setUp starts the service, signs in and waits
 * until the directory DAO returns six contacts, so each test begins with the synced rows already
 * stored. The helpers read list rows as text, dispatch single touch events, and unwrap chooser
 * intents so that assertions compare the intent a screen would start. The details test also covers
 * the call-permission round trip, swipe directions on the mobile row, and the placeholder shown
 * for a contact without a photo.
 */
package com.dravotro.v1;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import incidentreport.ContactDetailsActivity;
import incidentreport.ContactGroupActivity;
import incidentreport.ContactListAdapter;
import sqlHelper.ContactDirectoryDAO;

import static com.dravotro.v1.TestSupport.start;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The contact directory, its groups and a contact's details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Intent returned by sign-in; the directory test starts HomeActivity with it.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        home = TestSupport.signIn("captain", "sea123");
        ContactDirectoryDAO dao = new ContactDirectoryDAO(RuntimeEnvironment.getApplication());
        // Polls until sync has finished: each pass counts and closes the cursor from
        // fetchContactList(0), and the test moves on only at six rows, the number of contacts the
        // directory list later shows.
        waitFor(() -> {
            Cursor c = dao.fetchContactList(0);
            int n = c.getCount();
            c.close();
            return n == 6;
        });
    }

    /**
     * Flattens the adapter into "text|" entries, mixing letter section headers with contact items;
     * a row of any other type would fail the cast to Section. Example: one header "A" followed by
     * one contact gives "A|<name>|".
     */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            b.append(row instanceof ContactListAdapter.Item ? ((ContactListAdapter.Item) row).text
                    : ((ContactListAdapter.Section) row).text).append('|');
        }
        return b.toString();
    }

    /**
     * Sends a single event at height 270 with the given x. A DOWN and an UP at different x values
     * make up a horizontal swipe on the details list.
     */
    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 270, 0));
    }

    @Test
    public void directoryListsContactsByLetterJumpsAndFilters() {
        HomeActivity activity = start(HomeActivity.class, home);
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // The drawer holds five entries once loaded, and position 3 opens the directory; its side
        // index view shows that the fragment is in place.
        waitFor(() -> drawer.getCount() == 5);
        drawer.performItemClick(null, 3, 3);
        waitFor(() -> activity.findViewById(R.id.sideBar) != null);
        ListView list = activity.findViewById(R.id.myListView);
        // Contacts are sorted by name, with a header before each new first letter, so the six
        // contacts fill ten rows.
        assertEquals("A|Anna Lindqvist|C|Capt. Ivan Horvat|Capt. Sanjay Rao|M|Marco Bianchi|P|Priya Nair|T|Tomasz Nowak|", rows(list));

        // The side index: '#', 'A'..'Z' in rows 9 px high until drawn; 'M' is row 13.
        long t = SystemClock.uptimeMillis();
        // '#' is index row 0 and 'A' is row 1, so 'M' is row 13. y = 13 * 9 + 4 falls inside that
        // 9-pixel row, and the list's selection moves to position 6, the first contact after the M
        // header at position 5.
        activity.findViewById(R.id.sideBar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 13 * 9 + 4, 0));
        waitFor(() -> list.getSelectedItemPosition() == 6);
        assertEquals("M", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edtSearch)).setText("nowak");
        // The lowercase query still matches, and every section header disappears, so the filtered
        // list holds a single contact row.
        waitFor(() -> rows(list).equals("Tomasz Nowak|"));
    }

    /** Filters the groups down to one and opens it; returns its directory list. */
    private static ListView openGroup(ContactGroupActivity groups, String filter) {
        // The group screen reuses the myListView id for its own list.
        ListView list = groups.findViewById(R.id.myListView);
        ((EditText) groups.findViewById(R.id.edtSearch)).setText(filter);
        // Waits until the filter has narrowed the groups to one row, so position 0 below is the
        // group asked for.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The group opens as a fragment. Its view is read only after it resumes; before that,
        // getView could still be null.
        waitFor(() -> !groups.getSupportFragmentManager().getFragments().isEmpty()
                && groups.getSupportFragmentManager().getFragments().get(0).isResumed());
        return groups.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.myListView);
    }

    @Test
    public void groupsShowCountsFilterAndOpenTheirMembers() {
        // The group screen needs no extras, so an empty intent is enough to start it.
        ContactGroupActivity groups = start(ContactGroupActivity.class, new Intent());
        ListView list = groups.findViewById(R.id.myListView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through getView, so the name and count are read as they are
            // displayed, for example "Technical" and "(3)".
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.txtGroupName)).getText())
                    .append(((TextView) row.findViewById(R.id.txtNumber)).getText()).append('|');
        }
        assertEquals("Management(2)|Masters(2)|Technical(3)|", b.toString());
        // The uppercase filter matches "Technical", and that group's three members are shown under
        // letter headers, as in the directory.
        assertEquals("A|Anna Lindqvist|M|Marco Bianchi|T|Tomasz Nowak|", rows(openGroup(groups, "TECH")));
    }

    private static Intent next(ContactDetailsActivity details) {
        // getNextStartedActivity consumes one started intent, so each call to this helper reads
        // the next intent in order.
        Intent intent = shadowOf(details).getNextStartedActivity();
        // A chooser is unwrapped to the intent inside it, so callers check the mail, text or call
        // intent itself.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void detailsShowTheContactAndCallMailOrText() {
        ContactGroupActivity groups = start(ContactGroupActivity.class, new Intent());
        // Position 1 is the first contact after the group's first letter header.
        ListView members = openGroup(groups, "manage");
        members.performItemClick(null, 1, 1);
        // The click only records the intent; the test starts the details screen from that intent.
        ContactDetailsActivity details = start(ContactDetailsActivity.class, shadowOf(groups).getNextStartedActivity());
        assertEquals("Anna Lindqvist", ((TextView) details.findViewById(R.id.txtName)).getText().toString());
        ImageView photo = details.findViewById(R.id.imgProfileImage);
        // The photo loads asynchronously, so the test waits for a bitmap to replace whatever was
        // set first.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // Below the header: mobile, office, mail, address.
        ListView fields = details.findViewById(R.id.lvDetails);
        assertEquals(5, fields.getAdapter().getCount());

        // The call icon of the office row asks for the permission and calls that row once it is granted.
        fields.getAdapter().getView(2, null, fields).findViewById(R.id.imgLeft).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(details).getNextStartedActivity().getAction());
        // No call is started while the permission is still pending.
        assertNull(shadowOf(details).getNextStartedActivity());
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Simulates the user granting the permission under request code 1. The screen then places
        // the call it held back for the office row.
        details.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+65 6221 0101", next(details).getDataString());
        // The permission is denied again so that the row-click path below must also request it.
        shadowOf(details.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);

        fields.performItemClick(null, 2, 2);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes the permission dialog's intent so the next assertion sees whether a call
        // started.
        shadowOf(details).getNextStartedActivity(); // the permission dialog
        assertNull(shadowOf(details).getNextStartedActivity());
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+65 6221 0101", next(details).getDataString());

        fields.performItemClick(null, 3, 3);
        // Position 3 is the mail row; it opens a chooser around a mail intent that carries the
        // address in EXTRA_EMAIL.
        assertEquals("anna.lindqvist@northwind.example", next(details).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Swiping left on the mobile texts it, swiping right calls it.
        touch(fields, MotionEvent.ACTION_DOWN, 240);
        // DOWN at x = 240 and UP at x = 80 make a leftward swipe of 160 px. The item click that
        // follows is then handled as a text message.
        touch(fields, MotionEvent.ACTION_UP, 80);
        fields.performItemClick(null, 1, 1);
        // The SMS intent carries the mobile number in its "address" extra.
        assertEquals("+65 9123 4567", next(details).getStringExtra("address"));
        touch(fields, MotionEvent.ACTION_DOWN, 80);
        // DOWN at x = 80 and UP at x = 240 make a rightward swipe, which turns the next click on
        // the mobile row into a direct ACTION_CALL.
        touch(fields, MotionEvent.ACTION_UP, 240);
        fields.performItemClick(null, 1, 1);
        Intent call = next(details);
        assertEquals(Intent.ACTION_CALL + " tel:+65 9123 4567", call.getAction() + " " + call.getDataString());

        // Without a photo: the placeholder.
        members.performItemClick(null, 3, 3);
        // Position 3 of the group list is the other member, who has no photo; that member's
        // details screen is started the same way.
        ImageView none = start(ContactDetailsActivity.class, shadowOf(groups).getNextStartedActivity()).findViewById(R.id.imgProfileImage);
        waitFor(() -> none.getDrawable() != null);
        // The drawable is compared by its resource id, because the placeholder comes from
        // resources and not from a decoded bitmap.
        assertEquals(R.drawable.profile, shadowOf(none.getDrawable()).getCreatedFromResId());
    }
}
