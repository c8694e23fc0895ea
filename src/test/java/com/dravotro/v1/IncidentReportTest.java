/*
 * Drives the incident report screens under Robolectric, signing in as the captain, putting a
 * vessel in the session and stepping from the report form through the notify list to the summary
 * and its submit dialogs. The helpers chain in that order: openReports waits until the form has
 * loaded, toNotify fills the form and returns the notify fragment, summary reads the summary rows,
 * and submit confirms and returns the result message. Each test checks the screens against what
 * IncidentReportDAO reads back from the local database. The h2000dp qualifier gives a tall screen,
 * so lists lay out every row as a child view and row, has and getChildAt can reach all of them
 * without scrolling.
 */
package com.dravotro.v1;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import helperClass.CommonFunctions;
import helperClass.SessionManager;
import incidentreport.ContactsModel;
import incidentreport.NotificationSummaryAdapter;
import incidentreport.QuestionAnswerModel;
import sqlHelper.IncidentReportDAO;
import sqlHelper.VesselPositionsDBHelper;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Incident reports: the draft, the notify step, the summary, submission and the reports of others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class IncidentReportTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    /** Signs in as the captain, selects the vessel as the search screen does and opens IR in the drawer. */
    private static HomeActivity openReports(String vessel) {
        HomeActivity home = TestSupport.start(HomeActivity.class, signIn("captain", "sea123"));
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        // The drawer is clicked at position 2 below, so the click must wait until the adapter has
        // filled all five entries.
        waitFor(() -> drawer.getCount() == 5);
        // The vessel id goes into the session before the drawer click, because the form picks up
        // its vessel when it opens.
        new SessionManager(home).setVslObjID(vessel);
        drawer.performItemClick(null, 2, 2);
        Fragment form = shown(home, "IncidentReportFragment");
        // Loading is taken as finished once the swipe container is disabled and the latest dialog
        // is closed; this assumes a dialog has already been shown, since getLatestDialog is
        // dereferenced.
        waitFor(() -> !form.getView().findViewById(R.id.swipeContainer).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    /**
     * Waits until a fragment with the tag exists and is resumed, so callers can call getView on
     * the result without a null check.
     */
    private static Fragment shown(HomeActivity home, String tag) {
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && home.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The vessel's headers, its draft (status A) first. */
    private static Cursor header(String vessel) {
        // Callers read columns from the cursor without moving it, so they rely on it already being
        // on its first row, the draft.
        return new IncidentReportDAO(RuntimeEnvironment.getApplication()).fetchIncidentHeaderDetails(vessel);
    }

    private static boolean has(View v, String text) {
        // A view matches when it is a TextView whose text equals the given string; contentEquals
        // compares the characters, so a styled CharSequence still matches.
        boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
        // The loop keeps going after a match, so the whole subtree is visited; a non-ViewGroup
        // ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found |= has(((ViewGroup) v).getChildAt(i), text);
        return found;
    }

    private static View row(ViewGroup list, String text) {
        // Only the list's direct children are searched, so a row must be laid out; the first match
        // wins and null means no row shows the text.
        for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    /** Chooses the first incident type, answers the first question and goes on to the notify step. */
    private static Fragment toNotify(HomeActivity home, String answer) {
        View form = shown(home, "IncidentReportFragment").getView();
        ((Spinner) form.findViewById(R.id.spnIncidentType)).setSelection(1);
        ListView questions = form.findViewById(R.id.lstQuesAns);
        // Both the adapter count and the child count must reach 6, so that getChildAt(1) and
        // getChildAt(2) below exist.
        waitFor(() -> questions.getCount() == 6 && questions.getChildCount() == 6);
        EditText first = questions.getChildAt(1).findViewById(R.id.edtAnswer);
        // The edit is focused before typing and focus then moves to the next row's answer, so the
        // first answer has lost focus before Notify is clicked; the tests read that answer back
        // from the database afterwards.
        first.requestFocus();
        first.setText(answer);
        questions.getChildAt(2).findViewById(R.id.edtAnswer).requestFocus();
        form.findViewById(R.id.btnNotify).performClick();
        return shown(home, "NotifyFragment");
    }

    /** The summary's rows as "label=value". */
    private static List<String> summary(Fragment summary) {
        ListView list = summary.getView().findViewById(R.id.lstSummary);
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        // The loop stops one short of the adapter's count, so the last item is never read as a
        // row.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            // Views come straight from the adapter with no convertView, so every item is built,
            // laid out or not; each gives a string such as "Type Of Incident=Collision".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.lblName)).getText() + "=" + ((TextView) row.findViewById(R.id.lblValue)).getText());
        }
        return rows;
    }

    /** Submits from the summary and answers YES; returns the message of the dialog that follows. */
    private static String submit(Fragment summary) {
        summary.getView().findViewById(R.id.btnSubmit).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for a different AlertDialog to become the latest keeps the confirmation's own
        // message from being returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Checks that opening vessel 5004 gives a draft with status A, that the picked date and the
     * answers are written to the database, and that recycling a question row keeps its answer.
     */
    @Test
    public void draftKeepsItsDatePositionTypeAndAnswers() {
        HomeActivity home = openReports("5004");
        View form = shown(home, "IncidentReportFragment").getView();
        Cursor draft = header("5004");
        assertEquals("A", draft.getString(draft.getColumnIndexOrThrow("INCIDENT_STATUS")));
        int id = draft.getInt(draft.getColumnIndexOrThrow("ID"));
        String text = ((EditText) form.findViewById(R.id.edtDate)).getText().toString();
        assertEquals(draft.getString(draft.getColumnIndexOrThrow("INCIDENT_DATE")), text);
        // Only the first ten characters are compared, so the check holds at any time of day the
        // draft was created.
        assertTrue(text.startsWith(CommonFunctions.getCurrentDateWithTime().substring(0, 10)));
        assertEquals("3", ((EditText) form.findViewById(R.id.edtLatDegrees)).getText().toString());
        assertEquals("101", ((EditText) form.findViewById(R.id.edtLongDegrees)).getText().toString());

        form.findViewById(R.id.edtDate).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker") != null);
        Dialog picker = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker")).getDialog();
        DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
        long max = CommonFunctions.getMaxDateForIncident().getTime();
        // The picker's maximum date must be within 60000 ms, one minute, of getMaxDateForIncident,
        // allowing for the time between the two reads.
        assertTrue(Math.abs(date.getMaxDate() - max) < 60000);
        // One day back from now at 10:30 is picked; the expected text is then built from the same
        // Calendar with seconds set to 0 and formatted by convertDateToString.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        android.widget.TimePicker time = find(picker.getWindow().getDecorView(), android.widget.TimePicker.class);
        time.setHour(10);
        time.setMinute(30);
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        String chosen = CommonFunctions.convertDateToString(day.getTime());
        waitFor(() -> chosen.equals(((EditText) form.findViewById(R.id.edtDate)).getText().toString()));
        // The cursor is fetched again, because the date must reach the header row and not only the
        // field.
        draft = header("5004");
        assertEquals(chosen, draft.getString(draft.getColumnIndexOrThrow("INCIDENT_DATE")));

        // An answer typed into a row that is then bound to another question is kept.
        ((Spinner) form.findViewById(R.id.spnIncidentType)).setSelection(1);
        ListView questions = form.findViewById(R.id.lstQuesAns);
        waitFor(() -> questions.getChildCount() == 6);
        View row = questions.getChildAt(1);
        row.findViewById(R.id.edtAnswer).requestFocus();
        ((EditText) row.findViewById(R.id.edtAnswer)).setText("Ran aground.");
        // Passing the same row as convertView rebinds it to question 2 and then back to question
        // 1, as list recycling would.
        questions.getAdapter().getView(2, row, questions);
        questions.getAdapter().getView(1, row, questions);
        // Question 1's first stored answer must still be the typed text after the row was rebound.
        assertEquals("Ran aground.", new IncidentReportDAO(home).fetchQuestionAnswerDetails(id, 1).get(0).getAnswer());

        toNotify(home, "Hit the pier.");
        List<QuestionAnswerModel> answers = new IncidentReportDAO(home).fetchQuestionAnswerDetails(id, 1);
        // Incident type 1 stores 4 answers even though the list showed 6 rows, and toNotify's text
        // has replaced the earlier answer.
        assertEquals(4, answers.size());
        assertEquals("Describe what happened.", answers.get(0).getQuestionStmt());
        assertEquals("Hit the pier.", answers.get(0).getAnswer());
    }

    /**
     * Checks that the notify list shows each group followed by its members, and that toggles are
     * stored per group member.
     */
    @Test
    public void notifyListsGroupsAndStoresTogglesPerMember() {
        HomeActivity home = openReports("5004");
        // Column 0 is read as the header's id, the same value the first test reads from the ID
        // column.
        int id = header("5004").getInt(0);
        Fragment notify = toNotify(home, "");
        ViewGroup list = notify.getView().findViewById(R.id.lstNotify);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtName);
            // A row without txtName is a group header and gives its txtGroupName instead.
            rows.add((name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.txtGroupName)).getText().toString());
        }
        // Anna Lindqvist appears under Management and Technical, so her name alone does not pick a
        // row; row returns the first, under Management.
        assertEquals(Arrays.asList("Management", "Anna Lindqvist", "Priya Nair", "Masters", "Capt. Ivan Horvat",
                "Capt. Sanjay Rao", "Technical", "Anna Lindqvist", "Marco Bianchi", "Tomasz Nowak"), rows);

        row(list, "Anna Lindqvist").findViewById(R.id.imgSms).performClick();
        // Tomasz Nowak has no email, so his email toggle only raises a toast and the count stays
        // at 1.
        row(list, "Tomasz Nowak").findViewById(R.id.imgEmail).performClick();
        assertEquals("Email id not available", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) notify.getView().findViewById(R.id.txtNotifyNumber)).getText().toString());
        // The stored JSON must be an array of objects whose last entry is mapping 1 with SMS Y and
        // email N.
        assertTrue(new IncidentReportDAO(home).getNotifyListJson(id).toString()
                .matches("\\[\\{.*\"GROUP_MAPPING_ID\":\"1\",\"IS_SMS\":\"Y\",\"IS_EMAIL\":\"N\"}]"));
    }

    /**
     * With no vessel in the session, choosing one in the form creates its draft; a submit with
     * incident type 0 is refused with a toast, and with type 1 it succeeds.
     */
    @Test
    public void aVesselChosenInTheFormDraftsItsReportThatIsSubmittedOrRefused() {
        HomeActivity home = openReports("");
        // A vessel of the user's own company takes its position from the local table.
        new VesselPositionsDBHelper(home).getWritableDatabase().execSQL("UPDATE VesselPositionsEntity SET Lat_Min = '16' WHERE VesselObjectId = 5002");
        SearchTest.choose(shown(home, "IncidentReportFragment"), "Borealis", "Northwind Borealis");
        // Choosing the vessel creates exactly one header for 5002.
        waitFor(() -> header("5002").getCount() == 1);
        int draft = header("5002").getInt(0);
        Fragment notify = toNotify(home, "Hit the pier.");
        row(notify.getView().findViewById(R.id.lstNotify), "Priya Nair").findViewById(R.id.imgEmail).performClick();
        notify.getView().findViewById(R.id.btnNext).performClick();
        Fragment summary = shown(home, "SummaryFragment");
        // The Lat_Min of 16 set above is what shows in "Latitude=1°16'N".
        assertTrue(summary(summary).containsAll(Arrays.asList("Vessel Name=Northwind Borealis", "Type Of Incident=Collision",
                "Latitude=1°16'N", "Longitude=103°49'E", "Reported By=Ravi Kumar", "Describe what happened.=Hit the pier.")));
        assertEquals(1, ((ListView) summary.getView().findViewById(R.id.lstNotify)).getCount());

        IncidentReportDAO dao = new IncidentReportDAO(home);
        // The type is cleared in the database, not in the form, so the refusal comes from the
        // stored header.
        dao.updateIncidentHeaderData("INCIDENT_TYPE", "0", "5002", draft);
        summary.getView().findViewById(R.id.btnSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Select the type of incident".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        dao.updateIncidentHeaderData("INCIDENT_TYPE", "1", "5002", draft);
        assertEquals("Incident report submitted successfully", submit(summary));
        Cursor report = header("5002");
        assertEquals("S", report.getString(report.getColumnIndexOrThrow("INCIDENT_STATUS")));
        assertEquals(7, report.getInt(report.getColumnIndexOrThrow("INC_CREATED_BY_ID")));
        // Submitting turns the draft into the report, status S, without adding a second header.
        assertEquals(1, report.getCount());
        assertEquals("Hit the pier.", dao.fetchQuestionAnswerDetails(report.getInt(0), 1).get(0).getAnswer());
    }

    /**
     * Submits vessel 5003's report, then opens it again from the dashboard, adds a contact and
     * submits again.
     */
    @Test
    public void ownReportFromTheDashboardSendsTheNotification() {
        HomeActivity home = openReports("5003");
        Fragment notify = toNotify(home, "Engine room flooded.");
        notify.getView().findViewById(R.id.btnNext).performClick();
        // The dialog submit returns is still open; the next line clicks its positive button to
        // close it.
        submit(shown(home, "SummaryFragment"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((ListView) home.findViewById(R.id.navigation_drawer)).performItemClick(null, 0, 0);
        DashboardFragment dash = (DashboardFragment) shown(home, "DashboardFragment");
        waitFor(() -> dash.mMarkers.size() == 6);
        DashboardTest.openVessel(dash, DashboardTest.map(dash), "5003").findViewById(R.id.btnIncident).performClick();
        Fragment form = shown(home, "IncidentReportFragment");
        // Here loading is taken as finished once the type spinner is disabled and no dialog is
        // showing.
        waitFor(() -> !form.getView().findViewById(R.id.spnIncidentType).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        form.getView().findViewById(R.id.btnNotify).performClick();
        notify = shown(home, "NotifyFragment");
        row(notify.getView().findViewById(R.id.lstNotify), "Marco Bianchi").findViewById(R.id.imgEmail).performClick();
        notify.getView().findViewById(R.id.btnNext).performClick();
        Fragment summary = shown(home, "SummaryFragment");
        assertTrue(summary(summary).contains("Describe what happened.=Engine room flooded."));
        // A second submit of the same report gives the same success message.
        assertEquals("Incident report submitted successfully", submit(summary));
        // The service now keeps Marco Bianchi (mapping 3) for the report.
        assertTrue(new IncidentReportDAO(home).getNotifyListJson(header("5003").getInt(0)).toString().contains("\"GROUP_MAPPING_ID\":\"3\""));
    }

    /**
     * Opens another user's report from the history list and from the dashboard; both show the same
     * summary with Submit hidden.
     */
    @Test
    public void reportsOfOthersOpenReadOnlyFromTheHistoryAndTheDashboard() {
        HomeActivity home = openReports("5004");
        ListView history = shown(home, "IncidentReportFragment").getView().findViewById(R.id.lstIncidentHistory);
        View own = row(history, "Blue Harbour Star");
        assertTrue(has(own, "Grounding") && has(own, "Ravi Kumar"));
        View other = row(history, "Elena Petrova");
        // The child index is passed as the position, which matches the adapter position only
        // because the tall screen lays out every row with no scrolling.
        history.performItemClick(other, history.indexOfChild(other), 0);
        Fragment summary = shown(home, "SummaryFragment");
        List<String> rows = summary(summary);
        assertEquals("Vessel Name=Northwind Aurora", rows.get(0));
        assertTrue(rows.contains("Reported By=Elena Petrova"));
        assertTrue(rows.contains("Damage to own vessel.=Scratches to the port bow plating."));
        assertEquals(View.INVISIBLE, summary.getView().findViewById(R.id.btnSubmit).getVisibility());
        IncidentReportDAO dao = new IncidentReportDAO(home);
        dao.fetchIncidentHistory();
        // The DAO's summary for header 1002 has as many rows as the screen showed.
        assertEquals(rows.size(), dao.fetchIncidentSummaryDetails(1002, "x").size());
        assertEquals("101", dao.getOwnerId(5001).get(0).getOwnerId());
        dao.getLatitudeAndLongitude("5001");
        // getLatitudeAndLongitude is called twice and the second call still gives one row.
        assertEquals(1, dao.getLatitudeAndLongitude("5001").size());

        // A new HomeActivity opens on the dashboard, with the first one left as it was.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, signIn("captain", "sea123")).setup().get();
        DashboardFragment dash = (DashboardFragment) shown(again, "DashboardFragment");
        waitFor(() -> dash.mMarkers.size() == 6);
        DashboardTest.openVessel(dash, DashboardTest.map(dash), "5001").findViewById(R.id.btnIncident).performClick();
        summary = shown(again, "SummaryFragment");
        // Vessel 5001's incident button leads to the same rows as the history row did.
        assertEquals(rows, summary(summary));
        assertEquals(View.INVISIBLE, summary.getView().findViewById(R.id.btnSubmit).getVisibility());
    }

    /**
     * Checks that a recycled row shows the icons of the contact it is bound to, not those of the
     * contact it showed before.
     */
    @Test
    public void aRecycledSummaryRowShowsTheIconsOfItsOwnContact() {
        NotificationSummaryAdapter adapter = new NotificationSummaryAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new ContactsModel(1, 1, "CD", "Anna Lindqvist", "", "Y", "N", "N", "N"),
                new ContactsModel(2, 2, "CD", "Priya Nair", "", "N", "Y", "N", "N"))));
        // The row built for Anna Lindqvist is reused for Priya Nair, whose sixth and seventh
        // arguments, N and Y, show email and hide SMS.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.GONE, row.findViewById(R.id.imgSms).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgEmail).getVisibility());
        // Binding the row back to Anna Lindqvist, Y and N, must show SMS again and hide email.
        row = adapter.getView(0, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgSms).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imgEmail).getVisibility());
    }

    /**
     * Depth-first search that returns v itself or its first descendant of the type, or null if
     * none exists; the cast cannot fail because isInstance was checked first.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
