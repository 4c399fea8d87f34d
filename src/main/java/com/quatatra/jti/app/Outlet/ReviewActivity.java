/*
 * Shows a read-only summary of the current visit as six two-column tables: deliverables, POS
 * material status, stock quantities, sales, dismissed sales with their reasons, and visibility.
 * onCreate first looks up all six TableLayout fields and then calls the fill methods, which write
 * into those fields, so the lookups must come first. Each fill method opens its own DbHandler and
 * runs a join filtered by VisitId. It then appends one TableRow per result, holding two TextViews
 * made by CreateTextView. The only way out is the Back button, which returns RESULT_OK with an
 * empty intent.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.R;

public class ReviewActivity extends AppCompatActivity {
    /**
     * Copied from OutletActivity.VisitId when the activity is created, and used by every query
     * below to select only this visit's rows.
     */
    String VisitId = OutletActivity.VisitId;
    TableLayout deliverablesTable, productsTable, selledProductsTable,
            dismissedProductsTable, visibilityOutTable, statusTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        Button reviewback_button = (Button) findViewById(R.id.reviewback_button);
        reviewback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent re = new Intent();
                setResult(RESULT_OK, re);
                finish();
            }
        });

        deliverablesTable = (TableLayout) findViewById(R.id.deliverablesTable);
        productsTable = (TableLayout) findViewById(R.id.productsTable);
        selledProductsTable = (TableLayout) findViewById(R.id.selledProductsTable);
        dismissedProductsTable = (TableLayout) findViewById(R.id.dismissedProductsTable);
        visibilityOutTable = (TableLayout) findViewById(R.id.visibilityOutTable);
        statusTable = (TableLayout) findViewById(R.id.statusTable);

        ((TextView)findViewById(R.id.txtOutlet)).setText(OutletActivity.OutletName);
        // Uses the same class-to-colour mapping as the products screen: A is green, B is yellow, C
        // is light blue, and any other class keeps the default background.
        if (OutletActivity.OutletClass.equals("A"))
            ((TextView)findViewById(R.id.txtOutlet)).setBackgroundColor(0xFF90EE90);
        else if (OutletActivity.OutletClass.equals("B"))
            ((TextView)findViewById(R.id.txtOutlet)).setBackgroundColor(0xFFFFFFA1);
        else if (OutletActivity.OutletClass.equals("C"))
            ((TextView)findViewById(R.id.txtOutlet)).setBackgroundColor(0xFF4FC3F7);

        fillDeliverables();
        getPOSMStatus();
        fillProducts();
        fillSelledProducts();
        fillDismissableProducts();
        fillVisibilityOutProducts();
    }

    void fillDeliverables() {
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {

            // Joins deliveries to their deliverable names. Each row shows the deliverable name and
            // the delivered amount.
            String query = "SELECT DeliverableName,DeliveryAmount FROM tbDelivery INNER JOIN tbDeliverable on DeliveryDeliverable=DeliverableId where DeliveryVisit='" + VisitId + "'";
            Cursor cursor = db.RowQuery(query);

            // The count check skips the do-while when there are no rows. The loop reads the
            // current cursor position before calling moveToNext, so it stops after the last row.
            if (cursor.getCount() > 0) {
                try {
                    do {

                        // A failure while building one row is logged and the loop goes on with the
                        // next row. The outer catch only handles failures from the cursor itself.
                        try {
                            TableRow row = new TableRow(this);
                            row.layout(0, 0, 0, 0);
                            row.addView(CreateTextView(cursor.getString(0)));
                            row.addView(CreateTextView(cursor.getString(1)));
                            deliverablesTable.addView(row);
                        } catch (Exception ex) {
                            Log.e("Exc: ", ex.getMessage());
                        }
                    } while (cursor.moveToNext());
                } catch (Exception ex) {
                    Log.e("Excep: ", ex.getMessage());
                }
            }
            cursor.close();

        }
    }

    void getPOSMStatus() {
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {

            // Joins the visit's POS material records to the material names and status names,
            // giving one row per material with its status.
            String query = "SELECT POSMaterialName,POSMaterialStatusName FROM tbPOSMaterialVisit " +
                    "INNER JOIN tbAllPOSMaterial ON POSMaterialId=POSMaterialVisitMaterial INNER JOIN " +
                    "tbPOSMaterialStatus on POSMaterialStatusId=POSMaterialVisitStatus where " +
                    "POSMaterialVisitVisit='"+VisitId+"'";
            Cursor cursor = db.RowQuery(query);

            if (cursor.getCount() > 0) {
                try {
                    do {
                        try {
                            TableRow row = new TableRow(this);
                            row.layout(0, 0, 0, 0);
                            row.addView(CreateTextView(cursor.getString(0)));
                            row.addView(CreateTextView(cursor.getString(1)));
                            statusTable.addView(row);
                        } catch (Exception ex) {
                            Log.e("Exc: ", ex.getMessage());
                        }
                    } while (cursor.moveToNext());
                } catch (Exception ex) {
                    Log.e("Excep: ", ex.getMessage());
                }
            }
            cursor.close();

        }
    }

    void fillProducts() {
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {

            // Lists the stock amount saved for each product in this visit, as written by the
            // products screen.
            String query = "SELECT CigarettesName,StockQuantityAmount FROM tbStockQuantity INNER JOIN tbCigarettes on StockQuantityCigarette=CigarettesId where StockQuantityVisit='" + VisitId + "'";
            Cursor cursor = db.RowQuery(query);

            if (cursor.getCount() > 0) {
                try {
                    do {
                        try {
                            TableRow row = new TableRow(this);
                            row.layout(0, 0, 0, 0);
                            row.addView(CreateTextView(cursor.getString(0)));
                            row.addView(CreateTextView(cursor.getString(1)));
                            productsTable.addView(row);
                        } catch (Exception ex) {
                            Log.e("Exc: ", ex.getMessage());
                        }
                    } while (cursor.moveToNext());
                } catch (Exception ex) {
                    Log.e("Excep: ", ex.getMessage());
                }
            }
            cursor.close();

        }
    }

    void fillSelledProducts() {
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {

            // Lists the sales amount recorded for each product in this visit.
            String query = "SELECT CigarettesName,SalesAmount FROM tbSales INNER JOIN tbCigarettes on SalesProduct=CigarettesId where SalesVisit='" + VisitId + "'";
            Cursor cursor = db.RowQuery(query);

            if (cursor.getCount() > 0) {
                try {
                    do {
                        try {
                            TableRow row = new TableRow(this);
                            row.layout(0, 0, 0, 0);
                            row.addView(CreateTextView(cursor.getString(0)));
                            row.addView(CreateTextView(cursor.getString(1)));
                            selledProductsTable.addView(row);
                        } catch (Exception ex) {
                            Log.e("Exc: ", ex.getMessage());
                        }
                    } while (cursor.moveToNext());
                } catch (Exception ex) {
                    Log.e("Excep: ", ex.getMessage());
                }
            }
            cursor.close();

        }
    }

    void fillDismissableProducts() {
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {

            // The reason id column exists in both tables, so the join names both tables
            // explicitly. Each row shows the product and its dismissal reason text.
            String query = "SELECT CigarettesName,DismissSalesReasonText FROM tbDismissSales " +
                    "inner join tbDismissSalesReason on tbDismissSalesReason.DismissSalesReasonId" +
                    "=tbDismissSales.DismissSalesReasonId INNER JOIN tbCigarettes on " +
                    "DismissSalesProduct=CigarettesId where DismissSalesVisit='" + VisitId + "'";
            Cursor cursor = db.RowQuery(query);
            if (cursor.getCount() > 0) {
                try {
                    do {

                        try {
                            TableRow row = new TableRow(this);
                            row.layout(0, 0, 0, 0);
                            row.addView(CreateTextView(cursor.getString(0)));
                            row.addView(CreateTextView(cursor.getString(1)));
                            dismissedProductsTable.addView(row);
                        } catch (Exception ex) {
                            Log.e("Exc: ", ex.getMessage());
                        }
                    } while (cursor.moveToNext());
                } catch (Exception ex) {
                    Log.e("Excep: ", ex.getMessage());
                }
            }
            cursor.close();

        }
    }

    void fillVisibilityOutProducts() {
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {

            // Lists the VisibilityOut value recorded for each product in this visit.
            String query = "SELECT CigarettesName,VisibilityOut FROM tbVisibility INNER JOIN tbCigarettes on VisibilityProduct=CigarettesId where VisibilityVisit='" + VisitId + "'";
            Cursor cursor = db.RowQuery(query);

            if (cursor.getCount() > 0) {
                try {
                    do {

                        try {
                            TableRow row = new TableRow(this);
                            row.layout(0, 0, 0, 0);
                            row.addView(CreateTextView(cursor.getString(0)));
                            row.addView(CreateTextView(cursor.getString(1)));
                            visibilityOutTable.addView(row);
                        } catch (Exception ex) {
                            Log.e("Exc: ", ex.getMessage());
                        }
                    } while (cursor.moveToNext());
                } catch (Exception ex) {
                    Log.e("Excep: ", ex.getMessage());
                }
            }
            cursor.close();

        }

    }

    /**
     * Adds a trailing space so the two columns do not run together. setTextSize with a single
     * number is read in scaled pixels.
     */
    public TextView CreateTextView(String Text) {
        TextView txtNewValue = new TextView(this);
        txtNewValue.setText(Text + " ");
        txtNewValue.setTextSize(20);
        return txtNewValue;
    }
}
