/*
 * Builds a read-only list once in onCreate: each visual's name and description, followed by an
 * indented line for each POS material tied to it that says whether this outlet has it. One nested
 * query runs per visual. The next button moves on to FinishOutletActivity, and back closes the
 * screen with RESULT_OK.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the route's visuals with their descriptions, and for each of their POS materials whether
 * this outlet holds it.
 */
public class VisualActivity extends MainActivity {

    /**
     * Read from OutletActivity when the activity object is created.
     */
    int OutletId = OutletActivity.OutletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_visual);
        DeliverablesActivity.showOutletName(this);

        List<String> lines = new ArrayList<>();
        DbHandler db = new DbHandler(getApplicationContext());
        // If the database does not open, the list is shown empty.
        if (db.open()) {
            Cursor visual = db.RowQuery("select VisualId, VisualName, VisualDescription from tbVisual");
            if (visual.getCount() > 0) {
                do {
                    lines.add(visual.getString(1) + ": " + visual.getString(2));
                    // Parameters bind in order: the outlet id fills the subquery's placeholder and
                    // the visual id fills the outer one.
                    Cursor material = db.RowQuery("select POSMaterialName, (select count(*) from tbOutletPOSMaterial where OutletPOSMaterialOutlet = ?"
                            + " and OutletPOSMaterialPOSMaterial = VisualPOSMaterialPOSMaterial) from tbVisualPOSMaterial inner join tbAllPOSMaterial"
                            + " on POSMaterialId = VisualPOSMaterialPOSMaterial where VisualPOSMaterialVisual = ?",
                            new String[]{String.valueOf(OutletId), visual.getString(0)});
                    // A visual with no materials keeps only its heading line.
                    if (material.getCount() > 0) {
                        do {
                            // The subquery counts this outlet's rows for the material, so a count
                            // of 1 or more shows held and 0 shows not held. The four-space indent
                            // places each material under its visual.
                            lines.add("    " + material.getString(0) + (material.getInt(1) > 0 ? "  held" : "  not held"));
                        } while (material.moveToNext());
                    }
                    // Each inner cursor is closed before the outer one moves on.
                    material.close();
                } while (visual.moveToNext());
            }
            visual.close();
        }
        ListView visual_listView = (ListView) findViewById(R.id.visual_listView);
        visual_listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));

        Button visualnext_button = (Button) findViewById(R.id.visualnext_button);
        visualnext_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The list is built only in onCreate, so returning from this screen does not
                // refresh it.
                startActivityForResult(new Intent(VisualActivity.this, FinishOutletActivity.class), 0);
            }
        });

        Button visualback_button = (Button) findViewById(R.id.visualback_button);
        visualback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }
}
