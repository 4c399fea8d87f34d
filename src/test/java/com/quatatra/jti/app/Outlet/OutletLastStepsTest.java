/*
 * Tests the outlet visit screens that follow a sync: startVisit logs a driver in, synchronizes,
 * sets a GPS fix and presses start on OutletActivity, and each test then builds one step screen,
 * fills its fields and checks the rows it writes and the screen it starts next. State passes
 * between screens through statics such as OutletActivity.VisitId and PosActivity.posExsited. The
 * last test walks every step of driver 4's route type in order through each screen's next button.
 */
package com.quatatra.jti.app.Outlet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatatra.jti.app.AppTestSupport;
import com.quatatra.jti.app.R;
import com.quatatra.jti.app.RouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutletLastStepsTest extends AppTestSupport {

    /** Starts the first visit of the driver's route and enters the outlet by its barcode reason. */
    private void startVisit(int driverId) throws Exception {
        loginDriver(driverId);
        synchronize();
        // This fix is what the finish test later expects as the visit's leaving latitude.
        gpsFix(33.9, 35.5);
        OutletActivity outlet = Robolectric.buildActivity(OutletActivity.class).setup().get();
        click(outlet, R.id.outletstart_button2);
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each start is seen once; if
        // nothing started, getComponent is called on null and throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Every step screen uses the same number_editText id for its amount field.
     */
    private static void number(Activity activity, String value) {
        ((TextView) activity.findViewById(R.id.number_editText)).setText(value);
    }

    @Test
    public void stockCountWalksTheProductsAndStoresEachCount() throws Exception {
        startVisit(1);
        ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        // Driver 1 counts three products: 3 is kept, 7 becomes -1 with the box ticked, 0 unticks
        // it, and after the third product the next button reads Finish.
        assertEquals(3, ((ListView) activity.findViewById(R.id.product_listView)).getAdapter().getCount());
        number(activity, "3");
        click(activity, R.id.productnext_button);
        number(activity, "7");
        // Above CigarettesQtyLimit the count becomes the availability code and the box is ticked.
        assertEquals("-1", ((TextView) activity.findViewById(R.id.number_editText)).getText().toString());
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.productavailble_checkbox)).isChecked());
        click(activity, R.id.productnext_button);
        number(activity, "0");
        assertTrue(!((android.widget.CheckBox) activity.findViewById(R.id.productavailble_checkbox)).isChecked());
        click(activity, R.id.productnext_button);
        assertEquals("Finish", ((TextView) activity.findViewById(R.id.productnext_button)).getText().toString());
        // Going back shows the third product's saved 0; it is changed to 2, and two more clicks
        // save and open FinishOutletActivity.
        click(activity, R.id.productprevious_button);
        assertEquals("0", ((TextView) activity.findViewById(R.id.number_editText)).getText().toString());
        number(activity, "2");
        click(activity, R.id.productnext_button);
        click(activity, R.id.productnext_button);
        assertEquals(FinishOutletActivity.class.getName(), next(activity));
        assertEquals(1, count("select count(*) from tbStockQuantity where StockQuantityCigarette = 1 and StockQuantityAmount = 3"));
        assertEquals(1, count("select count(*) from tbStockQuantity where StockQuantityCigarette = 2 and StockQuantityAmount = -1"));
        assertEquals(1, count("select count(*) from tbStockQuantity where StockQuantityCigarette = 3 and StockQuantityAmount = 2"));

        // Going back again and saving 4 replaces the third product's row instead of adding one, so
        // there are still 3 rows.
        click(activity, R.id.productprevious_button);
        number(activity, "4");
        click(activity, R.id.productnext_button);
        click(activity, R.id.productnext_button);
        assertEquals(3, count("select count(*) from tbStockQuantity"));
        assertEquals(1, count("select count(*) from tbStockQuantity where StockQuantityCigarette = 3 and StockQuantityAmount = 4"));
    }

    @Test
    public void salesAndDismissedSales() throws Exception {
        startVisit(4);
        CheckSellActivity activity = Robolectric.buildActivity(CheckSellActivity.class).setup().get();
        ListView products = (ListView) activity.findViewById(R.id.product_listView);
        Spinner reasons = (Spinner) activity.findViewById(R.id.dismissreason_spinner);
        // Item click selects product 1, and saving stores an amount of 10 for outlet 1.
        shadowOf(products).performItemClick(0);
        number(activity, "10");
        click(activity, R.id.sellsave_button);
        assertEquals(1, count("select count(*) from tbSales where SalesProduct = 1 and SalesAmount = 10 and SalesOutlet = 1"));

        // A reason at spinner position 0 dismisses only the selected product 2 and leaves the sale
        // in place.
        shadowOf(products).performItemClick(1);
        reasons.setSelection(0);
        click(activity, R.id.selldismiss_button);
        assertEquals(1, count("select count(*) from tbDismissSales where DismissSalesProduct = 2 and DismissSalesReasonId = 1"));
        assertEquals(1, count("select count(*) from tbSales"));

        // A reason that is not for each item stands for every product of the visit.
        reasons.setSelection(1);
        click(activity, R.id.selldismiss_button);
        // The all-products reason writes one row per product, 3 in all, replaces the earlier
        // dismissal instead of adding to it, and removes the sale.
        assertEquals(3, count("select count(*) from tbDismissSales where DismissSalesReasonId = 2"));
        assertEquals(3, count("select count(*) from tbDismissSales"));
        assertEquals(0, count("select count(*) from tbSales"));

        shadowOf(products).performItemClick(2);
        // An empty amount is refused with a toast, yet next still moves on to PlanogramActivity.
        number(activity, "");
        click(activity, R.id.sellsave_button);
        assertEquals("Please choose a product and its amount", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.sellnext_button);
        assertEquals(PlanogramActivity.class.getName(), next(activity));
    }

    @Test
    public void planogramShowsTheDesignAndStoresVisibility() throws Exception {
        startVisit(4);
        PlanogramActivity activity = Robolectric.buildActivity(PlanogramActivity.class).setup().get();
        TableLayout grid = (TableLayout) activity.findViewById(R.id.planogramTable);
        // The grid has two rows; each row's second cell holds a product name, or "-" where the
        // design has none.
        assertEquals(2, grid.getChildCount());
        assertEquals("Classic Red", ((TextView) ((TableRow) grid.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("-", ((TextView) ((TableRow) grid.getChildAt(1)).getChildAt(1)).getText().toString());
        ListView products = (ListView) activity.findViewById(R.id.product_listView);
        assertEquals(2, products.getAdapter().getCount());
        shadowOf(products).performItemClick(0);
        ((EditText) activity.findViewById(R.id.visibilityin_editText)).setText("4");
        ((EditText) activity.findViewById(R.id.visibilityout_editText)).setText("1");
        click(activity, R.id.visibilitysave_button);
        // Saving twice leaves one row, so a repeated save for a product updates it; picking
        // another product shows 0 and picking product 1 again reloads its 4.
        click(activity, R.id.visibilitysave_button);
        assertEquals(1, count("select count(*) from tbVisibility where VisibilityProduct = 1 and VisibilityIn = 4 and VisibilityOut = 1"));
        assertEquals(1, count("select count(*) from tbVisibility"));
        shadowOf(products).performItemClick(1);
        assertEquals("0", ((EditText) activity.findViewById(R.id.visibilityin_editText)).getText().toString());
        shadowOf(products).performItemClick(0);
        assertEquals("4", ((EditText) activity.findViewById(R.id.visibilityin_editText)).getText().toString());
        click(activity, R.id.planogramnext_button);
        assertEquals(VisualActivity.class.getName(), next(activity));
    }

    @Test
    public void visualsListTheirMaterialsAtTheOutlet() throws Exception {
        startVisit(4);
        VisualActivity activity = Robolectric.buildActivity(VisualActivity.class).setup().get();
        ListView lines = (ListView) activity.findViewById(R.id.visual_listView);
        // The first line joins visual name and description with a colon; material lines are
        // indented four spaces and end with their status after two spaces.
        assertEquals("Counter promotion: Counter unit beside the till", lines.getAdapter().getItem(0));
        assertEquals("    Shelf Display  held", lines.getAdapter().getItem(1));
        click(activity, R.id.visualnext_button);
        assertEquals(FinishOutletActivity.class.getName(), next(activity));
    }

    @Test
    public void finishClosesTheVisitWithItsPhotoAndTheReviewShowsIt() throws Exception {
        startVisit(4);
        // The static flag is set by hand and one sale is tied to the current VisitId, so the
        // review has one sold product to show.
        PosActivity.posExsited = true;
        new com.quatatra.jti.app.Handler.DbHandler(app).InsertQuery("tbSales", new String[]{"SalesId", "SalesVisit", "SalesProduct", "SalesAmount"},
                new String[]{"S1", OutletActivity.VisitId, "1", "6"});
        // With AUTO_TIME at 0 the finish button only toasts; it is set back to 1 before the rest
        // of the test.
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0);
        FinishOutletActivity activity = Robolectric.buildActivity(FinishOutletActivity.class).setup().get();
        click(activity, R.id.finishfinish_button);
        assertEquals("Please set the time Automatically", ShadowToast.getTextOfLatestToast());
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 1);

        click(activity, R.id.review_button);
        assertEquals(ReviewActivity.class.getName(), next(activity));
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        TableLayout sold = (TableLayout) review.findViewById(R.id.selledProductsTable);
        assertEquals(1, sold.getChildCount());
        // The product cell text ends with a trailing space.
        assertEquals("Classic Blue ", ((TextView) ((TableRow) sold.getChildAt(0)).getChildAt(0)).getText().toString());

        takePhoto(activity, R.id.finishretake_button);
        // After a photo the retake button is labelled Retake.
        assertEquals("Retake", ((TextView) activity.findViewById(R.id.finishretake_button)).getText().toString());
        // Finishing stores one tbImage row whose id starts with the outlet name and -step2-,
        // closes the visit with a leaving time and latitude, queues it in tbVisitPush, marks route
        // 41 working and returns to RouteActivity with CLEAR_TOP.
        click(activity, R.id.finishfinish_button);
        assertEquals(1, count("select count(*) from tbImage where ImageOutlet = '1' and ImageId like 'Corner Shop-step2-%'"));
        assertEquals(1, count("select count(*) from tbVisit where VisitId = ? and VisitVisited = 1 and VisitTimeOut != '' and VisitGPSLattOut = '33.9'",
                OutletActivity.VisitId));
        assertEquals(1, count("select count(*) from tbVisitPush where VisitId = ?", OutletActivity.VisitId));
        assertEquals(1, count("select count(*) from tbRouteWorking where RouteId = 41"));
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertTrue((route.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aWholeVisitWalksEveryStepOfARouteTypeWithEveryFlag() throws Exception {
        loginDriver(4);
        synchronize();
        gpsFix(33.9, 35.5);
        // steps and nextButtons are parallel arrays; the 0 for BarcodeActivity is never used,
        // since that step has its own button and a dialog to confirm.
        Class<?>[] steps = {OutletActivity.class, BarcodeActivity.class, CategoryActivity.class, DeliverablesActivity.class, PosActivity.class,
                ProductsActivity.class, CheckSellActivity.class, PlanogramActivity.class, VisualActivity.class, FinishOutletActivity.class};
        int[] nextButtons = {R.id.outletstart_button2, 0, R.id.categoryfinish_button3, R.id.deliverablesnext_button, R.id.posnext_button,
                R.id.productnext_button, R.id.sellnext_button, R.id.planogramnext_button, R.id.visualnext_button, R.id.review_button};
        Activity activity = null;
        for (int i = 0; i < steps.length; i++) {
            activity = Robolectric.buildActivity(steps[i].asSubclass(Activity.class)).setup().get();
            if (steps[i] == BarcodeActivity.class) {
                click(activity, R.id.barcodeenter_button3);
                clickDialog(DialogInterface.BUTTON_POSITIVE);
            } else {
                // On the products step, next is pressed while its label is Next and once more when
                // it reads Finish.
                while (steps[i] == ProductsActivity.class && "Next".contentEquals(((TextView) activity.findViewById(nextButtons[i])).getText()))
                    click(activity, nextButtons[i]);
                click(activity, nextButtons[i]);
            }
            // The last step's review button leads to ReviewActivity, not to another step.
            String expected = i + 1 < steps.length ? steps[i + 1].getName() : ReviewActivity.class.getName();
            assertEquals(expected, next(activity));
        }
        // The review must list 3 products and 2 deliverables; activity still holds the
        // FinishOutletActivity from the last step, so finish is pressed on it.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        assertEquals(3, ((TableLayout) review.findViewById(R.id.productsTable)).getChildCount());
        assertEquals(2, ((TableLayout) review.findViewById(R.id.deliverablesTable)).getChildCount());
        click(activity, R.id.finishfinish_button);
        assertEquals(RouteActivity.class.getName(), next(activity));
    }
}
