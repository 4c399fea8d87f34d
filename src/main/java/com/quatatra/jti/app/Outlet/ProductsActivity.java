/*
 * Steps through every product one at a time so the user can record a stock quantity for the
 * current visit. It then saves all quantities and opens the next screen that the route type calls
 * for. The products and their stored amounts are loaded into two parallel lists, and the shared
 * counter field indexes both the current product and the checked list row. The Next and Previous
 * buttons write the edited number back into stockQuantityAmount before they move. The up and down
 * buttons, the text watcher and the availability checkbox all work on the same number field, and
 * ResetAvailableChkBx keeps the checkbox in step with that number. Finish upserts one
 * tbStockQuantity row per product, then picks CheckSell, Planogram, Visual or FinishOutlet from
 * the flags of the route type.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatra.jti.app.DataBase.Cigarettes;
import com.quatatra.jti.app.DataBase.StockQuantity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends MainActivity {
    /**
     * VisitId and OutletId are copied from OutletActivity's static fields when the activity is
     * created, so they must already be set before this screen starts.
     */
    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;
    TextView number_editText;
    CheckBox productavailble_checkbox;
    int previouspostion = 0;
    /**
     * Index of the product being edited. It runs from 0 up to products.size(), and it equals the
     * size only while the button reads "Finish".
     */
    int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_products);
        final List<String> products = new ArrayList<>();
        final ListView product_listView = (ListView) findViewById(R.id.product_listView);
        number_editText = (TextView) findViewById(R.id.number_editText);
        productavailble_checkbox = (CheckBox) findViewById(R.id.productavailble_checkbox);
        final List<Integer> stockQuantityAmount = new ArrayList<>();

        ((TextView) findViewById(R.id.outletname_textView)).setText(OutletActivity.OutletName);
        if (OutletActivity.OutletClass.equals("A"))
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(0xFF90EE90);
        else if (OutletActivity.OutletClass.equals("B"))
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(0xFFFFFFA1);
        else if (OutletActivity.OutletClass.equals("C"))
            ((TextView) findViewById(R.id.outletname_textView)).setBackgroundColor(0xFF4FC3F7);

        productavailble_checkbox.setChecked(GlobalOptionsHandler.AvailabilityIsCheckedByDefault);
        productavailble_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits this to taps by the user. ResetAvailableChkBx also calls
                // setChecked, and without this check that call would overwrite the number the user
                // just typed.
                if (buttonView.isPressed()) {
                    // Unchecking means none in stock, so the number becomes 0. Checking puts back
                    // -1.
                    if (!isChecked)
                        number_editText.setText("0");
                    else
                        number_editText.setText("-1");
                }
            }
        });

        final DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {

            // Position i in finalProducts, products and stockQuantityAmount always refers to the
            // same product.
            final List<Cigarettes> finalProducts = db.getProducts("");


            for (int i = 0; i < finalProducts.size(); i++) {
                Cigarettes cigarettes = finalProducts.get(i);
                products.add(cigarettes.CigarettesName);
                // The amount saved earlier for this product and visit is preloaded, so reopening
                // the screen shows the previous entries.
                stockQuantityAmount.add(db.getStockAmount(cigarettes.CigarettesId, VisitId));

            }

            final ArrayAdapter<String> prodct_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, products);
            product_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            product_listView.setAdapter(prodct_adapter);
            if (products.size() > 0) {
                product_listView.setItemChecked(0, true);
                number_editText.setText("" + stockQuantityAmount.get(0));
            }
            // Rows cannot be tapped, so the user can only move with Next and Previous. This keeps
            // counter and the checked row in step.
            product_listView.setEnabled(false);
            product_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                }
            });
            final Button productnext_button = (Button) findViewById(R.id.productnext_button);
            productnext_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the product list is empty, the first press skips straight to the
                    // save-and-route branch. The save loop then runs zero times.
                    if (productnext_button.getText().equals("Next") && !products.isEmpty()) {
                        int number_value = Integer.parseInt(String.valueOf(number_editText.getText()));
                        // Stores the value shown for the current product before moving on. For
                        // example, with 3 products, three presses move counter from 0 to 3 and
                        // change the label to "Finish".
                        stockQuantityAmount.set(counter, number_value);
                        counter++;
                        if (counter == products.size())
                            productnext_button.setText("Finish");
                        else {
                            String str = String.valueOf(stockQuantityAmount.get(counter));
                            number_editText.setText(str);
                        }
                        product_listView.setItemChecked(counter, true);
                        product_listView.setSelection(counter);

                    } else {

                        // Each product is inserted or updated on its own, keyed by "C" +
                        // CigarettesId + "V" + VisitId. For example, cigarette 7 in visit "12"
                        // gives "C7V12", so saving again for the same visit updates that row
                        // instead of adding a new one.
                        for (int i = 0; i < finalProducts.size(); i++) {
                            String stockid = "C" + finalProducts.get(i).CigarettesId + "V" + VisitId;
                            int stockamount = stockQuantityAmount.get(i);
                            Cursor cursor = db.RowQuery("select * from tbStockQuantity where StockQuantityId='" + stockid + "';");
                            if (cursor.getCount() == 0) {
                                StockQuantity quantity = new StockQuantity(stockid, VisitId, finalProducts.get(i).CigarettesId, stockamount, "");
                                db.setStockAmount(quantity);
                            } else {
                                String query = "update tbStockQuantity set StockQuantityAmount = " + stockamount +
                                        " where StockQuantityId = '" + stockid + "';";
                                // The update is run through RowQuery, and the cursor it returns is
                                // closed right away.
                                db.RowQuery(query).close();
                            }
                            cursor.close();
                        }
                        // The route type decides the next screen. It is found in two lookups:
                        // RouteId to RouteType in tbRoute, then that id in tbRouteType.
                        int routeid = OutletActivity.RouteId;
                        String query = "select RouteType from tbRoute where RouteId = " + routeid;
                        Cursor cursor = db.RowQuery(query);
                        String typeid = cursor.getString(0);
                        cursor.close();
                        query = "select * from tbRouteType where RouteTypeId = " + typeid;
                        cursor = db.RowQuery(query);

                        // The flags are checked in a fixed order: sales, then planogram, then
                        // visuals. The first flag equal to 1 wins, and if none is set the flow
                        // goes to FinishOutletActivity.
                        if (cursor.getInt(cursor.getColumnIndex("RouteTypeSales")) == 1) {
                            Intent intent = new Intent(ProductsActivity.this, CheckSellActivity.class);
                            startActivityForResult(intent, 0);
                        } else if (cursor.getInt(cursor.getColumnIndex("RouteTypePlanogram")) == 1) {
                            Intent intent = new Intent(ProductsActivity.this, PlanogramActivity.class);
                            startActivityForResult(intent, 0);
                        } else if (cursor.getInt(cursor.getColumnIndex("RouteTypeVisuals")) == 1) {
                            Intent intent = new Intent(ProductsActivity.this, VisualActivity.class);
                            startActivityForResult(intent, 0);
                        } else {
                            Intent intent = new Intent(ProductsActivity.this, FinishOutletActivity.class);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });
        }
        Button productprevious_button = (Button) findViewById(R.id.productprevious_button);
        productprevious_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button productnext_button = (Button) findViewById(R.id.productnext_button);
                if (counter == 0)
                    return;
                // When leaving "Finish", counter equals products.size() and has no slot of its
                // own, so nothing is stored. The label just goes back to "Next".
                if (productnext_button.getText().equals("Finish"))
                    productnext_button.setText("Next");
                else {
                    if (counter > 0) {
                        int number_value = Integer.parseInt(String.valueOf(number_editText.getText()));
                        stockQuantityAmount.set(counter, number_value);
                    }

                }
                // Steps back one product and shows its saved amount. For example, from "Finish"
                // with 3 products, counter goes from 3 to 2 and the third product's value appears
                // again.
                counter--;
                product_listView.setItemChecked(counter, true);
                product_listView.setSelection(counter);
                String str = String.valueOf(stockQuantityAmount.get(counter));
                number_editText.setText(str);
            }
        });


        Button productback_button3 = (Button) findViewById(R.id.productback_button3);
        productback_button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns without saving. Edits held only in stockQuantityAmount are lost.
                Intent re = new Intent();
                setResult(RESULT_OK, re);
                finish();
            }
        });

        Button upbtn = (Button) findViewById(R.id.up_button);
        upbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int NumberVlaue = Integer.parseInt(String.valueOf(number_editText.getText()));
                ++NumberVlaue;
                number_editText.setText("" + NumberVlaue);
            }
        });
        Button downbtn = (Button) findViewById(R.id.down_button);
        downbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int NumberVlaue = Integer.parseInt(String.valueOf(number_editText.getText()));
                --NumberVlaue;
                // -1 is the lowest value the down button allows. Pressing down at -1 leaves the
                // text unchanged.
                if (NumberVlaue >= -1)
                    number_editText.setText("" + NumberVlaue);
            }
        });
        number_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is replaced with -1. That setText fires this watcher again, and
                // the second pass runs ResetAvailableChkBx on "-1".
                if (String.valueOf(number_editText.getText()).equals("")) {
                    number_editText.setText("-1");
                }
                ResetAvailableChkBx();
            }
        });
        number_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // When focus leaves the field, the parsed value is written back in normal
                    // form, for example "007" becomes "7", but only if it is -1 or higher.
                    int NumberVlaue = Integer.parseInt(String.valueOf(number_editText.getText()));
                    if (NumberVlaue >= -1)
                        number_editText.setText("" + NumberVlaue);
                }
            }
        });
    }

    /**
     * Keeps the checkbox in step with the number. A value equal to AvailibilityCode checks the
     * box, and any other value up to CigarettesQtyLimit unchecks it.
     */
    public void ResetAvailableChkBx() {
        int NumberVlaue = Integer.parseInt(String.valueOf(number_editText.getText()));
        if (NumberVlaue == GlobalOptionsHandler.AvailibilityCode) {
            if (!productavailble_checkbox.isChecked())
                productavailble_checkbox.setChecked(true);
        } else if (NumberVlaue > GlobalOptionsHandler.CigarettesQtyLimit) {
            // A value above the limit is replaced with AvailibilityCode. That change fires the
            // text watcher again, and the next call then checks the box.
            number_editText.setText("" + GlobalOptionsHandler.AvailibilityCode);
        } else {
            if (productavailble_checkbox.isChecked())
                productavailble_checkbox.setChecked(false);
        }
    }
}
