/*
 * Lets the user view and change the current outlet's category during a visit, then moves to the
 * next screen its route type enables. The spinner lists every sub-category loaded from the
 * database. The text box shows the outlet's current category, taken from tbOutletCategoryUpdate
 * when an update exists and otherwise from the outlet's own OutletSubCategory. Update keeps one
 * row per outlet in tbOutletCategoryUpdate, inserting it the first time and overwriting it after
 * that. Finish picks the next screen from route-type flags, while Back returns RESULT_OK without
 * touching the database.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends MainActivity {

    /**
     * Copied from OutletActivity when the activity is constructed; every query here uses this
     * value.
     */
    private int OutletId = OutletActivity.OutletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_category);

        final Spinner spinner = (Spinner) findViewById(R.id.spinner);
        ((TextView)findViewById(R.id.outletname_textView)).setText(OutletActivity.OutletName);

        // Tints the outlet name by class; any other class keeps the default background, and a null
        // OutletClass throws.
        if(OutletActivity.OutletClass.equals("A")) {
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(Color.parseColor("#90EE90"));
        } else if(OutletActivity.OutletClass.equals("B")) {
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(Color.parseColor("#FFFFA1"));
        } else if(OutletActivity.OutletClass.equals("C")) {
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(Color.parseColor("#4FC3F7"));
        }

        final EditText initial_editText = (EditText) findViewById(R.id.initial_editText);
        // Stays null if the database does not open; the update handler indexes it by spinner
        // position, so its order must match the spinner's.
        List<SubCategory> categorieslist = null;
        // One handler is shared by onCreate and the update button; the finish button makes its
        // own.
        final DbHandler db = new DbHandler(getApplicationContext());
        if(db.open()) {
            categorieslist = db.getCategories();
            List<String> categoriesnamelist = new ArrayList<String>();
            // One name per sub-category, in list order, so spinner position i maps to
            // categorieslist.get(i).
            for(int i = 0; i< categorieslist.size(); i++) {
                categoriesnamelist.add(categorieslist.get(i).SubCategoryName);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, categoriesnamelist);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            if(db.open()) {
                // A saved category update for this outlet takes precedence over the outlet's
                // stored category.
                Cursor cursor = db.RowQuery("select SubCategoryName from tbOutletCategoryUpdate inner join tbSubCategory on OutletCategoryCategory = SubCategoryId where OutletCategoryOutlet = " + OutletId);

                if (cursor.getCount() > 0) {
                    initial_editText.setText(cursor.getString(0));
                } else {
                    cursor.close();
                    // Falls back to the outlet's own sub-category; if neither query returns a row,
                    // the text box keeps its layout text.
                    cursor = db.RowQuery("select SubCategoryName from tbOutlet inner join tbSubCategory on SubCategoryId = OutletSubCategory where OutletId = " + OutletId);
                    if(cursor.getCount() > 0) {
                        initial_editText.setText(cursor.getString(0));
                    }
                }
                cursor.close();
            }
        }
        final List<SubCategory> finalcategorieslist = categorieslist;
        Button categoryupdate_button = (Button) findViewById(R.id.categoryupdate_button);
        categoryupdate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(db.open()) {
                    // The adapter was built from this list in order, so the selected position
                    // gives the matching SubCategory.
                    int SubCategoryId = finalcategorieslist.get(spinner.getSelectedItemPosition()).SubCategoryId;
                    String CategoryUpdate = finalcategorieslist.get(spinner.getSelectedItemPosition()).SubCategoryName;

                    // Whether a row already exists for this outlet decides between update and
                    // insert, keeping at most one row per outlet.
                    Cursor cursor = db.RowQuery("select OutletCategoryId from tbOutletCategoryUpdate where OutletCategoryOutlet = " + OutletId);

                    if (cursor.getCount() > 0) {
                        db.RowQuery("update tbOutletCategoryUpdate set OutletCategoryCategory = " + SubCategoryId + " where OutletCategoryOutlet = " + OutletId).close();
                    } else {
                        db.RowQuery("insert into tbOutletCategoryUpdate (OutletCategoryCategory,OutletCategoryOutlet) values (" + SubCategoryId + "," + OutletId + ")").close();
                    }

                    // Shows the chosen category at once without reading it back from the table.
                    initial_editText.setText(CategoryUpdate);

                    cursor.close();
                }
            }
        });

        Button categoryfinish_button = (Button) findViewById(R.id.categoryfinish_button3);
        categoryfinish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DbHandler db = new DbHandler(CategoryActivity.this);

                int RouteId = OutletActivity.RouteId;

                // get RouteTypeId
                String RouteTypeId;
                if(db.open()) {
                    // Looks up the current route's type, then reads that type's flags from
                    // tbRouteType.
                    Cursor cursor = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                    RouteTypeId = cursor.getString(0);
                    cursor.close();

                    cursor = db.RowQuery("select * from tbRouteType where RouteTypeId = " + RouteTypeId);
                    // This chain starts at deliverables and ends in an else, so the finish screen
                    // opens whenever no earlier flag is 1. Example: a route type with only POS
                    // material and Stock set opens PosActivity.
                    if(cursor.getInt(cursor.getColumnIndex("RouteTypeDeliverables")) == 1) {
                        Intent intent = new Intent(CategoryActivity.this, DeliverablesActivity.class);
                        startActivityForResult(intent, 0);
                    } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeCheckPOSMaterial")) == 1) {
                        Intent intent = new Intent(CategoryActivity.this, PosActivity.class);
                        startActivityForResult(intent, 0);
                    } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeCheckStock")) == 1) {
                        Intent intent = new Intent(CategoryActivity.this, ProductsActivity.class);
                        startActivityForResult(intent, 0);
                    } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeSales")) == 1) {
                        Intent intent = new Intent(CategoryActivity.this, CheckSellActivity.class);
                        startActivityForResult(intent, 0);
                    } else if(cursor.getInt(cursor.getColumnIndex("RouteTypePlanogram")) == 1) {
                        Intent intent = new Intent(CategoryActivity.this, PlanogramActivity.class);
                        startActivityForResult(intent, 0);
                    } else if(cursor.getInt(cursor.getColumnIndex("RouteTypeVisuals")) == 1) {
                        Intent intent = new Intent(CategoryActivity.this, VisualActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(CategoryActivity.this, FinishOutletActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    cursor.close();
                }
            }
        });

        Button categoryback_button2 = (Button) findViewById(R.id.categoryback_button2);
        categoryback_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with no extras, and any category update already saved stays in
                // place.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
