/*
 * Builds one table row per deliverable, with a numeric field prefilled from the amount already
 * stored for this visit; next writes every field back as one tbDelivery row per deliverable and
 * visit. The file also holds two static helpers that the other visit steps share: showOutletName
 * colours the header by outlet class, and openNextStep reads the route's type flags to choose
 * which step activity to start. The amounts list runs in step with the deliverables list, so index
 * i of one belongs to index i of the other.
 */
package com.quatatra.jti.app.Outlet;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatatra.jti.app.DataBase.Deliverable;
import com.quatatra.jti.app.DataBase.Delivery;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Records how many of each deliverable the outlet got in this visit, one tbDelivery row per
 * deliverable and visit, then opens the next step of the route type.
 */
public class DeliverablesActivity extends MainActivity {

    /**
     * A snapshot of OutletActivity's statics, taken when the activity is constructed.
     */
    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_deliverables);
        showOutletName(this);

        final DbHandler db = new DbHandler(getApplicationContext());
        // If the database cannot be opened, the table is empty and next writes no rows before
        // moving on.
        final List<Deliverable> deliverables = db.open() ? db.getDeliverable() : new ArrayList<Deliverable>();
        final List<EditText> amounts = new ArrayList<>();
        TableLayout table = (TableLayout) findViewById(R.id.deliverablesTable);
        for (Deliverable deliverable : deliverables) {
            TableRow row = new TableRow(this);
            TextView name = new TextView(this);
            name.setText(deliverable.DeliverableName);
            EditText amount = new EditText(this);
            amount.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Prefilled from getDeleverableAmount, so reopening this step shows the earlier
            // entries.
            amount.setText(String.valueOf(db.getDeleverableAmount(deliverable.DeliverableId, VisitId)));
            row.addView(name);
            row.addView(amount);
            table.addView(row);
            amounts.add(amount);
        }

        Button deliverablesnext_button = (Button) findViewById(R.id.deliverablesnext_button);
        deliverablesnext_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!db.open())
                    return;
                for (int i = 0; i < deliverables.size(); i++) {
                    String text = amounts.get(i).getText().toString();
                    // An empty field is saved as 0. Other text goes through parseInt, which throws
                    // on a value too large for an int, such as 99999999999.
                    int amount = text.length() == 0 ? 0 : Integer.parseInt(text);
                    // Deliverable 3 in visit 7 gives D3V7, which is also the key that the next
                    // line looks up.
                    String deliveryId = "D" + deliverables.get(i).DeliverableId + "V" + VisitId;
                    Cursor cursor = db.RowQuery("select DeliveryId from tbDelivery where DeliveryId = ?", new String[]{deliveryId});
                    // Inserts the first time and otherwise updates only the amount, so each
                    // deliverable and visit keeps a single row.
                    if (cursor.getCount() == 0)
                        db.setDeleverableAmount(new Delivery(deliveryId, deliverables.get(i).DeliverableId, OutletId, VisitId, amount));
                    else
                        db.update("tbDelivery", new String[]{"DeliveryAmount"}, new String[]{String.valueOf(amount)}, "DeliveryId", deliveryId);
                    cursor.close();
                }
                // The flags are tried in this order, so POS material wins over stock, sales,
                // planogram and visuals when several are set.
                openNextStep(DeliverablesActivity.this, "RouteTypeCheckPOSMaterial", "RouteTypeCheckStock",
                        "RouteTypeSales", "RouteTypePlanogram", "RouteTypeVisuals");
            }
        });

        Button deliverablesback_button = (Button) findViewById(R.id.deliverablesback_button);
        deliverablesback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Shows the current outlet's name in the header, coloured by its class as the other steps do.
     */
    static void showOutletName(Activity activity) {
        TextView name = (TextView) activity.findViewById(R.id.outletname_textView);
        name.setText(OutletActivity.OutletName);
        // A class other than A, B or C leaves the background unchanged. Calling equals on the
        // literal means a null class does not throw.
        if ("A".equals(OutletActivity.OutletClass))
            name.setBackgroundColor(Color.parseColor("#90EE90"));
        else if ("B".equals(OutletActivity.OutletClass))
            name.setBackgroundColor(Color.parseColor("#FFFFA1"));
        else if ("C".equals(OutletActivity.OutletClass))
            name.setBackgroundColor(Color.parseColor("#4FC3F7"));
    }

    /**
     * Opens the step of the first of these route type flags that is set for the visit's route,
     * in the order given; with none set, the visit goes to FinishOutletActivity.
     */
    static void openNextStep(Activity activity, String... flags) {
        DbHandler db = new DbHandler(activity);
        // If the database will not open, nothing is started and the user stays on the current
        // step.
        if (!db.open())
            return;
        // Joins the visit's route to its type, and the flags are read from the cursor's current
        // row.
        Cursor cursor = db.RowQuery("select tbRouteType.* from tbRouteType inner join tbRoute on RouteType = RouteTypeId where RouteId = ?",
                new String[]{String.valueOf(OutletActivity.RouteId)});
        Class<?> next = FinishOutletActivity.class;
        for (String flag : flags) {
            // A flag counts only when its column holds exactly 1. With no matching route row,
            // every flag is skipped and FinishOutletActivity is opened.
            if (cursor.getCount() > 0 && cursor.getInt(cursor.getColumnIndex(flag)) == 1) {
                // Any flag not named in this chain falls through to VisualActivity, so a new flag
                // passed by a caller needs its own branch here.
                next = flag.equals("RouteTypeCheckPOSMaterial") ? PosActivity.class
                        : flag.equals("RouteTypeCheckStock") ? ProductsActivity.class
                        : flag.equals("RouteTypeSales") ? CheckSellActivity.class
                        : flag.equals("RouteTypePlanogram") ? PlanogramActivity.class
                        : VisualActivity.class;
                break;
            }
        }
        cursor.close();
        // Started for a result with request code 0; each step's back button returns RESULT_OK.
        activity.startActivityForResult(new Intent(activity, next), 0);
    }
}
