/*
 * Lets the driver record, for each product of the current visit, either a sold amount or a reason
 * for no sale. Products come from DbHandler.getProducts and reasons from tbDismissSalesReason,
 * held in lists that share indexes with the list view and spinner. Before inserting, save and
 * dismiss each delete the other kind of row for the same visit and product, so the last action
 * decides which one a product holds. Next hands off to DeliverablesActivity.openNextStep, and back
 * returns RESULT_OK.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.Cigarettes;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Records for each product either the amount sold (tbSales) or why nothing was sold
 * (tbDismissSales), one row per product and visit. A reason that is not for each item stands for
 * every product of the visit.
 */
public class CheckSellActivity extends MainActivity {

    /**
     * Copied from OutletActivity's static fields when the activity object is constructed, so a
     * later change to those statics does not reach this screen.
     */
    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_checksell);
        DeliverablesActivity.showOutletName(this);

        final DbHandler db = new DbHandler(getApplicationContext());
        // If the database cannot be opened, the list is empty and neither save button has a
        // product to pick. Positions in the list view index straight into this list.
        final List<Cigarettes> products = db.open() ? db.getProducts("") : new ArrayList<Cigarettes>();
        List<String> productNames = new ArrayList<>();
        for (Cigarettes product : products)
            productNames.add(product.CigarettesName);
        final ListView product_listView = (ListView) findViewById(R.id.product_listView);
        product_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        product_listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, productNames));

        // Parallel lists: reason id, and whether it is given for one item only.
        final List<Integer> reasonIds = new ArrayList<>();
        final List<Boolean> reasonForEachItem = new ArrayList<>();
        List<String> reasonTexts = new ArrayList<>();
        // Reading starts at the cursor's current row without moveToFirst, as the other reads after
        // RowQuery in these screens do; the do-while takes that row and then each following one.
        if (db.open()) {
            Cursor c = db.RowQuery("select DismissSalesReasonId, DismissSalesReasonText, DismissSalesReasonForEachItem from tbDismissSalesReason");
            if (c.getCount() > 0) {
                do {
                    reasonIds.add(c.getInt(0));
                    reasonTexts.add(c.getString(1));
                    // The flag is stored as an integer, and only 1 counts as true.
                    reasonForEachItem.add(c.getInt(2) == 1);
                } while (c.moveToNext());
            }
            c.close();
        }
        final Spinner reason_spinner = (Spinner) findViewById(R.id.dismissreason_spinner);
        ArrayAdapter<String> reasonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reasonTexts);
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reason_spinner.setAdapter(reasonAdapter);
        final EditText number_editText = (EditText) findViewById(R.id.number_editText);

        Button sellsave_button = (Button) findViewById(R.id.sellsave_button);
        sellsave_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = product_listView.getCheckedItemPosition();
                String amount = number_editText.getText().toString().trim();
                // Stops on no checked product (position -1), an empty amount or a database that
                // will not open. An amount that is not an int makes Integer.parseInt below throw
                // NumberFormatException.
                if (position < 0 || amount.length() == 0 || !db.open()) {
                    Toast.makeText(CheckSellActivity.this, "Please choose a product and its amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                String product = String.valueOf(products.get(position).CigarettesId);
                // The id is built from product and visit, so product 12 in visit 7 gives S12V7.
                // Saving the same product again therefore replaces its row instead of adding one.
                String id = "S" + product + "V" + VisitId;
                // Clears any dismissal of this product in this visit first, so the product does
                // not hold both a sale and a reason.
                db.DeleteQueryWithArg("tbDismissSales", "DismissSalesVisit = ? and DismissSalesProduct = ?", new String[]{VisitId, product});
                db.DeleteQueryWithArg("tbSales", "SalesId = ?", new String[]{id});
                // parseInt followed by valueOf normalises the amount, so "007" is stored as "7".
                db.InsertQuery("tbSales", new String[]{"SalesId", "SalesOutlet", "SalesVisit", "SalesProduct", "SalesAmount", "SalesDate"},
                        new String[]{id, String.valueOf(OutletId), VisitId, product, String.valueOf(Integer.parseInt(amount)), db.getDateTime()});
                Toast.makeText(CheckSellActivity.this, "Saved", Toast.LENGTH_SHORT).show();
            }
        });

        Button selldismiss_button = (Button) findViewById(R.id.selldismiss_button);
        selldismiss_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = product_listView.getCheckedItemPosition();
                int reason = reason_spinner.getSelectedItemPosition();
                // The order of the tests matters: reason < 0 is checked before
                // reasonForEachItem.get(reason), which would throw on -1. A per-item reason needs
                // a checked product, and a reason for all products ignores the list selection.
                if (reason < 0 || !db.open() || (reasonForEachItem.get(reason) && position < 0)) {
                    Toast.makeText(CheckSellActivity.this, "Please choose a product and a reason", Toast.LENGTH_SHORT).show();
                    return;
                }
                // subList(position, position + 1) is a one-element view of the checked product.
                // Otherwise every loaded product gets the same reason, so three products give
                // three D<product>V<visit> rows.
                List<Cigarettes> dismissed = reasonForEachItem.get(reason) ? products.subList(position, position + 1) : products;
                for (Cigarettes cigarettes : dismissed) {
                    String product = String.valueOf(cigarettes.CigarettesId);
                    String id = "D" + product + "V" + VisitId;
                    // Removes any sale of this product in the visit, the reverse of the save
                    // button.
                    db.DeleteQueryWithArg("tbSales", "SalesVisit = ? and SalesProduct = ?", new String[]{VisitId, product});
                    db.DeleteQueryWithArg("tbDismissSales", "DismissSalesId = ?", new String[]{id});
                    db.InsertQuery("tbDismissSales", new String[]{"DismissSalesId", "DismissSalesVisit", "DismissSalesProduct", "DismissSalesReasonId"},
                            new String[]{id, VisitId, product, String.valueOf(reasonIds.get(reason))});
                }
                Toast.makeText(CheckSellActivity.this, "Saved", Toast.LENGTH_SHORT).show();
            }
        });

        Button sellnext_button = (Button) findViewById(R.id.sellnext_button);
        sellnext_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After sales, only the planogram and visuals steps can follow. With neither flag
                // set, the visit goes to FinishOutletActivity.
                DeliverablesActivity.openNextStep(CheckSellActivity.this, "RouteTypePlanogram", "RouteTypeVisuals");
            }
        });

        Button sellback_button = (Button) findViewById(R.id.sellback_button);
        sellback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back saves nothing further, and rows already saved stay.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }
}
