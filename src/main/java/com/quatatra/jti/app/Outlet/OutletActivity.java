/*
 * Runs the driver's screen for one outlet visit on the current route, working entirely through the
 * local database behind DbHandler. onCreate resolves the open route for this driver, picks the
 * first unvisited visit at or after the stored start sequence (or, failing that, the on-hold
 * visits), and publishes the choice in static fields that other classes can read. The button,
 * spinner and checkbox listeners then change that selection, record a start, finish, hold or
 * deletion in tbVisit, and copy finished rows into tbVisitPush. RouteId and StartSequence must be
 * set before any visit query runs, and every write targets the visit held in VisitId at the time
 * of the click.
 */
package com.quatatra.jti.app.Outlet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.VisitStatus;
import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GPSHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class OutletActivity extends MainActivity {
    /**
     * Name of the outlet now selected; also replaced by the name returned from the edit screen in
     * onActivityResult.
     */
    public static String OutletName;
    /**
     * Outlet id of the selected visit, used by the map lookup and by the deletion queries on
     * tbVisit and tbVisitTemplate.
     */
    public static int OutletId;
    /**
     * Id of the selected visit as read from the cursor; every update, push copy and hold write
     * targets this value, passed through sqlQuote.
     */
    public static String VisitId;
    /**
     * Visit ids in the same order as the names in outlet_spinner, so a spinner position maps
     * straight to a visit id; filled only when an on-hold list is loaded.
     */
    private static String[] visitoutletids;
    /**
     * Lowest VisitSequence that counts as pending, read from tbVisitStart; the Update Sequence
     * button reloads it.
     */
    int StartSequence;
    /**
     * Finish mode of the chosen visit status: 0 means the main button starts a visit, 1 finishes
     * it with GPS in and out, and any other value finishes it without GPS.
     */
    private int VisitStatusFinish;
    EditText outletposname_editText2;
    /**
     * Read from DriverActivity when the instance is built; it is matched against RouteTemplate to
     * find the working route, so it is a template id, not a tbRoute id.
     */
    int RouteTempleteId = DriverActivity.RouteId;
    /**
     * The tbRoute id found in onCreate; being static, it keeps its last value if no open route is
     * found.
     */
    public static int RouteId;
    public static String OutletCode;
    public static String OutletClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet);

        // Driver, route type and the two display flags are copied into locals once; the listeners
        // below use these copies, so later changes in the source classes are not seen here.
        int DriverId = LoginActivity.Driver.DriverId;
        String RouteTypeName = DriverActivity.RouteTypeName;
        int VisualFlag = DriverActivity.VisualFlag;
        int RentalFlag = DriverActivity.RentalFlag;

        this.outletposname_editText2 = (EditText) findViewById(R.id.outletposname_editText2);
        final EditText outletcomment_editText = (EditText) findViewById(R.id.outletcomment_editText);
        final Spinner visit_spinner = (Spinner) findViewById(R.id.outletvist_spinner);
        final Spinner outlet_spinner = (Spinner) findViewById(R.id.outlet_spinner);
        final Button outletback_button = (Button) findViewById(R.id.outletback_button3);
        final Button outletstart_button = (Button) findViewById(R.id.outletstart_button2);
        final Button outletEdit_button = (Button) findViewById(R.id.outletEdit_button2);
        final CheckBox onholde_checkBox = (CheckBox) findViewById(R.id.onholde_checkBox);
        final Button outletupdate_button = (Button) findViewById(R.id.outletupdate_button);
        final Button outletclose_button = (Button) findViewById(R.id.outletdelete_button);
        final Button outletLocation_button = (Button) findViewById(R.id.outletLocation_button);


        // The edit button is shown only when the global FlagEditOutlet option is set.
        if (GlobalOptionsHandler.FlagEditOutlet) {
            outletEdit_button.setVisibility(View.VISIBLE);
        } else {
            outletEdit_button.setVisibility(View.GONE);
        }

        final DbHandler db = new DbHandler(getApplicationContext());
        // All setup and every listener sit inside this check, so if the database fails to open the
        // screen shows its layout with no buttons wired.
        if (db.open()) {

            // The status list stays in memory so spinner positions can be mapped back to
            // VisitStatusId and VisitStatusFinish without another query.
            final List<VisitStatus> visitStatuses = db.getVisitStatus();
            List<String> visitStatusesNames = new ArrayList<>();
            for (int i = 0; i < visitStatuses.size(); i++) {
                visitStatusesNames.add(visitStatuses.get(i).VisitStatusName);
            }
            ArrayAdapter<String> visit_Status_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, visitStatusesNames);
            visit_Status_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            visit_spinner.setAdapter(visit_Status_adapter);

            // Android also delivers this callback for the first item once the adapter is laid out,
            // so VisitStatusFinish and the button label start from the first status in the list.
            visit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Each selection hides the delete button and sets the label to Finish; only a
                    // status with VisitStatusFinish 0 switches it back to Start.
                    outletclose_button.setVisibility(View.GONE);
                    outletstart_button.setText("Finish");
                    if (visitStatuses.get(position).VisitStatusFinish == 0) {
                        VisitStatusFinish = 0;
                        outletstart_button.setText("Start");
                    } else {
                        if (visitStatuses.get(position).VisitStatusFinish == 1)
                            VisitStatusFinish = 1;
                        else VisitStatusFinish = 2;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Finds the route built from this template for this driver that has no ending date and
            // whose type name matches. The type name is escaped by sqlQuote, and the numeric ids
            // are joined in as they are.
            Cursor driver_cursor = db.RowQuery("select " + "RouteId" + " from " + "tbRoute inner join tbRouteType on RouteType = RouteTypeId" + " where " + "RouteTemplate" + " = " + RouteTempleteId + " and " + "RouteDriver" + " = " + DriverId + " and " + "RouteEndingDate" + " is null and RouteTypeName = " + sqlQuote(RouteTypeName));
            // Column 0 is read without moving the cursor, so this depends on RowQuery returning a
            // cursor already on its first row; the same holds for the other direct reads below.
            if (driver_cursor.getCount() > 0) {
                RouteId = driver_cursor.getInt(0);
            } else {
                // show() does not block, so the rest of onCreate still runs, with RouteId keeping
                // whatever value it had before; the OK button closes the screen with RESULT_OK.
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage("Please contact your admin and synchronize to get a new route.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent output = new Intent();
                        setResult(RESULT_OK, output);
                        finish();
                    }
                });
                builder.show();
            }
            driver_cursor.close();

            // StartSequence falls back to 0 when tbVisitStart is empty, which then lets in every
            // visit with a non-negative sequence.
            driver_cursor = db.RowQuery("select VisitStartSequence from tbVisitStart");
            if (driver_cursor.getCount() > 0)
                StartSequence = driver_cursor.getInt(0);
            else StartSequence = 0;
            driver_cursor.close();
            Log.w("Outletactivity", "StartSequence: " + StartSequence);

            // VisualFlag wins over RentalFlag when both are 1. The visual variant keeps only
            // outlets with visual POS material. Every variant keeps only unvisited visits (0). The
            // joins can repeat one visit once per material or contract, hence distinct.
            if (VisualFlag == 1) {
                String query = "select distinct VisitId,VisitOutlet,OutletName,ClassName,VisitVisited,VisitSequence from " + "tbVisit" + " inner join tbClass on ClassId=OutletClassId " + " inner join tbVisitTemplate on VisitSequence = VisitTemplateSequence  inner join tbOutlet on OutletId = VisitOutlet " + "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId " + "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where  " + "VisitRoute" + " = " + RouteId + " and " + "VisitSequence" + " >= " + StartSequence + " and VisitVisited = 0 order by VisitVisited,VisitSequence";
                driver_cursor = db.RowQuery(query);
            } else if (RentalFlag == 1) {
                driver_cursor = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId  inner join tbOutlet " + "on OutletId = VisitOutlet inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and " + "VisitVisited" + " = 0 and " + "VisitRoute" + " = " + RouteId + " and " + "VisitSequence" + " >= " + StartSequence + "  order by VisitSequence");
            } else {
                driver_cursor = db.RowQuery("select " + "VisitId" + ", " + "VisitOutlet" + ", OutletName,ClassName" + " from " + "tbVisit" + " inner join tbClass on ClassId=OutletClassId " + " inner join tbOutlet on OutletId = " + "VisitOutlet" + " where " + "VisitVisited" + " = 0 and " + "VisitRoute" + " = " + RouteId + " and " + "VisitSequence" + " >= " + StartSequence + "  order by VisitSequence");
            }
            // All three variants sort by VisitSequence, so the first row is the next pending stop,
            // for example sequence 4 when tbVisitStart holds 4 and visits 4, 5 and 7 are
            // unvisited.
            if (driver_cursor.getCount() == 0) {
                // No pending visit: fall back to the visits that are on hold
                Cursor finished_cursor;
                if (VisualFlag == 1) {
                    String query = "select VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus " + "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId " + "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitVisited = 1 " + "and VisitStatusFinish = 2 and VisitRoute = " + RouteId + " order by VisitSequence";
                    finished_cursor = db.RowQuery(query);
                } else if (RentalFlag == 1) {
                    finished_cursor = db.RowQuery("select VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus " + "inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and " + "VisitVisited = 1 and VisitStatusFinish = 2 and " + "VisitRoute = " + RouteId + " order by VisitSequence");
                } else {
                    finished_cursor = db.RowQuery("select VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus where VisitVisited = 1 " + "and VisitStatusFinish = 2 and VisitRoute = " + RouteId + " order by VisitSequence");
                }
                // On-hold visits are visited rows whose status has VisitStatusFinish 2, the same
                // finish mode the main button records without GPS.
                if (finished_cursor.getCount() > 0) {
                    List<String> driver_list2 = new ArrayList<String>();
                    if (finished_cursor.getCount() > 0) {
                        // The id array and the name list are filled in the same loop, so index i
                        // in visitoutletids always matches item i in the spinner.
                        visitoutletids = new String[finished_cursor.getCount()];
                        int i = 0;
                        do {
                            visitoutletids[i] = finished_cursor.getString(0);
                            driver_list2.add(finished_cursor.getString(2));
                            i++;
                        } while (finished_cursor.moveToNext());
                    }
                    ArrayAdapter<String> driver_adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, driver_list2);
                    driver_adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    outlet_spinner.setAdapter(driver_adapter2);
                    // The loop leaves the cursor past its last row, so it is rewound before the
                    // first on-hold visit becomes the selection.
                    finished_cursor.moveToFirst();
                    VisitId = finished_cursor.getString(0);
                    OutletId = finished_cursor.getInt(1);
                    OutletName = finished_cursor.getString(2);
                    outletposname_editText2.setText(OutletName);
                    OutletClass = finished_cursor.getString(3);
                    finished_cursor.close();
                } else {
                    finished_cursor.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("");
                    // Reached when there is neither a pending nor an on-hold visit; the screen
                    // closes with RESULT_OK once the driver confirms.
                    builder.setMessage("you have to get a new route or your route is finished, please contact your admin and synchronize to get a new one.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent output = new Intent();
                            setResult(RESULT_OK, output);
                            finish();
                        }
                    });
                    builder.show();
                }
            } else {
                // The first pending visit becomes the selection; the outlet spinner gets no
                // adapter on this path, so it stays empty until the hold checkbox loads a list.
                VisitId = driver_cursor.getString(0);
                OutletId = driver_cursor.getInt(1);
                OutletName = driver_cursor.getString(2);
                OutletClass = driver_cursor.getString(3);
                outletposname_editText2.setText(OutletName);
            }
            driver_cursor.close();


            // Opens a map app on the stored coordinates of the selected outlet. OutletId is read
            // at click time, so it follows any later change of selection.
            outletLocation_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // If the outlet has no row, the name stays empty and both coordinates stay 0,
                    // so the map still opens, on 0,0.
                    Cursor outletIdCursor = db.RowQuery("SELECT OutletName, outlet_lat, outlet_long" + " FROM " + "tbOutlet " + " WHERE OutletId=" + OutletId);

                    int dataCount = outletIdCursor.getCount();
                    String outletName = "";
                    double gpsLattitude = 0, gpsLongtitude = 0;
                    if (dataCount > 0){
                        outletIdCursor.moveToFirst();
                        outletName = outletIdCursor.getString(0);
                        gpsLattitude = outletIdCursor.getDouble(1);
                        gpsLongtitude = outletIdCursor.getDouble(2);
                    }
                    outletIdCursor.close();

                    // For example, latitude 33.5, longitude 35.5 and name Shop give geo:33.5,
                    // 35.5?q=33.5,35.5(Shop); the name is inserted as it is, without URI encoding.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:"+gpsLattitude+", "+gpsLongtitude+"?q="+gpsLattitude+","+gpsLongtitude+"("+outletName+")"));

                    startActivity(intent);
                }

            });


            // Only used with an on-hold list: the position indexes visitoutletids, and the visit
            // is read again from the database to refresh the static selection.
            outlet_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The inner join on tbVisitStatus drops visits whose VisitStatus has no
                    // matching status row, and then the selection is left as it was.
                    String query = "select VisitId, VisitOutlet, OutletName,ClassName from " + "tbVisit" + " inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus " + "where " + "VisitId" + " = " + sqlQuote(visitoutletids[position]);
                    Cursor driver_cursor = db.RowQuery(query);
                    if (driver_cursor.getCount() > 0) {
                        VisitId = driver_cursor.getString(0);
                        OutletId = driver_cursor.getInt(1);
                        OutletName = driver_cursor.getString(2);
                        OutletClass = driver_cursor.getString(3);
                        outletposname_editText2.setText(OutletName);
                    }
                    driver_cursor.close();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Switches the selection source: checked loads the on-hold visits into the outlet
            // spinner, unchecked hides it and returns to the first pending visit. Any exception is
            // logged and the current selection is kept.
            onholde_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Cursor holdoutletcursor;
                    try {
                        // The checkbox state is read again instead of using isChecked, which gives
                        // the same result inside this callback.
                        if (onholde_checkBox.isChecked()) {
                            String query;
                            if (VisualFlag == 1) {
                                query = "select distinct VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus " + "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId " + "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitVisited = 1 " + "and VisitStatusFinish = 2 and VisitRoute = " + RouteId + " order by VisitSequence";
                                holdoutletcursor = db.RowQuery(query);
                            } else if (RentalFlag == 1) {
                                holdoutletcursor = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus " + "inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and " + "VisitVisited = 1 and VisitStatusFinish = 2 and " + "VisitRoute = " + RouteId + " order by VisitSequence");
                            } else {
                                holdoutletcursor = db.RowQuery("select VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet " + "inner join tbVisitStatus on VisitStatusId = VisitStatus where VisitVisited = 1 " + "and VisitStatusFinish = 2 and VisitRoute = " + RouteId + " order by VisitSequence");
                            }
                            // The spinner becomes visible only when at least one on-hold visit
                            // exists, and the first one becomes the selection.
                            if (holdoutletcursor.getCount() > 0) {

                                outlet_spinner.setVisibility(View.VISIBLE);

                                List<String> driver_list2 = new ArrayList<String>();
                                if (holdoutletcursor.getCount() > 0) {
                                    visitoutletids = new String[holdoutletcursor.getCount()];
                                    int i = 0;
                                    do {
                                        visitoutletids[i] = holdoutletcursor.getString(0);
                                        driver_list2.add(holdoutletcursor.getString(2));
                                        i++;
                                    } while (holdoutletcursor.moveToNext());
                                }
                                ArrayAdapter<String> driver_adapter2 = new ArrayAdapter<String>(OutletActivity.this, android.R.layout.simple_spinner_item, driver_list2);
                                driver_adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                outlet_spinner.setAdapter(driver_adapter2);

                                holdoutletcursor.moveToFirst();
                                VisitId = holdoutletcursor.getString(0);
                                OutletId = holdoutletcursor.getInt(1);
                                OutletName = holdoutletcursor.getString(2);
                                OutletClass = holdoutletcursor.getString(3);
                                outletposname_editText2.setText(OutletName);
                            } else {
                                // With no on-hold visit the box unchecks itself; that fires this
                                // listener again on the unchecked path, which hides the spinner
                                // and reloads the first pending visit.
                                onholde_checkBox.setChecked(false);
                            }
                            holdoutletcursor.close();
                        } else {

                            // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                            outlet_spinner.setVisibility(View.INVISIBLE);

                            String query;
                            if (VisualFlag == 1) {
                                query = "select distinct VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet " + "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId " + "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitVisited = 0 " + "and VisitRoute = " + RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence";
                                holdoutletcursor = db.RowQuery(query);
                            } else if (RentalFlag == 1) {
                                holdoutletcursor = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet " + "inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and " + "VisitVisited = 0 and " + "VisitRoute = " + RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence");
                            } else {
                                holdoutletcursor = db.RowQuery("select VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet where VisitVisited = 0 " + "and VisitRoute = " + RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence");
                            }
                            // If no pending visit remains, the selection keeps the on-hold visit
                            // that was shown last.
                            if (holdoutletcursor.getCount() > 0) {
                                VisitId = holdoutletcursor.getString(0);
                                OutletId = holdoutletcursor.getInt(1);
                                OutletName = holdoutletcursor.getString(2);
                                OutletClass = holdoutletcursor.getString(3);
                                outletposname_editText2.setText(OutletName);
                            }
                            holdoutletcursor.close();
                        }
                    } catch (Exception ex) {
                        Log.w("OutletActivity", ex.getMessage());
                    }
                }
            });
            // A second final reference to the same list, used by the button listeners below.
            final List<VisitStatus> finalVisitStatuses = visitStatuses;


            // Records the visit for the chosen status. Start writes the arrival data and opens the
            // barcode screen; Finish writes the complete visit, copies it to tbVisitPush, may
            // close the route and then leaves the screen.
            outletstart_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The AUTO_TIME key is read through Settings.System with default 0. A value of
                    // 0 only shows a toast, 1 proceeds, and any other value does nothing.
                    if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0) {
                        Toast.makeText(OutletActivity.this, "Please set the time Automatically", Toast.LENGTH_SHORT).show();
                    } else if (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1) {

                        // Single quotes in the comment are turned into double quotes before any
                        // SQL is built, and the field itself shows the changed text; sqlQuote
                        // escapes the text as well.
                        outletcomment_editText.setText(outletcomment_editText.getText().toString().replace('\'', '"'));
                        final Handler handler = new Handler();

                        GPSHandler gpsHandler;
                        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        gpsHandler = new GPSHandler(mLocationManager);

                        Location location = null;
                        // With location disabled, nothing is written and the driver is offered the
                        // system location settings; the visit has to be submitted again
                        // afterwards.
                        if (gpsHandler.IsEnable()) {
                            try {
                                // A failed fix is only logged; the GPS strings then stay empty and
                                // empty strings are stored in the GPS columns.
                                location = gpsHandler.GetLocation();
                            } catch (Exception ex) {
                                Log.w("OutletActivity", "GetLocation", ex);
                            }
                            String gpsLatt = "";
                            String gpsLong = "";
                            if (location != null) {
                                gpsLatt = String.valueOf(location.getLatitude());
                                gpsLong = String.valueOf(location.getLongitude());
                                Log.w("OutletActivity", "Gps been captured degree " + String.valueOf(gpsLatt) + "," + String.valueOf(gpsLong));
                                Log.w("OutletActivity", "Gps been captured decimal " + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                            }

                            // The label set by the status spinner decides the path, so the button
                            // text and VisitStatusFinish must stay in step.
                            if (outletstart_button.getText().equals("Finish")) {
                                // Finish mode 1 records arrival and departure together: the date,
                                // time in and time out all come from the same moment, and GPS in
                                // and out get the same coordinates.
                                if (VisitStatusFinish == 1) {
                                    String FormatDate = "MM/dd/yyyy";
                                    String FormatTime = "HH:mm:ss";
                                    db.RowQuery("update " + "tbVisit" + " set  " + "VisitDate" + " = '" + db.getDateTime(FormatDate) + "', " + "VisitTimeIn" + " = '" + db.getDateTime(FormatTime) + "',"+"VisitGPSLattIn"+" = '" + gpsLatt + "',"+"VisitGPSLongIn"+" = '"+gpsLong+"', " + "VisitBarcodeReason" + " = 0, " + "visitStatus" + " = " + finalVisitStatuses.get(visit_spinner.getSelectedItemPosition()).VisitStatusId + ", " + "VisitTimeOut" + " = '" + db.getDateTime(FormatTime) + "', " + "VisitGPSLattOut" + " = '" + gpsLatt + "', " + "VisitGPSLongOut" + " = '" + gpsLong + "',"+"VisitStatusComment"+" = "+sqlQuote(outletcomment_editText.getText().toString())+", VisitVisited = 1 where "+ "VisitId" + " = " + sqlQuote(VisitId)).close();
                                    // The push copy selects from tbVisit, so it has to run after
                                    // the update; otherwise the queued row would carry the old
                                    // values. Each call appends a row, so finishing the same visit
                                    // twice queues it twice.
                                    db.RowQuery("insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn,VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,tbVisit.VisitDate,tbVisit.VisitTimeIn,tbVisit.VisitTimeOut,tbVisit.VisitStatus,tbVisit.VisitStatusComment,tbVisit.VisitGPSLattIn,tbVisit.VisitGPSLattOut,tbVisit.VisitGPSLongIn,tbVisit.VisitGPSLongOut,tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,tbVisit.VisitVisited,tbVisit.VisitBarcodeReason from tbVisit where tbVisit.VisitId = " + sqlQuote(VisitId)).close();
                                    try {
                                        // Visits still unvisited, or carrying VisitStatus 4, count
                                        // as open. When none are left on this route, a
                                        // tbRouteWorking row with today's date marks the route as
                                        // ended. Any error in this check is swallowed, so the
                                        // visit stays recorded either way.
                                        Cursor driver_cursor = db.RowQuery("select count(*) from " + "tbVisit" + " inner join tbVisitStatus " + " on VisitStatusId = VisitStatus " + "where (VisitVisited = 0 or " + "VisitStatus" + " = 4) and " + "VisitRoute" + " = " + RouteId);
                                        if (driver_cursor.getInt(0) == 0) {
                                            db.RowQuery("insert into tbRouteWorking (RouteId,RouteEndingDate) values (" + RouteId + ",'" + db.getDateTime(FormatDate) + "')").close();
                                        }
                                        driver_cursor.close();
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    // Any other finish mode stores date, times, status and comment
                                    // but leaves the GPS columns as they were.
                                    String FormatDate = "MM/dd/yyyy";
                                    String FormatTime = "HH:mm:ss";
                                    db.RowQuery("update " + "tbVisit" + " set " + "VisitBarcodeReason" + " = 0, " + "VisitDate" + " = '" + db.getDateTime(FormatDate) + "', " + "VisitTimeIn" + " = '" + db.getDateTime(FormatTime) + "', " + "visitStatus" + " = " + finalVisitStatuses.get(visit_spinner.getSelectedItemPosition()).VisitStatusId + ",VisitStatusComment = " + sqlQuote(outletcomment_editText.getText().toString()) + ", " + "VisitTimeOut" + " = '" + db.getDateTime(FormatTime) + "',VisitVisited = 1 where " + "VisitId" + " = " + sqlQuote(VisitId)).close();
                                    db.RowQuery("insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn,VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,tbVisit.VisitDate,tbVisit.VisitTimeIn,tbVisit.VisitTimeOut,tbVisit.VisitStatus,tbVisit.VisitStatusComment,tbVisit.VisitGPSLattIn,tbVisit.VisitGPSLattOut,tbVisit.VisitGPSLongIn,tbVisit.VisitGPSLongOut,tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,tbVisit.VisitVisited,tbVisit.VisitBarcodeReason from tbVisit where tbVisit.VisitId = " + sqlQuote(VisitId)).close();
                                    // Unlike mode 1, only unvisited rows count here, so visits
                                    // with VisitStatus 4 do not keep the route open.
                                    Cursor driver_cursor = db.RowQuery("select count(*) from " + "tbVisit" + " inner join tbVisitStatus " + " on VisitStatusId = VisitStatus where (VisitVisited = 0) and " + "VisitRoute" + " = " + RouteId);
                                    if (driver_cursor.getInt(0) == 0) {
                                        db.RowQuery("insert into tbRouteWorking (RouteId,RouteEndingDate) values (" + RouteId + ",'" + db.getDateTime(FormatDate) + "')").close();
                                    }
                                    driver_cursor.close();
                                }
                                // Both finish paths return RESULT_OK to the caller and close this
                                // screen.
                                Intent output = new Intent();
                                setResult(RESULT_OK, output);
                                finish();
                            } else {
                                String FormatDate = "MM/dd/yyyy";
                                String FormatTime = "HH:mm:ss";
                                // Start stores the arrival date, time in, GPS in, status and
                                // comment, but keeps VisitVisited at 0, so the visit is still
                                // picked up as pending.
                                db.RowQuery("update " + "tbVisit" + " set " + "VisitDate" + " = '" + db.getDateTime(FormatDate) + "', " + "VisitTimeIn" + " = '" + db.getDateTime(FormatTime) + "',"+"VisitGPSLattIn"+" = '" + gpsLatt + "',"+"VisitGPSLongIn"+" = '"+gpsLong+"', " + "VisitStatus" + " = " + finalVisitStatuses.get(visit_spinner.getSelectedItemPosition()).VisitStatusId + ",VisitStatusComment =  " + sqlQuote(outletcomment_editText.getText().toString()) + ",VisitVisited = 0 " + " where " + "VisitId" + " = " + sqlQuote(VisitId)).close();
                                // Request code 0 is not handled in onActivityResult, so returning
                                // from the barcode screen leaves this screen as it was.
                                Intent intent = new Intent(OutletActivity.this, BarcodeActivity.class);
                                startActivityForResult(intent, 0);
                            }
                        } else {
                            Log.w("OutletActivity", "GPS Disabled");
                            AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                            builder.setMessage("Your GPS is disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
            });


            // The edit screen is opened with request code 1; onActivityResult reads the new outlet
            // name from its result.
            outletEdit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OutletActivity.this, EditOutletActivity.class);
                    startActivityForResult(intent, 1);
                }
            });

            // After confirmation, fetches a new start sequence from the server and moves the
            // selection to the first pending visit at or after it.
            outletupdate_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(OutletActivity.this).setMessage("Are you sure you want to " + "Update Sequence" + "?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            final ApiHandler apiHandler = new ApiHandler(OutletActivity.this);
                            final Handler handler = new Handler();
                            try {
                                // tbVisitStart is emptied before the download starts; if there is
                                // no connection or the fetch stores nothing, the table stays empty
                                // and the check below leaves StartSequence and the selection
                                // unchanged.
                                db.DeleteQuery("tbVisitStart", null);
                            } catch (Exception ex) {
                                Log.w("OutletActivity", ex.getMessage());
                            }

                            // Network access and the follow-up queries run on a worker thread; the
                            // static selection fields are written from this thread, and only the
                            // text view update is posted back.
                            Thread t = new Thread() {

                                public void run() {
                                    try {
                                        ConnectionHandler connHandler = new ConnectionHandler(OutletActivity.this, handler);

                                        // ConnectionHandler gets the UI-thread Handler so it can
                                        // show its dialogs while this thread does the network
                                        // call.
                                        if (connHandler.checkConnectionAndHandleDialog()) {
                                            apiHandler.GetAndStoreVisitStarts(RouteId);
                                        }
                                        connHandler.closeWaitingDialog();

                                        //Get the visit sequence from the start cursor and display right outlet
                                        Cursor updateCursor = db.RowQuery("select " + "VisitStartSequence" + " from " + "tbVisitStart");
                                        // A stored start sequence is required before the pending
                                        // visit is chosen again; the query variants match the ones
                                        // used in onCreate.
                                        if (updateCursor.getCount() > 0) {
                                            StartSequence = updateCursor.getInt(0);
                                            updateCursor.close();
                                            if (VisualFlag == 1) {
                                                updateCursor = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet " + "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId " + "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitVisited = 0 " + "and VisitRoute = " + RouteId + " and VisitSequence >= " + StartSequence + " order by VisitSequence");
                                            } else if (RentalFlag == 1) {
                                                updateCursor = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = VisitOutlet " + "inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and " + "VisitVisited = 0 and " + "VisitRoute = " + RouteId + " and VisitSequence >= " + StartSequence + " order by VisitSequence");
                                            } else {
                                                updateCursor = db.RowQuery("select " + "VisitId" + ",VisitOutlet" + ",OutletName,ClassName from " + "tbVisit" + " inner join tbClass on ClassId=OutletClassId " + "inner join tbOutlet on OutletId = " + "VisitOutlet" + " where " + "VisitVisited" + " = 0 and " + "VisitRoute" + " = " + RouteId + " and " + "VisitSequence" + " >= " + StartSequence + " order by VisitSequence");
                                            }
                                            // The first pending row becomes the selection, as in
                                            // onCreate, but the outlet spinner and the hold
                                            // checkbox are not reset.
                                            VisitId = updateCursor.getString(0);
                                            OutletId = updateCursor.getInt(1);
                                            OutletName = updateCursor.getString(2);
                                            OutletClass = updateCursor.getString(3);
                                            // Views may only be touched on the UI thread
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    outletposname_editText2.setText(OutletName);
                                                }
                                            });
                                        }
                                        updateCursor.close();

                                    } catch (Exception ex) {
                                        Log.w("OutletActivity", ex.getMessage());
                                    }
                                }

                            };
                            t.start();
                        }
                    }).setNegativeButton("No", null).show();
                }
            });


            // Deletes the selected outlet from the local route after confirmation: logs the
            // deletion, closes the current visit, queues it for push and then removes every visit
            // and template row of the outlet.
            outletclose_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    //Yes button clicked

                                    outletcomment_editText.setText(outletcomment_editText.getText().toString().replace('\'', '"'));
                                    // The Handler is created but not passed anywhere in this
                                    // branch.
                                    final android.os.Handler handler = new android.os.Handler();
                                    GPSHandler gpsHandler;
                                    LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                    gpsHandler = new GPSHandler(mLocationManager);
                                    Location location = null;
                                    // With location disabled, nothing is deleted; the driver is
                                    // offered the settings screen and must confirm the deletion
                                    // again afterwards.
                                    if (!gpsHandler.IsEnable()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                                        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        final AlertDialog alert = builder.create();
                                        alert.show();
                                        return;
                                    }
                                    // A failed fix is dropped silently, and the GPS out columns
                                    // get empty strings.
                                    try {
                                        location = gpsHandler.GetLocation();
                                    } catch (Exception ex) {
                                    }
                                    String gpsLatt = "";
                                    String gpsLong = "";
                                    if (location != null) {
                                        gpsLatt = String.valueOf(location.getLatitude());
                                        gpsLong = String.valueOf(location.getLongitude());
                                    }
                                    Log.w("outletactivity", "gps:" + gpsLatt + "," + gpsLong);

                                    // A different date format from the finish paths; this row uses
                                    // an ISO-style date and time joined by "T".
                                    String FormatDate = "yyyy-MM-dd";
                                    String FormatTime = "HH:mm:ss.SSS";
                                    // The deletion time is stored as date, "T", then time, for
                                    // example 2020-01-31T08:15:02.345.
                                    db.RowQuery("insert into tbDeletedOutlet (DeletedOutletId,DeletedOutletDriver,DeletedOutletDate) values (" + OutletId + "," + DriverId + ",'" + db.getDateTime(FormatDate) + "T" + db.getDateTime(FormatTime) + "')").close();

                                    // Only time out, GPS out, status and comment are written, so
                                    // any arrival data from an earlier Start is kept.
                                    db.RowQuery("update " + "tbVisit" + " set visitStatus = " + finalVisitStatuses.get(visit_spinner.getSelectedItemPosition()).VisitStatusId + ", " + "VisitTimeOut" + " = '" + db.getDateTime("HH:mm:ss") + "', " + "VisitGPSLattOut" + " = '" + gpsLatt + "', " + "VisitGPSLongOut" + " = '" + gpsLong + "',"+"VisitStatusComment"+" = "+sqlQuote(outletcomment_editText.getText().toString())+",VisitVisited = 1 where VisitId"+" = "+sqlQuote(VisitId)).close();
                                    // Must run before the visit rows are deleted below, since it
                                    // copies them out of tbVisit.
                                    db.RowQuery("insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn,VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,tbVisit.VisitDate,tbVisit.VisitTimeIn,tbVisit.VisitTimeOut,tbVisit.VisitStatus,tbVisit.VisitStatusComment,tbVisit.VisitGPSLattIn,tbVisit.VisitGPSLattOut,tbVisit.VisitGPSLongIn,tbVisit.VisitGPSLongOut,tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,tbVisit.VisitVisited,tbVisit.VisitBarcodeReason from tbVisit where tbVisit.VisitId = "+sqlQuote(VisitId)).close();
                                    // Visits are handled from the highest sequence down, so each
                                    // stored sequence is still correct when used. For example,
                                    // with route sequences 1 to 6 and this outlet at 5 and 2:
                                    // deleting 5 moves 6 to 5, then deleting 2 moves 3, 4 and 5 to
                                    // 2, 3 and 4.
                                    Cursor driver_cursor = db.RowQuery("select " + "VisitId" + "," + "VisitSequence" + " from " + "tbVisit" + " where " + "Visitoutlet" + " = " + OutletId + " order by "+"VisitSequence" + " desc");
                                    if (driver_cursor.getCount() > 0) {
                                        do {
                                            db.DeleteQuery("tbVisit", "VisitId = " + sqlQuote(driver_cursor.getString(0)));
                                            // The decrement covers every tbVisit row above the
                                            // deleted sequence, whatever its route.
                                            String query = "update " + "tbVisit" + " set "+"VisitSequence" + " = VisitSequence - 1 where " + "VisitSequence" + " > " + driver_cursor.getInt(1);
                                            db.RowQuery(query).close();
                                        } while (driver_cursor.moveToNext());
                                    }
                                    driver_cursor.close();
                                    // The template rows of the outlet are removed and closed up in
                                    // the same way, highest sequence first.
                                    Cursor driver_cursor1 = db.RowQuery("select " + "VisitTemplateId" + "," + "VisitTemplateSequence" + " from " + "tbVisitTemplate" + " where " + "VisitTemplateoutlet" + " = " + OutletId + " order by "+"VisitTemplateSequence" + " desc");
                                    if (driver_cursor1.getCount() > 0) {
                                        do {
                                            db.DeleteQuery("tbVisitTemplate", "VisitTemplateId = " + sqlQuote(driver_cursor1.getString(0)));
                                            String query = "update " + "tbVisitTemplate" + " set "+"VisitTemplateSequence" + " = VisitTemplateSequence - 1 where " + "VisitTemplateSequence" + " > " + driver_cursor1.getInt(1);
                                            db.RowQuery(query).close();
                                        } while (driver_cursor1.moveToNext());
                                    }
                                    driver_cursor1.close();
                                    // The deletion ends the screen with RESULT_OK, like finishing
                                    // a visit.
                                    Intent output = new Intent();
                                    setResult(RESULT_OK, output);
                                    finish();

                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                    builder.setMessage("Are you sure you want to delete the outlet?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();

                }
            });

            // Leaves the screen; with the hold box checked it first marks the selected visit as
            // visited with VisitStatus 4 and barcode reason 0.
            outletback_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox state is read at click time, so the write targets whichever
                    // visit VisitId holds then.
                    if (onholde_checkBox.isChecked()) {
                        String query = "update " + "tbVisit" + " set " + "VisitBarcodeReason" + " = 0, " + "visitStatus" + " = 4 ," + "VisitVisited" + " = 1 where " + "VisitId" + " = " + sqlQuote(VisitId);
                        db.RowQuery(query).close();
                    }
                    // RESULT_OK is returned whether or not anything was written.
                    Intent output = new Intent();
                    setResult(RESULT_OK, output);
                    finish();
                }
            });
        }
    }

    /**
     * Only request code 1, from the edit screen, is handled; a result from any other request is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // The name is taken only on RESULT_OK with a non-null intent; a missing extra yields null,
        // which is both stored and shown.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK)
                if (data != null) {
                    OutletName = data.getStringExtra("OutletName");
                    this.outletposname_editText2.setText(OutletName);
                }
        }
    }

    /**
     * Turns any value into a quoted SQL literal: String.valueOf maps null to the text null, and
     * sqlEscapeString wraps the result in single quotes and doubles inner ones, so O'Neil becomes
     * 'O''Neil'.
     */
    private static String sqlQuote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Posts each row of tbdeletedoutlet to the URL in urls[0] as form fields, then clears the
     * table when the server answers 200.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, HttpResponse> {
        @Override
        protected HttpResponse doInBackground(String... urls) {
            // One client and one HttpPost serve every row; only the entity changes between
            // requests.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost outletdataPost = new HttpPost(urls[0]);
            HttpResponse httpResponse = null;
            try {
                DbHandler db = new DbHandler(getApplicationContext());
                if (db.open()) {
                    // Columns are read by position: 0 is the outlet id, 1 the driver and 2 the
                    // date, matching the insert order used by the delete button.
                    Cursor cursor = db.RowQuery("select * from tbdeletedoutlet;");

                    do {

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        nameValuePairs.add(new BasicNameValuePair("DeletedOutletId", cursor.getString(0)));
                        nameValuePairs.add(new BasicNameValuePair("DeletedOutletDriver", cursor.getString(1)));
                        nameValuePairs.add(new BasicNameValuePair("DeletedOutletDate", cursor.getString(2)));
                        // Each pass replaces the entity, so one request carries exactly one
                        // deleted-outlet row.
                        outletdataPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // Each response overwrites the previous one, so only the last request
                        // decides what onPostExecute sees.
                        httpResponse = httpclient.execute(outletdataPost);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (ClientProtocolException ex) {
            } catch (IOException ex) {
            }
            // Protocol and I/O errors are swallowed; the method returns null if no request
            // completed, or the last response received before the failure.
            return httpResponse;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // A null result ends here without a message.
            if (result == null)
                return;
            // A 200 on the last request clears all of tbDeletedOutlet, including rows sent by
            // earlier requests in the same run.
            if (result.getStatusLine().getStatusCode() == 200) {
                DbHandler db = new DbHandler(getApplicationContext());
                if (db.open()) {
                    db.DeleteQuery("tbDeletedOutlet", null);
                }
            }
            // The reason phrase of the last response is shown whatever its status code.
            Toast.makeText(OutletActivity.this, result.getStatusLine().getReasonPhrase().toString(), Toast.LENGTH_LONG).show();

        }
    }
}
