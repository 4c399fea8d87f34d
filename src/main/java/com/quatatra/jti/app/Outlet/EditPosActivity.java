/*
 * Lets the driver adjust point-of-sale material counts for the current outlet, both materials
 * newly added on this visit and materials already recorded at the outlet. A spinner lists every
 * material. Two single-choice lists show the existing and new rows, filled by reloadAllData into
 * id and text lists that stay index-aligned. The add button inserts a new row or raises its count.
 * The delete button asks for confirmation, then lowers or removes a new row, or logs a deletion
 * and lowers an existing row's count, never below zero. Every change ends with reloadAllData so
 * the lists match the tables, and the two lists behave as one selection.
 */
package com.quatatra.jti.app.Outlet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class EditPosActivity extends MainActivity {

    ListView newlistView , exlistView;
    EditText number_editText ;
    /**
     * Both ids are copied from static fields when the activity object is built, so they reflect
     * the outlet and driver current at that moment and are used in every query below.
     */
    int OutletId = OutletActivity.OutletId;
    int DriverId = LoginActivity.Driver.DriverId;
    /**
     * exposMaterialsIds.get(i) is the row id of the entry shown as exvalues.get(i), and the same
     * holds for the new lists; the delete handler relies on this to turn a checked list position
     * into a table id.
     */
    List<Integer> exposMaterialsIds = new ArrayList<Integer>();
    List<String> exvalues = new ArrayList<String>();
    List<Integer> newposMaterialsIds = new ArrayList<Integer>();
    List<String> newvalues = new ArrayList<String>();
    /**
     * Each adapter wraps one of the value lists directly, so reloadAllData must clear and refill
     * those same list objects and then notify; assigning new lists would leave the adapters
     * showing stale data.
     */
    ArrayAdapter<String> adapter , nadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_editpos);

        newlistView = (ListView) findViewById(R.id.newpos_listView);
        exlistView = (ListView) findViewById(R.id.existingpos_listView);
        number_editText = (EditText) findViewById(R.id.number_editText);
        // This handler is opened once and captured by the add and delete listeners. If open fails,
        // the spinner, lists, add and delete buttons are never wired, while back and the up/down
        // controls below still are.
        final DbHandler db = new DbHandler(getApplicationContext());
        if(db.open()){
            List<String> list = new ArrayList<String>();
            final List<AllPOSMaterial> allPOSMaterials = db.AllPOSMaterials();
            final Spinner spinner = (Spinner) findViewById(R.id.spinner);
            // Spinner entries keep the order of allPOSMaterials, which lets the add handler map
            // the selected spinner position straight back to a material id.
            for (int i = 0 ; i < allPOSMaterials.size() ; i++)
                list.add(allPOSMaterials.get(i).POSMaterialCode);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice , exvalues);
            exlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            exlistView.setAdapter(adapter);

            nadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice , newvalues);
            newlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            newlistView.setAdapter(nadapter);

            reloadAllData();

            // Checking a row here unchecks whatever is checked in the other list, so at most one
            // row across both lists is selected; getCheckedItemPosition returns -1 when nothing is
            // checked.
            exlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    exlistView.setItemChecked(position, true);
                    newlistView.setItemChecked(newlistView.getCheckedItemPosition() , false);
                }
            });

            newlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    newlistView.setItemChecked(position, true);
                    exlistView.setItemChecked(exlistView.getCheckedItemPosition() , false);
                }
            });

            Button editposadd_button = (Button) findViewById(R.id.editposadd_button);
            editposadd_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String posMaterialId = String.valueOf(allPOSMaterials.get(spinner.getSelectedItemPosition()).POSMaterialId);
                    int number;
                    try {
                        // The text is trimmed; empty or non-numeric input shows a toast and stops
                        // before any database work.
                        number = Integer.parseInt(number_editText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(EditPosActivity.this, "Please enter a number.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // There is at most one new row per material and outlet. If none exists, one is
                    // inserted with today's date and the driver; otherwise the amount is added,
                    // e.g. a count of 3 plus 2 becomes 5.
                    String query = "select NewOutletPOSMaterialId from tbNewPOSMaterial where NewOutletPOSMaterialPOSMaterial = " + posMaterialId + " and NewOutletPOSMaterialOutlet = " + OutletId ;
                    Cursor c = db.RowQuery(query);
                    if(c.getCount() == 0){
                        query = "insert into tbNewPOSMaterial (NewOutletPOSMaterialOutlet,NewOutletPOSMaterialPOSMaterial,NewOutletPOSMaterialCount,NewOutletPOSMaterialDate,NewOutletPOSMaterialDriver) values("
                                + OutletId + "," + posMaterialId + "," + number + ",'" + db.getDateTime("MM/dd/yyyy") + "'," + DriverId + ")";
                        // RowQuery returns a cursor even for write statements, so each one is
                        // closed right away.
                        db.RowQuery(query).close();
                    }
                    else{
                        query = "update tbNewPOSMaterial set NewOutletPOSMaterialCount = NewOutletPOSMaterialCount + " + number + " where NewOutletPOSMaterialPOSMaterial = " + posMaterialId + " and NewOutletPOSMaterialOutlet = " + OutletId;
                        db.RowQuery(query).close();
                    }
                    c.close();
                    reloadAllData();
                }
            });

            Button editposdelete_button = (Button) findViewById(R.id.editposdelete_button);
            editposdelete_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // These positions, captured when delete is tapped, decide the branch, and a
                    // checked new row takes precedence. The row id itself is read again from the
                    // list's checked position when the user confirms.
                    final int exvalueposition = exlistView.getCheckedItemPosition();
                    final int npostion = newlistView.getCheckedItemPosition();

                    if(npostion > -1 || exvalueposition > -1)
                    {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        int number;
                                        try {
                                            // Unlike the add handler, the text is not trimmed
                                            // here, so surrounding spaces make parsing fail and
                                            // only the toast is shown.
                                            number = Integer.parseInt(number_editText.getText().toString());
                                        } catch (NumberFormatException e) {
                                            Toast.makeText(EditPosActivity.this, "Please enter a number.", Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                        if(npostion > -1) {
                                            int newid = newposMaterialsIds.get(newlistView.getCheckedItemPosition());
                                            String query = "select NewOutletPOSMaterialCount from tbNewPOSMaterial where  NewOutletPOSMaterialId = " + newid ;
                                            Cursor c = db.RowQuery(query);
                                            // If the stored count is at most the requested number,
                                            // the row is removed; otherwise it is reduced. For
                                            // example, a count of 5 minus 2 leaves 3, while minus
                                            // 7 deletes the row.
                                            if(c.getInt(0) <= number)
                                                db.RowQuery("delete from tbNewPOSMaterial where NewOutletPOSMaterialId = " + newid).close();
                                            else
                                                db.RowQuery("Update tbNewPOSMaterial set NewOutletPOSMaterialCount = NewOutletPOSMaterialCount - " + number + " where NewOutletPOSMaterialId = " + newid ).close();
                                            c.close();
                                        }
                                        else{
                                            int exid = exposMaterialsIds.get(exlistView.getCheckedItemPosition());
                                            String query = "select OutletPOSMaterialPOSMaterial,OutletPOSMaterialCount from tbOutletPOSMaterial where  OutletPOSMaterialId = " + exid ;
                                            Cursor c = db.RowQuery(query);
                                            // An existing row with count 0 has nothing to remove.
                                            // Otherwise a tbDeletedPOSMaterial record is written,
                                            // using the material id from column 0 and the
                                            // requested number.
                                            if(c.getInt(1) == 0)
                                                Toast.makeText(getApplicationContext(),"No POS to be deleted",Toast.LENGTH_LONG).show();
                                            else {
                                                query = "insert into tbDeletedPOSMaterial (DeletedPOSMaterialOutlet,DeletedPOSMaterialPOSMaterial,DeletedPOSMaterialAmount,DeletedPOSMaterialDate,DeletedPOSMaterialDriver) values ("
                                                        + OutletId + "," + c.getString(0) + "," + number + ",'" + db.getDateTime("MM/dd/yyyy") + "'," + DriverId + ")";
                                                db.RowQuery(query).close();
                                                // The count is floored at zero. With a count of 3
                                                // and a request of 5, the count becomes 0 while the
                                                // deletion record above still holds 5.
                                                if(c.getInt(1) <= number)
                                                    db.RowQuery("Update tbOutletPOSMaterial set OutletPOSMaterialCount = 0 where OutletPOSMaterialId = " + exid).close();
                                                else
                                                    db.RowQuery("Update tbOutletPOSMaterial set OutletPOSMaterialCount = OutletPOSMaterialCount - " + number + " where OutletPOSMaterialId = " + exid).close();
                                            }
                                            c.close();
                                        }
                                        reloadAllData();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditPosActivity.this);
                        builder.setMessage("Are you sure you want to delete?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                }
            });

        }
        // Returns RESULT_OK with an empty intent and closes the screen.
        Button editposback_button = (Button) findViewById(R.id.editposback_button);
        editposback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        Button up_button = (Button) findViewById(R.id.up_button);
        up_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int number;
                try {
                    number = Integer.parseInt(String.valueOf(number_editText.getText()));
                } catch (NumberFormatException e) {
                    return;
                }
                // Up adds one with no upper bound; unparsable text is left unchanged.
                number = number + 1;
                number_editText.setText("" + number );
            }
        });

        Button down_button = (Button) findViewById(R.id.down_button);
        down_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int number;
                try {
                    number = Integer.parseInt(String.valueOf(number_editText.getText()));
                } catch (NumberFormatException e) {
                    return;
                }
                // Down never goes below 1: from 1 the result would be 0, so the text stays 1.
                number = number - 1;
                if(number >= 1)
                    number_editText.setText("" + number );
            }
        });

        // When the field loses focus, a parsed value of 1 or more is written back in plain form,
        // so "007" becomes "7". Values below 1 and unparsable text are left as typed.
        number_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(! hasFocus){
                    int number;
                    try {
                        number = Integer.parseInt(String.valueOf(number_editText.getText()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if(number >= 1)
                        number_editText.setText("" + number );
                }
            }
        });
    }

    /**
     * Opens its own DbHandler, empties all four lists, and refills them from two queries. Existing
     * rows are limited to the company in GlobalOptionsHandler.CigarettesCompany; new rows are not.
     * Each entry is shown as code, two spaces, then count.
     */
    private void reloadAllData(){
        DbHandler db = new DbHandler(this);
        if(db.open()) {
            exposMaterialsIds.clear();
            exvalues.clear();
            newposMaterialsIds.clear();
            newvalues.clear();

            String query = "select OutletPOSMaterialId as POSMaterialId ,POSMaterialCode, OutletPOSMaterialCount from tbAllPOSMaterial inner join tbOutletPOSMaterial on POSMaterialId = OutletPOSMaterialPOSMaterial  where POSMaterialCompany = " + GlobalOptionsHandler.CigarettesCompany + " and OutletPOSMaterialOutlet = " + OutletId;
            Cursor c = db.RowQuery(query);
            if(c.getCount() != 0) {
                // The loop reads a row before its first moveToNext, so it expects the cursor to
                // already sit on a row. The count check keeps it from running on an empty result.
                do {
                    exposMaterialsIds.add(c.getInt(0));
                    exvalues.add(c.getString(1) + "  " + c.getString(2));
                } while (c.moveToNext());
            }
            c.close();
            query = "Select NewOutletPOSMaterialId as POSMaterialId ,POSMaterialCode , NewOutletPOSMaterialCount  from tbAllPOSMaterial inner join tbNewPOSMaterial on NewOutletPOSMaterialPOSMaterial = POSMaterialId where NewOutletPOSMaterialOutlet = " + OutletId;
            c = db.RowQuery(query);
            if(c.getCount() != 0) {
                do {
                    newposMaterialsIds.add(c.getInt(0));
                    newvalues.add(c.getString(1) + "  " + c.getString(2));
                } while (c.moveToNext());
            }
            c.close();
            adapter.notifyDataSetChanged();
            nadapter.notifyDataSetChanged();
            // After a delete shrinks the new list, the old checked position can fall past the end,
            // so the check moves to the last row. If the list is empty, that index is -1.
            if(newlistView.getCheckedItemPosition() >= newlistView.getCount())
                newlistView.setItemChecked(newlistView.getCount()-1,true);
        }
    }
}
