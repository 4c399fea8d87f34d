/*
 * Loads five text columns of the current outlet into matching edit fields and writes them back on
 * save. COLUMNS, FIELDS and the select list share one order, so index i links a column, its view
 * and its cursor position. Save finishes with RESULT_OK and the new name; back finishes with
 * RESULT_CANCELED and writes nothing.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

/**
 * Edits the current outlet's (OutletActivity.OutletId) details in tbOutlet. Saving returns the
 * new name to OutletActivity in the "OutletName" extra.
 */
public class EditOutletActivity extends MainActivity {

    /**
     * The order must match FIELDS and the select below, so a new column has to be added in all
     * three places.
     */
    private static final String[] COLUMNS = {"OutletName", "OutletOwnerName", "OutletPhone", "OutletCellPhone", "OutletAddress"};
    private static final int[] FIELDS = {R.id.outletname_edittext, R.id.outletowner_edittext, R.id.outletphone_edittext,
            R.id.outletcellphone_edittext, R.id.outletaddress_edittext};
    private int OutletId = OutletActivity.OutletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_edit);

        final DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            Cursor cursor = db.RowQuery("select OutletName,OutletOwnerName,OutletPhone,OutletCellPhone,OutletAddress from tbOutlet where OutletId = ?",
                    new String[]{String.valueOf(OutletId)});
            // With no matching outlet, the fields keep their layout defaults.
            if (cursor.getCount() > 0) {
                for (int i = 0; i < FIELDS.length; i++)
                    ((EditText) findViewById(FIELDS[i])).setText(cursor.getString(i));
            }
            cursor.close();
        }

        Button editoutletsave_button = (Button) findViewById(R.id.editoutletsave_button);
        editoutletsave_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] values = new String[FIELDS.length];
                for (int i = 0; i < FIELDS.length; i++)
                    values[i] = ((EditText) findViewById(FIELDS[i])).getText().toString();
                // If the database will not open, the update is skipped, yet the activity still
                // returns RESULT_OK with the typed name.
                if (db.open())
                    db.update("tbOutlet", COLUMNS, values, "OutletId", String.valueOf(OutletId));
                Intent data = new Intent();
                // values[0] is the OutletName column, because COLUMNS starts with it.
                data.putExtra("OutletName", values[0]);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        Button editoutletback_button = (Button) findViewById(R.id.editoutletback_button);
        editoutletback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }
}
