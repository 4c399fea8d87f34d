/*
 * Records a status and a comment for each POS material the outlet holds, one row per material and
 * visit, and passes a chosen material to the photo screen. onCreate fills three parallel lists
 * through reloadPos, loads the status list once, and wires the buttons. The save and photo buttons
 * both index those lists by the list view's checked row. Visit and outlet ids are read from
 * OutletActivity's statics when the activity is created. reloadPos runs again whenever a screen
 * started from here returns.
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

import com.quatatra.jti.app.DataBase.POSMaterialStatus;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the POS material the outlet holds: a status and a comment per material and visit in
 * tbPOSMaterialVisit, a photo through PosCameraActivity and count edits through EditPosActivity.
 */
public class PosActivity extends MainActivity {

    /**
     * The material chosen for the photo, read by PosCameraActivity.
     */
    public static int PosId;
    /**
     * Name of the same material as PosId, set together with it just before PosCameraActivity
     * starts.
     */
    public static String PosName;
    /**
     * Whether the outlet holds any POS material; FinishOutletActivity stores its photo only then.
     */
    public static boolean posExsited = false;

    /**
     * Copied once when this activity object is built, so a later change to OutletActivity.VisitId
     * does not reach it.
     */
    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;
    /**
     * Parallel to the rows of existingpos_listView.
     */
    List<Integer> posMaterialIds = new ArrayList<>();
    List<String> posMaterialNames = new ArrayList<>();
    /**
     * Display text per row, and the list the adapter holds, which is why reloadPos clears and
     * refills it in place rather than replacing it.
     */
    List<String> values = new ArrayList<>();
    ArrayAdapter<String> adapter;
    ListView existingpos_listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_pos);
        DeliverablesActivity.showOutletName(this);

        existingpos_listView = (ListView) findViewById(R.id.existingpos_listView);
        // Single-choice rows give getCheckedItemPosition a row index, and it stays -1 until a row
        // is picked.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, values);
        existingpos_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        existingpos_listView.setAdapter(adapter);
        // Must run after the adapter exists, since reloadPos ends by notifying it.
        reloadPos();

        final DbHandler db = new DbHandler(getApplicationContext());
        // Statuses are read once; if the database does not open the list stays empty and the save
        // button refuses to run.
        final List<POSMaterialStatus> statuses = db.open() ? db.getPOSMaterialStatus() : new ArrayList<POSMaterialStatus>();
        List<String> statusNames = new ArrayList<>();
        // Names are added in the same order as statuses, so the spinner's selected position
        // indexes statuses directly.
        for (POSMaterialStatus status : statuses)
            statusNames.add(status.POSMaterialStatusName);
        final Spinner spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusNames);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(statusAdapter);
        final EditText comment_editText = (EditText) findViewById(R.id.poscomment_editText);

        Button possave_button = (Button) findViewById(R.id.possave_button);
        possave_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = existingpos_listView.getCheckedItemPosition();
                // No checked row, no statuses, or a database that does not open all end here with
                // the same message.
                if (position < 0 || statuses.isEmpty() || !db.open()) {
                    Toast.makeText(PosActivity.this, "Please choose a POS material", Toast.LENGTH_SHORT).show();
                    return;
                }
                int material = posMaterialIds.get(position);
                String status = String.valueOf(statuses.get(spinner.getSelectedItemPosition()).POSMaterialStatusId);
                String comment = comment_editText.getText().toString();
                // One key per material and visit: material 7 in visit V1D20261217 gives
                // P7VV1D20261217, so saving that pair again updates it instead of adding a row.
                String id = "P" + material + "V" + VisitId;
                Cursor cursor = db.RowQuery("select POSMaterialVisitId from tbPOSMaterialVisit where POSMaterialVisitId = ?", new String[]{id});
                // Only the id is looked up, and an existing row keeps its visit and material
                // columns and takes the new status and comment.
                if (cursor.getCount() == 0)
                    db.InsertQuery("tbPOSMaterialVisit", new String[]{"POSMaterialVisitId", "POSMaterialVisitVisit", "POSMaterialVisitMaterial",
                            "POSMaterialVisitStatus", "POSMaterialVisitComment"}, new String[]{id, VisitId, String.valueOf(material), status, comment});
                else
                    db.update("tbPOSMaterialVisit", new String[]{"POSMaterialVisitStatus", "POSMaterialVisitComment"},
                            new String[]{status, comment}, "POSMaterialVisitId", id);
                cursor.close();
                Toast.makeText(PosActivity.this, "Saved", Toast.LENGTH_SHORT).show();
            }
        });

        Button posphoto_button = (Button) findViewById(R.id.posphoto_button);
        posphoto_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = existingpos_listView.getCheckedItemPosition();
                if (position < 0)
                    return;
                // Both statics must be set before the camera screen starts, since it reads them;
                // with no checked row nothing starts.
                PosId = posMaterialIds.get(position);
                PosName = posMaterialNames.get(position);
                startActivityForResult(new Intent(PosActivity.this, PosCameraActivity.class), 0);
            }
        });

        Button posedit_button = (Button) findViewById(R.id.posedit_button);
        posedit_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(PosActivity.this, EditPosActivity.class), 0);
            }
        });

        Button posnext_button = (Button) findViewById(R.id.posnext_button);
        posnext_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeliverablesActivity.openNextStep(PosActivity.this, "RouteTypeCheckStock", "RouteTypeSales",
                        "RouteTypePlanogram", "RouteTypeVisuals");
            }
        });

        Button posback_button = (Button) findViewById(R.id.posback_button);
        posback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ends this screen with RESULT_OK and an empty intent for the screen that started
                // it.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored, so returning from either the photo or the edit
        // screen always refreshes the list and posExsited.
        reloadPos();
    }

    /**
     * Lists the company's POS material at the outlet, as EditPosActivity's existing list does.
     */
    private void reloadPos() {
        // Clearing all three lists first keeps them the same length and in step with the rows.
        posMaterialIds.clear();
        posMaterialNames.clear();
        values.clear();
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            Cursor c = db.RowQuery("select POSMaterialId, POSMaterialName, POSMaterialCode, OutletPOSMaterialCount from tbAllPOSMaterial inner join tbOutletPOSMaterial"
                    + " on POSMaterialId = OutletPOSMaterialPOSMaterial where POSMaterialCompany = ? and OutletPOSMaterialOutlet = ?",
                    new String[]{String.valueOf(GlobalOptionsHandler.CigarettesCompany), String.valueOf(OutletId)});
            // Only materials joined to this outlet for the configured company appear, and an empty
            // result leaves all three lists empty.
            if (c.getCount() > 0) {
                do {
                    posMaterialIds.add(c.getInt(0));
                    posMaterialNames.add(c.getString(1));
                    // Row text is the material code, two spaces, then the outlet's count for it.
                    values.add(c.getString(2) + "  " + c.getString(3));
                } while (c.moveToNext());
            }
            c.close();
        }
        // Recomputed on every reload, so it follows the list after an edit.
        posExsited = !posMaterialIds.isEmpty();
        adapter.notifyDataSetChanged();
    }
}
