/*
 * Finds a planogram through the outlet's POS material and draws its grid cell by cell, showing the
 * designed product name or a dash. It then lists the distinct designed products, sorted by name.
 * Picking a product loads its stored in and out counts into the two fields, and save writes them
 * as a single row keyed by product and visit. productIds shares indexes with the list view, so a
 * checked position maps straight to a product id. Next can lead only to visuals or
 * FinishOutletActivity.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the planogram of the outlet's POS material, its rows by columns with the designed product
 * in each cell, and records for each designed product the packs seen in it (VisibilityIn) and out
 * of it (VisibilityOut), one tbVisibility row per product and visit.
 */
public class PlanogramActivity extends MainActivity {

    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_planogram);
        DeliverablesActivity.showOutletName(this);

        final DbHandler db = new DbHandler(getApplicationContext());
        final List<Integer> productIds = new ArrayList<>();
        List<String> productNames = new ArrayList<>();
        if (db.open()) {
            // Only the cursor's current row is used, so if several of the outlet's POS materials
            // have planograms, just one of them is shown.
            Cursor planogram = db.RowQuery("select PlanogramId, PlanogramRows, PlanogramColumns from tbPlanogram inner join tbOutletPOSMaterial"
                    + " on PlanogramPOSMaterial = OutletPOSMaterialPOSMaterial where OutletPOSMaterialOutlet = ?", new String[]{String.valueOf(OutletId)});
            if (planogram.getCount() > 0) {
                String planogramId = planogram.getString(0);
                TableLayout table = (TableLayout) findViewById(R.id.planogramTable);
                // Rows and columns are 1-based, matching PlanoDesignRow and PlanoDesignColumn, so
                // a 2 by 3 planogram runs six cell queries.
                for (int r = 1; r <= planogram.getInt(1); r++) {
                    TableRow row = new TableRow(this);
                    for (int col = 1; col <= planogram.getInt(2); col++) {
                        // One query runs per cell. A cell with no design, or whose product is
                        // missing from tbCigarettes, shows a dash because of the inner join.
                        Cursor cell = db.RowQuery("select CigarettesName from tbPlanoDesign inner join tbCigarettes on PlanoDesignCigarette = CigarettesId"
                                + " where PlanoDesignPlanogram = ? and PlanoDesignRow = ? and PlanoDesignColumn = ?",
                                new String[]{planogramId, String.valueOf(r), String.valueOf(col)});
                        TextView text = new TextView(this);
                        text.setText(cell.getCount() > 0 ? cell.getString(0) : "-");
                        text.setPadding(8, 8, 8, 8);
                        row.addView(text);
                        cell.close();
                    }
                    table.addView(row);
                }
                // distinct lists a product placed in several cells only once, so it gets a single
                // visibility row.
                Cursor designed = db.RowQuery("select distinct CigarettesId, CigarettesName from tbPlanoDesign inner join tbCigarettes"
                        + " on PlanoDesignCigarette = CigarettesId where PlanoDesignPlanogram = ? order by CigarettesName", new String[]{planogramId});
                if (designed.getCount() > 0) {
                    do {
                        productIds.add(designed.getInt(0));
                        productNames.add(designed.getString(1));
                    } while (designed.moveToNext());
                }
                designed.close();
            }
            planogram.close();
        }

        final ListView product_listView = (ListView) findViewById(R.id.product_listView);
        product_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        product_listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, productNames));
        final EditText in_editText = (EditText) findViewById(R.id.visibilityin_editText);
        final EditText out_editText = (EditText) findViewById(R.id.visibilityout_editText);
        // The in field is filled from the call with true and the out field from the call with
        // false, so a save edits the stored values rather than starting blank.
        product_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                in_editText.setText(String.valueOf(db.getVisibilityAmount(productIds.get(position), VisitId, true)));
                out_editText.setText(String.valueOf(db.getVisibilityAmount(productIds.get(position), VisitId, false)));
            }
        });

        Button visibilitysave_button = (Button) findViewById(R.id.visibilitysave_button);
        visibilitysave_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = product_listView.getCheckedItemPosition();
                String in = in_editText.getText().toString().trim();
                String out = out_editText.getText().toString().trim();
                // Both counts are required; an empty field, no checked product or a database that
                // will not open stops the save.
                if (position < 0 || in.length() == 0 || out.length() == 0 || !db.open()) {
                    Toast.makeText(PlanogramActivity.this, "Please choose a product and fill both amounts", Toast.LENGTH_SHORT).show();
                    return;
                }
                String product = String.valueOf(productIds.get(position));
                // Product 12 in visit 7 gives C12V7, and deleting that id first turns the insert
                // into a replace.
                String id = "C" + product + "V" + VisitId;
                db.DeleteQueryWithArg("tbVisibility", "VisibilityId = ?", new String[]{id});
                // parseInt normalises "05" to "5" and throws on text that is not an int.
                db.InsertQuery("tbVisibility", new String[]{"VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn", "VisibilityOut"},
                        new String[]{id, VisitId, product, String.valueOf(Integer.parseInt(in)), String.valueOf(Integer.parseInt(out))});
                Toast.makeText(PlanogramActivity.this, "Saved", Toast.LENGTH_SHORT).show();
            }
        });

        Button planogramnext_button = (Button) findViewById(R.id.planogramnext_button);
        planogramnext_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the visuals flag is checked, so after the planogram the visit goes to
                // VisualActivity or FinishOutletActivity.
                DeliverablesActivity.openNextStep(PlanogramActivity.this, "RouteTypeVisuals");
            }
        });

        Button planogramback_button = (Button) findViewById(R.id.planogramback_button);
        planogramback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back keeps the rows already saved and returns RESULT_OK.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }
}
