/*
 * Gates entry to an outlet visit on a barcode. A code scanned by BarcodeActivity2 must match the
 * current outlet's OutletCode in tbOutlet, or else the user confirms a reason from the spinner and
 * enters without one. Outlet, route and visit identity come from static fields of OutletActivity.
 * Both paths end in EnterPOS, which writes the barcode text and reason onto the visit row and then
 * opens the first screen the route type enables. The back button deletes the visit and clears
 * DriverActivity.VisitInProgress.
 */
package com.quatatra.jti.app.Outlet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.BarcodeReason;
import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class BarcodeActivity extends MainActivity {

    /**
     * Copied from OutletActivity when this instance is constructed, so a later change to
     * OutletActivity.VisitId is not seen here; both the back handler and EnterPOS use this copy.
     */
    String VisitId = OutletActivity.VisitId;
    /**
     * Stays null if the database fails to open; spinner positions index straight into it, so its
     * order must match the adapter built from it.
     */
    List<BarcodeReason> barcodeReasons = null;
    /**
     * Request code that onActivityResult matches to pick out results coming back from the scanner
     * screen.
     */
    int LAUNCH_BARCODE_SCAN = 137;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_barcode);

        Button barcodeentermanually_button = (Button) findViewById(R.id.barcodeenter_button3);
        Button launchBarcodeScan_button = (Button) findViewById(R.id.capturebarcode_button);
        Button barcodeback_button = (Button) findViewById(R.id.barcodeback_button2);

        final Spinner barcodereason_spinner = (Spinner) findViewById(R.id.barcodereason_spinner);
        final EditText barcode_editText = (EditText) findViewById(R.id.barcode_editText);

        ((TextView)findViewById(R.id.outletname_textView)).setText(OutletActivity.OutletName);

        // Tints the outlet name by class; any class other than A, B or C keeps the layout's
        // default background. A null OutletClass throws here.
        if(OutletActivity.OutletClass.equals("A")) {
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(Color.parseColor("#90EE90"));
        } else if(OutletActivity.OutletClass.equals("B")) {
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(Color.parseColor("#FFFFA1"));
        } else if(OutletActivity.OutletClass.equals("C")) {
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(Color.parseColor("#4FC3F7"));
        }

        Log.w("BarcodeActivity", "OutletId: "+ OutletActivity.OutletId);

        // Marks a visit as running as soon as this screen opens; in this file only the back button
        // sets it false again.
        DriverActivity.VisitInProgress = true;
        DbHandler db = new DbHandler(getApplicationContext());
        // If open fails, the spinner stays empty and barcodeReasons stays null, which the
        // manual-entry handler checks before indexing.
        if(db.open()) {
            barcodeReasons = db.getBarcodeReason();
            List<String> spinnerArray = new ArrayList<String>();
            // One spinner entry per reason, in list order, so spinner position i maps to
            // barcodeReasons.get(i).
            for(int i = 0; i< barcodeReasons.size(); i++) {
                spinnerArray.add(barcodeReasons.get(i).BarcodeReasonDescription);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, spinnerArray);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            barcodereason_spinner.setAdapter(adapter);
        }

        launchBarcodeScan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //use BarcodeActivity2 to scan for barcode
                Intent intent = new Intent(BarcodeActivity.this, BarcodeActivity2.class);
                // The scanned value comes back in onActivityResult under LAUNCH_BARCODE_SCAN.
                startActivityForResult(intent, LAUNCH_BARCODE_SCAN);
            }
        });

        barcodeentermanually_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the Yes button acts; No falls to the default case and the dialog just
                // closes.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The spinner reports a negative position when it has no items to
                                // select.
                                if (barcodeReasons == null || barcodereason_spinner.getSelectedItemPosition() < 0) {
                                    Toast.makeText(getApplicationContext(), "No reason to choose!", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                // Example: spinner position 2 picks the third reason loaded, and
                                // that reason's BarcodeReasonId is stored on the visit.
                                int BarcodeReasonId = barcodeReasons.get(barcodereason_spinner.getSelectedItemPosition()).BarcodeReasonId;
                                EnterPOS(BarcodeReasonId);
                                break;
                            default:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeActivity.this);
                builder.setMessage("Are you sure you want to enter without barcode?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
            }
        });

        barcodeback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Abandoning the screen removes the visit row; if open fails, the visit and the
                // running flag are kept, but the screen still closes.
                DbHandler db = new DbHandler(getApplicationContext());

                if(db.open()) {
                    db.deleteVisit(VisitId);
                    DriverActivity.VisitInProgress = false;
                }

                Intent returnIntent = new Intent();
                // The caller gets RESULT_OK with no extras after the visit is dropped.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Looked up again because the onCreate local is out of scope; the scanned value is shown
        // here, and EnterPOS later reads this box as the visit comment.
        final EditText barcode_editText = (EditText) findViewById(R.id.barcode_editText);

        if(requestCode == LAUNCH_BARCODE_SCAN) {

            if(resultCode == RESULT_OK) {
                // BarcodeActivity2 puts the decoded text under this key only when it returns
                // RESULT_OK.
                String barcodeValue =  data.getStringExtra("BarcodeScanResult");
                barcode_editText.setText(barcodeValue);

                // An empty value stops here with nothing more shown; a non-empty one must match
                // this outlet before the visit goes on.
                if(barcodeValue.length() > 0) {
                    if (checkBarcode(barcodeValue)) {
                        // A matching scan goes on with reason id 0, since no reason was chosen.
                        EnterPOS(0);
                    } else { //ALERT
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Wrong Outlet");
                        builder.setMessage("Barcode don't match outlet Id");
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                }
            } else {
                // Any non-OK result lands here, including leaving the scanner with back or the
                // camera failing to open.
                Toast.makeText(getApplicationContext(), "No Barcode!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Reads the count from the cursor straight away. The outlet id is passed as a bound argument,
     * so the match holds only for the current OutletActivity.OutletId; for example, scanning X1 at
     * outlet 12 is true only if a tbOutlet row has OutletId 12 and OutletCode X1.
     */
    boolean checkBarcode(String barcode){
        // Single quotes are doubled so the scanned text stays inside the SQL string literal. A
        // count above zero means the current outlet has this code.
        Cursor cursor = new DbHandler(getApplicationContext()).RowQuery("select count(*) from tbOutlet where OutletCode ='" + barcode.replace("'", "''") + "' and OutletId = ?;",
                new String[]{String.valueOf(OutletActivity.OutletId)});
        int count = cursor.getInt(0);
        cursor.close();
        if(count > 0) {
            return true;
        }
        else
            return false;
    }

    /**
     * Saves the visit details and then opens the next screen. The comment saved is whatever the
     * barcode box holds: the scanned code after a scan, or any typed text on manual entry. Any
     * exception is caught and ignored, so a failed query leaves the user on this screen.
     */
    private void EnterPOS(int BarcodeReasonId)
    {
        try
        {
            DbHandler db = new DbHandler(this);

            int RouteId = OutletActivity.RouteId;

            // get RouteTypeId
            String RouteTypeId;
            if(db.open()) {

                // Single quotes in the box text are doubled so they stay inside the SQL literal;
                // the reason id is written as a quoted value on the row for VisitId.
                Cursor cursor = db.RowQuery("update tbVisit set VisitComment = '" + ((EditText) findViewById(R.id.barcode_editText)).getText().toString().replace("'", "''") + "' , " + "VisitBarcodeReason = '" + BarcodeReasonId + "' where VisitId = '" + VisitId + "'");
                cursor.close();

                // The RouteType of the current route is the key into tbRouteType.
                cursor = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                RouteTypeId = cursor.getString(0);
                cursor.close();

                cursor = db.RowQuery("select * from tbRouteType where RouteTypeId = " + RouteTypeId);
                // Flags are tried in this order, and only the first equal to 1 opens a screen:
                // category, deliverables, POS material, stock, sales, planogram, visuals, then
                // rental, which goes straight to the finish screen. If no flag is 1, nothing
                // opens. Example: a route type with only Sales and Visuals set opens
                // CheckSellActivity.
                if(cursor.getInt(cursor.getColumnIndex("RouteTypeOutletCategory")) == 1) {
                    Intent intent = new Intent(this, CategoryActivity.class);
                    startActivityForResult(intent, 0);
                } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeDeliverables")) == 1) {
                    Intent intent = new Intent(this, DeliverablesActivity.class);
                    startActivityForResult(intent, 0);
                } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeCheckPOSMaterial")) == 1) {
                    Intent intent = new Intent(this, PosActivity.class);
                    startActivityForResult(intent, 0);
                } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeCheckStock")) == 1) {
                    Intent intent = new Intent(this, ProductsActivity.class);
                    startActivityForResult(intent, 0);
                } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeSales")) == 1) {
                    Intent intent = new Intent(this, CheckSellActivity.class);
                    startActivityForResult(intent, 0);
                } else if(cursor.getInt(cursor.getColumnIndex("RouteTypePlanogram")) == 1) {
                    Intent intent = new Intent(this, PlanogramActivity.class);
                    startActivityForResult(intent, 0);
                } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeVisuals")) == 1) {
                    Intent intent = new Intent(this, VisualActivity.class);
                    startActivityForResult(intent, 0);
                } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeRental")) == 1) {
                    Intent intent = new Intent(this, FinishOutletActivity.class);
                    startActivityForResult(intent, 0);
                }
                cursor.close();
            }
        }
        catch(Exception ex) {}
    }
}
