/*
 * Lists supervisor visit confirmations from the local database, newest first, and lets the driver
 * approve an unapproved one by entering their password again. loadConfirmation reads the rows,
 * sorts them with this class's compare, builds one text line for each, and sends item clicks to
 * showDialog. For an unconfirmed entry the dialog's positive button checks the password, marks the
 * row confirmed in tbConfirmation, adds an approval record to tbConfirmationAprove, and then
 * reloads the list so the row shows "Approved". The back key is ignored; the back button finishes
 * the screen.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.Confirmation;
import com.quatatra.jti.app.DataBase.ConfirmationAprove;
import com.quatatra.jti.app.Handler.DbHandler;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own comparator, which loadConfirmation passes to Collections.sort.
 */
public class ListOfConfirmationActivity extends MainActivity implements Comparator<Confirmation>
{
    private ListView mListView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ListOfConfirmationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_of_confirmation);

        mListView = (ListView) findViewById(R.id.con_listView);

        findViewById(R.id.con_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadConfirmation();
    }

    private void loadConfirmation() {
        final DbHandler dbHandler = new DbHandler(getApplicationContext());

        if (dbHandler.open()) {
            // The sorted list is kept final so that a click position maps to the same entry as the
            // text line built from it.
            final List<Confirmation> list = dbHandler.getConformations();

            Collections.sort(list, this);

            String[] resultList = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {

                Confirmation con = list.get(i);

                Date date = con.SupervisorVisitDate;

                String dateAv = (date == null) ? ("No date av") : (new SimpleDateFormat("dd/MM/yyyy").format(date));

                // For an average of 4.5 with the confirmed flag at 1, the line is the date, "
                // Avg: 4.5      Approved"; any other flag value leaves the status blank.
                resultList[i] = dateAv + "      Avg: " + con.SupervisorVisitAverage + "      " + (con.SupervisorVisitConfirmed == 1 ? "Approved" : "");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_activated_1, resultList);

            mListView.setAdapter(adapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Confirmation confirmation = list.get(position);
                    showDialog(confirmation);
                }
            });
        }
    }

    /**
     * Shows a visit's details. Only unconfirmed visits get the password field and the confirm
     * handling.
     */
    void showDialog(final Confirmation con)
    {
        Date date = con.SupervisorVisitDate;

        String dateAv = (date == null) ? "" : new SimpleDateFormat("dd/MM/yyyy").format(date);

        String by_on = (date == null) ? "" : (" on " + dateAv);
        String dn = date == null ? "Date not av" : dateAv;

        // With a date the title reads "By <name> on dd/MM/yyyy"; without one it is just "By
        // <name>".
        String title = "By " + con.SupervisorName + by_on;
        // A type id of 1 shows "Work with"; every other id shows "Work behind".
        String message = "Type: " + (con.SupervisorVisitTypeId == 1 ? "Work with" : "Work behind") + "\n"
                + "Avg: " + con.SupervisorVisitAverage + "\n"
                + "On: " + dn + " " + con.SupervisorVisitTime + "\n"
                + "Message: " + con.SupervisorVisitRecommendations + "\n";

        final boolean isConfirmed = (con.SupervisorVisitConfirmed == 1);

        final EditText editText = new EditText(this);
        editText.setHint("Your password");
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        AlertDialog.Builder builder  = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setView(isConfirmed ? null : editText)
                .setCancelable(true);

        if (!isConfirmed) {
            // The null listener here is replaced below, because getButton returns a button only
            // after the dialog has been shown.
            builder
                    .setPositiveButton("Confirmed", null)
                    .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                        }
                    });

        final AlertDialog dialog = builder.show();

        // Pressing Done on the keyboard clicks the positive button, so it acts like tapping
        // "Confirmed".
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Button yesButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    yesButton.performClick();

                    return true;
                }

                return false;
            }
        });

        if (!isConfirmed) {
            // Replace the default listener so the dialog stays open on a missing or wrong password
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DbHandler dbHandler = new DbHandler(getApplicationContext());

                    // If the database does not open, no password check runs and the code still
                    // reloads the list and dismisses the dialog below.
                    if (dbHandler.open()) {

                        if (editText.getText().toString().isEmpty()) {

                            Toast.makeText(getApplicationContext(),"Please enter your password to confirm", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The typed password is checked by DbHandler; a wrong one keeps the dialog
                        // open with a toast.
                        if (!dbHandler.isCorrectPassword(editText.getText().toString())) {

                            Toast.makeText(getApplicationContext(), "Wrong password", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Sets SupervisorVisitConfirmed to "1" on the row whose ConfirmationId
                        // matches.
                        dbHandler.update("tbConfirmation",
                                new String[] { "SupervisorVisitConfirmed" },
                                new String[] { String.valueOf(1)},
                                "ConfirmationId",
                                con.ConfirmationId);

                        ConfirmationAprove ca = new ConfirmationAprove();
                        ca.ConfirmationId = con.ConfirmationId;
                        ca.ConfirmationSupervisorId = con.SupervisorId;
                        // The driver id and name come from DbHandler, not from the visit.
                        ca.ConfirmationDriverId = dbHandler.getDriverId();
                        ca.ConfirmationDriverName = dbHandler.getDriverName();
                        // Local time to the minute with no seconds or zone, in the form
                        // yyyy-MM-ddTHH:mm.
                        ca.ConfirmationDriverConfirmedDate = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm")).format(new Date());

                        dbHandler.InsertQueryIgnore("tbConfirmationAprove",
                                new String[] {"ConfirmationId", "ConfirmationDriverId", "ConfirmationDriverName", "ConfirmationDriverConfirmedDate", "ConfirmationSupervisorId" },
                                new String[] { ca.ConfirmationId, String.valueOf(ca.ConfirmationDriverId), ca.ConfirmationDriverName, ca.ConfirmationDriverConfirmedDate, String.valueOf(ca.ConfirmationSupervisorId)});
                    }

                    // Rebuilding the adapter makes the row show "Approved" after the dialog
                    // closes.
                    loadConfirmation();
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public int compare(Confirmation o1, Confirmation o2) {

        // When both dates are set, the newer date comes first; on the same date the later visit
        // time comes first. Two null dates compare as equal.
        if (o1.SupervisorVisitDate != null && o2.SupervisorVisitDate != null) {

            if (o1.SupervisorVisitDate.equals(o2.SupervisorVisitDate)) {

                return o2.SupervisorVisitTime.compareTo(o1.SupervisorVisitTime);
            }

            return o2.SupervisorVisitDate.compareTo(o1.SupervisorVisitDate);
        }

        // Entries without a date come after those with one.
        return Boolean.compare(o1.SupervisorVisitDate == null, o2.SupervisorVisitDate == null);
    }

    /**
     * Swallows the back key.
     */
    @Override
    public void onBackPressed()
    {

    }

}
