package com.dravotro.v1;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import incidentreport.ContactDetailsActivity;
import incidentreport.ContactGroupActivity;
import incidentreport.ContactListAdapter;
import sqlHelper.ContactDirectoryDAO;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The contact directory, its groups and a contact's details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        signIn("captain", "sea123");
        ContactDirectoryDAO dao = new ContactDirectoryDAO(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            Cursor c = dao.fetchContactList(0);
            int n = c.getCount();
            c.close();
            return n == 6;
        });
    }

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            b.append(row instanceof ContactListAdapter.Section ? ((ContactListAdapter.Section) row).text
                    : ((ContactListAdapter.Item) row).text).append('|');
        }
        return b.toString();
    }

    @Test
    public void directoryListsContactsByLetterAndFilters() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5);
        drawer.performItemClick(null, 3, 3);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("ContactDirectoryFragment") != null
                && home.getSupportFragmentManager().findFragmentByTag("ContactDirectoryFragment").isResumed());
        View view = home.getSupportFragmentManager().findFragmentByTag("ContactDirectoryFragment").getView();
        ListView list = view.findViewById(R.id.myListView);
        assertEquals("A|Anna Lindqvist|C|Capt. Ivan Horvat|Capt. Sanjay Rao|M|Marco Bianchi|P|Priya Nair|T|Tomasz Nowak|", rows(list));

        // The side index is '#', 'A'..'Z' in rows 9 px high until it is drawn: 'M' is row 13.
        touch(view.findViewById(R.id.sideBar), MotionEvent.ACTION_DOWN, 5, 13 * 9 + 4);
        waitFor(() -> list.getSelectedItemPosition() == 6);
        assertEquals("M", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.edtSearch)).setText("nowak");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Tomasz Nowak|", rows(list));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Opens the group screen, filters it and opens the first group left; returns its directory list. */
    private static ListView openGroup(ContactGroupActivity groups, String filter) {
        ListView list = groups.findViewById(R.id.myListView);
        ((EditText) groups.findViewById(R.id.edtSearch)).setText(filter);
        waitFor(() -> list.getAdapter().getCount() == (filter.isEmpty() ? 3 : 1));
        list.performItemClick(null, 0, 0);
        waitFor(() -> !groups.getSupportFragmentManager().getFragments().isEmpty()
                && groups.getSupportFragmentManager().getFragments().get(0).isResumed());
        return groups.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.myListView);
    }

    @Test
    public void groupsShowCountsFilterAndOpenTheirMembers() {
        ContactGroupActivity groups = TestSupport.start(ContactGroupActivity.class, new Intent());
        ListView list = groups.findViewById(R.id.myListView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.txtGroupName)).getText())
                    .append(((TextView) row.findViewById(R.id.txtNumber)).getText()).append('|');
        }
        assertEquals("Management(2)|Masters(2)|Technical(3)|", b.toString());

        ListView members = openGroup(groups, "TECH");
        assertEquals("A|Anna Lindqvist|M|Marco Bianchi|T|Tomasz Nowak|", rows(members));
        assertEquals(View.GONE, ((View) members.getParent()).findViewById(R.id.imgContactGroup).getVisibility());
    }

    private static Intent next(ContactDetailsActivity details) {
        Intent intent = shadowOf(details).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void detailsShowTheContactAndCallMailOrText() {
        ContactGroupActivity groups = TestSupport.start(ContactGroupActivity.class, new Intent());
        ListView members = openGroup(groups, "manage");
        members.performItemClick(null, 1, 1);
        ContactDetailsActivity details = TestSupport.start(ContactDetailsActivity.class, shadowOf(groups).getNextStartedActivity());
        assertEquals("Anna Lindqvist", ((TextView) details.findViewById(R.id.txtName)).getText().toString());
        ImageView photo = details.findViewById(R.id.imgProfileImage);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        ListView fields = details.findViewById(R.id.lvDetails);
        assertEquals(5, fields.getAdapter().getCount());

        // Row 2 is the office phone: the call waits for the permission.
        fields.performItemClick(null, 2, 2);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(details).getNextStartedActivity();
        assertNull(shadowOf(details).getNextStartedActivity());
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+65 6221 0101", next(details).getDataString());

        fields.performItemClick(null, 3, 3);
        Intent mail = next(details);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("anna.lindqvist@northwind.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Swiping left on the mobile texts it, swiping right calls it.
        touch(fields, MotionEvent.ACTION_DOWN, 260, 300);
        touch(fields, MotionEvent.ACTION_UP, 20, 300);
        fields.performItemClick(null, 1, 1);
        assertEquals("+65 9123 4567", next(details).getStringExtra("address"));
        touch(fields, MotionEvent.ACTION_DOWN, 20, 300);
        touch(fields, MotionEvent.ACTION_UP, 260, 300);
        fields.performItemClick(null, 1, 1);
        Intent call = next(details);
        assertEquals(Intent.ACTION_CALL + " tel:+65 9123 4567", call.getAction() + " " + call.getDataString());

        // A contact without a photo shows the placeholder.
        groups.onBackPressed();
        members = openGroup(groups, "manage");
        members.performItemClick(null, 3, 3);
        details = TestSupport.start(ContactDetailsActivity.class, shadowOf(groups).getNextStartedActivity());
        ImageView none = details.findViewById(R.id.imgProfileImage);
        waitFor(() -> none.getDrawable() != null);
        assertEquals(R.drawable.profile, shadowOf(none.getDrawable()).getCreatedFromResId());
    }
}
