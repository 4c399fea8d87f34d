/*
 * Tests the supervisor confirmation list: rows inserted into tbConfirmation by a helper appear
 * newest first as date and average lines, and tapping one asks for the logged-in driver's password
 * before marking it confirmed and writing an approval row. A second test calls the activity's
 * compare directly to pin the order of equal dates and missing dates.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.quatatra.jti.app.DataBase.Confirmation;
import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListOfConfirmationActivityTest extends AppTestSupport {

    private void confirmation(String id, String date, String time, String average) {
        // All rows share supervisor 7, one name, one recommendation text and type 1; only id,
        // date, time and average differ between calls.
        new DbHandler(app).InsertQueryIgnore("tbConfirmation", new String[]{"ConfirmationId", "SupervisorId", "SupervisorName", "SupervisorVisitDate",
                "SupervisorVisitTime", "SupervisorVisitRecommendations", "SupervisorVisitAverage", "SupervisorVisitTypeId"},
                new String[]{id, "7", "Nadia Aoun", date, time, "Keep the shelf full", average, "1"});
    }

    @Test
    public void listsNewestFirstAndConfirmsWithTheDriversPassword() {
        loginDriver(1);
        confirmation("C1", "12/10/2026", "10:30", "4.5");
        confirmation("C2", "12/12/2026", "09:15", "3.8");
        confirmation("C3", "12/12/2026", "11:00", "4.0");
        ListOfConfirmationActivity activity = Robolectric.buildActivity(ListOfConfirmationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.con_listView);
        // C3 and C2 share a date, so the later time of C3 puts it first; the date is shown day
        // first, unlike the month-first stored text, then six spaces, the average, six spaces and
        // a status that is empty until approval.
        assertEquals("12/12/2026      Avg: 4.0      ", list.getAdapter().getItem(0));
        assertEquals("12/12/2026      Avg: 3.8      ", list.getAdapter().getItem(1));
        assertEquals("10/12/2026      Avg: 4.5      ", list.getAdapter().getItem(2));

        // Position 1 is C2; the dialog's view is the password EditText itself, and empty input
        // then a wrong password only toast, so the same dialog is confirmed again with the right
        // one.
        shadowOf(list).performItemClick(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = (EditText) shadowOf(dialog).getView();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter your password to confirm", ShadowToast.getTextOfLatestToast());
        password.setText("2222");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        password.setText("1111");
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Approval sets SupervisorVisitConfirmed on C2 and records driver 1 with supervisor 7 in
        // tbConfirmationAprove; the refreshed list appends Approved to that row.
        assertEquals(1, count("select count(*) from tbConfirmation where ConfirmationId = 'C2' and SupervisorVisitConfirmed = 1"));
        assertEquals(1, count("select count(*) from tbConfirmationAprove where ConfirmationId = 'C2' and ConfirmationDriverId = 1 and ConfirmationSupervisorId = 7"));
        assertEquals("12/12/2026      Avg: 3.8      Approved", ((ListView) activity.findViewById(R.id.con_listView)).getAdapter().getItem(1));
    }

    @Test
    public void equalDatesAreOrderedByTimeAndMissingDatesComeLast() throws Exception {
        // The Confirmation objects are built by hand, and compare is called on an activity created
        // with new and never set up, so the ordering needs no database or screen.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Confirmation early = new Confirmation();
        early.SupervisorVisitDate = format.parse("12/12/2026");
        early.SupervisorVisitTime = "09:15";
        Confirmation late = new Confirmation();
        late.SupervisorVisitDate = format.parse("12/12/2026");
        late.SupervisorVisitTime = "11:00";
        Confirmation undated = new Confirmation();
        ListOfConfirmationActivity activity = new ListOfConfirmationActivity();
        // A negative result puts the first argument earlier, so the later time sorts first; an
        // undated confirmation sorts after a dated one whichever side it is on, and two undated
        // ones compare as 0.
        assertEquals(true, activity.compare(late, early) < 0);
        assertEquals(true, activity.compare(early, late) > 0);
        assertEquals(true, activity.compare(undated, late) > 0);
        assertEquals(true, activity.compare(early, undated) < 0);
        assertEquals(0, activity.compare(undated, new Confirmation()));
    }
}
