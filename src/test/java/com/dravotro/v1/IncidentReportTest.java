package com.dravotro.v1;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helperClass.SessionManager;

import static com.dravotro.v1.TestSupport.signIn;
import static com.dravotro.v1.TestSupport.waitFor;

/** Incident reports: the draft form, the notify step, the summary, submission and the history. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class IncidentReportTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    private HomeActivity openReports(String vessel) {
        Intent intent = signIn("captain", "sea123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DashboardFragment") != null);
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        waitFor(() -> drawer.getCount() == 5);
        new SessionManager(home).setVslObjID(vessel);
        drawer.performItemClick(null, 2, 2);
        waitFor(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("IncidentReportFragment");
            return f != null && f.isResumed();
        });
        return home;
    }

    /** The row of the list that shows the given text. */
    private static android.view.View row(android.view.ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View child = list.getChildAt(i);
            if (has(child, text)) return child;
        }
        return null;
    }

    private static boolean has(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (has(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void explore() {
        HomeActivity home = openReports("5002");
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("IncidentReportFragment");
        for (int i = 0; i < 30; i++) waitFor(() -> true);
        EditText date = f.getView().findViewById(R.id.edtDate);
        System.out.println("DATE " + date.getText());
        Spinner type = f.getView().findViewById(R.id.spnIncidentType);
        type.setSelection(1);
        for (int i = 0; i < 10; i++) waitFor(() -> true);
        ListView ques = f.getView().findViewById(R.id.lstQuesAns);
        System.out.println("QUES " + ques.getCount() + " children " + ques.getChildCount());
        EditText a1 = ques.getChildAt(1).findViewById(R.id.edtAnswer);
        EditText a2 = ques.getChildAt(2).findViewById(R.id.edtAnswer);
        System.out.println("focus " + a1.requestFocus());
        a1.setText("Hit the pier.");
        System.out.println("focus2 " + a2.requestFocus());
        f.getView().findViewById(R.id.btnNotify).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("NotifyFragment") != null
                && home.getSupportFragmentManager().findFragmentByTag("NotifyFragment").isResumed());
        Fragment n = home.getSupportFragmentManager().findFragmentByTag("NotifyFragment");
        for (int i = 0; i < 10; i++) waitFor(() -> true);
        android.widget.ExpandableListView lst = n.getView().findViewById(R.id.lstNotify);
        for (int i = 0; i < lst.getChildCount(); i++) {
            android.view.View c = lst.getChildAt(i);
            android.widget.TextView t = c.findViewById(R.id.txtName);
            if (t == null) t = c.findViewById(R.id.txtGroupName);
            System.out.println("ROW " + t.getText());
        }
        row(lst, "Anna Lindqvist").findViewById(R.id.imgSms).performClick();
        row(lst, "Tomasz Nowak").findViewById(R.id.imgEmail).performClick();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        n.getView().findViewById(R.id.btnNext).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SummaryFragment") != null
                && home.getSupportFragmentManager().findFragmentByTag("SummaryFragment").isResumed());
        Fragment s = home.getSupportFragmentManager().findFragmentByTag("SummaryFragment");
        for (int i = 0; i < 10; i++) waitFor(() -> true);
        ListView sum = s.getView().findViewById(R.id.lstSummary);
        for (int i = 0; i < sum.getAdapter().getCount() - 1; i++) {
            android.view.View c = sum.getAdapter().getView(i, null, sum);
            System.out.println("SUM " + ((android.widget.TextView) c.findViewById(R.id.lblName)).getText() + " = " + ((android.widget.TextView) c.findViewById(R.id.lblValue)).getText());
        }
        ListView nl = s.getView().findViewById(R.id.lstNotify);
        System.out.println("NOTI " + (nl.getAdapter() == null ? -1 : nl.getAdapter().getCount()));
        s.getView().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != d && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog d2 = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DLG " + ((android.widget.TextView) d2.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void explore2() {
        Intent intent = signIn("captain", "sea123");
        SessionManager session = new SessionManager(org.robolectric.RuntimeEnvironment.getApplication());
        session.setVslObjID("5001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DashboardFragment") != null);
        DashboardFragment dash = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DashboardFragment");
        waitFor(() -> dash.ownIconRendered != null);
        for (int i = 0; i < 20; i++) waitFor(() -> true);
        session.setIsVesselPopUp(true);
        Intent data = new Intent().putExtra(customcontrols.SearchCustomActivity.TAG_RECORD_TYPE, "VESSEL")
                .putExtra(customcontrols.SearchCustomActivity.TAG_RECORD_ID, 5001)
                .putExtra(customcontrols.SearchCustomActivity.TAG_RECORD_NAME, "Northwind Aurora");
        home.onActivityResult(200, android.app.Activity.RESULT_OK, data);
        for (int i = 0; i < 40; i++) waitFor(() -> true);
        System.out.println("MARKERS " + dash.ownIconRendered.getMarkers().keySet() + " btn " + home.findViewById(R.id.btnIncident) + " inc " + dash.mMarkers.get("V5001").getIncidentId() + " parent " + ((android.view.View) home.findViewById(R.id.btnIncident).getParent().getParent()) );
        waitFor(() -> {
            android.view.View b = home.findViewById(R.id.btnIncident);
            return b != null && b.isShown();
        });
        home.findViewById(R.id.btnIncident).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SummaryFragment") != null
                && home.getSupportFragmentManager().findFragmentByTag("SummaryFragment").isResumed());
        Fragment s = home.getSupportFragmentManager().findFragmentByTag("SummaryFragment");
        for (int i = 0; i < 10; i++) waitFor(() -> true);
        ListView sum = s.getView().findViewById(R.id.lstSummary);
        for (int i = 0; i < sum.getAdapter().getCount() - 1; i++) {
            android.view.View c = sum.getAdapter().getView(i, null, sum);
            System.out.println("SUM " + ((android.widget.TextView) c.findViewById(R.id.lblName)).getText() + " = " + ((android.widget.TextView) c.findViewById(R.id.lblValue)).getText());
        }
        System.out.println("BTN " + s.getView().findViewById(R.id.btnSubmit).getVisibility());
    }
}
