/*
 * Robolectric tests that drive the outlet visit screens from starting a visit through barcode,
 * category, deliverables and POS material, checking the results with count queries on the local
 * tables. Most tests log a driver in, synchronize, set a GPS fix and only then build the activity,
 * because the screens read the route and the fix during setup. The static OutletActivity.VisitId
 * carries the visit opened on the outlet screen, and later screens and assertions use it to find
 * that visit's rows. Robolectric only records started intents, so each next screen is built by
 * hand, and results are handed back with receiveResult.
 */
package com.quatatra.jti.app.Outlet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.quatatra.jti.app.AppTestSupport;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutletVisitTest extends AppTestSupport {

    /**
     * The fix is set before the activity is built, and its latitude 33.9 is the value later
     * assertions look for in VisitGPSLattIn and VisitGPSLattOut.
     */
    private OutletActivity openOutlet(int driverId) throws Exception {
        loginDriver(driverId);
        synchronize();
        gpsFix(33.9, 35.5);
        return Robolectric.buildActivity(OutletActivity.class).setup().get();
    }

    /**
     * The outlet name field shows which visit the screen has selected, so the tests use it to see
     * how the screen moved through the route.
     */
    private static String shown(Activity activity) {
        return ((EditText) activity.findViewById(R.id.outletposname_editText2)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the start that
     * followed the one read before it.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void outletScreenStartsAndFinishesVisits() throws Exception {
        // Pressing Start records the time in and the fix on the visit but leaves VisitVisited at 0
        // until the visit is finished.
        OutletActivity activity = openOutlet(1);
        assertEquals("Corner Shop", shown(activity));
        assertEquals("Start", ((android.widget.Button) activity.findViewById(R.id.outletstart_button2)).getText().toString());
        click(activity, R.id.outletstart_button2);
        assertEquals(BarcodeActivity.class.getName(), next(activity));
        assertEquals(1, count("select count(*) from tbVisit where VisitId = ? and VisitTimeIn != '' and VisitGPSLattIn = '33.9' and VisitVisited = 0",
                OutletActivity.VisitId));

        // Each remaining visit is closed with a status whose finish value is 1.
        for (String name : new String[]{"Corner Shop", "City Market", "Mini Mart"}) {
            // A fresh screen is built each round so that it reloads the route; the first round
            // still shows Corner Shop because its visit was started but not finished.
            activity = Robolectric.buildActivity(OutletActivity.class).setup().get();
            assertEquals(name, shown(activity));
            ((Spinner) activity.findViewById(R.id.outletvist_spinner)).setSelection(2);
            // The selection listener runs through the main looper, so it is idled before the
            // button label is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Finish", ((android.widget.Button) activity.findViewById(R.id.outletstart_button2)).getText().toString());
            // tbRouteWorking stays empty while any visit is still open, and it is checked before
            // each finish.
            assertEquals(0, count("select count(*) from tbRouteWorking"));
            click(activity, R.id.outletstart_button2);
            assertTrue(activity.isFinishing());
        }
        // After three finishes every visit has status 3 and a GPS out value, one push row per
        // visit exists, and the route is recorded once as RouteId 11.
        assertEquals(3, count("select count(*) from tbVisit where VisitVisited = 1 and VisitStatus = 3 and VisitGPSLattOut = '33.9'"));
        assertEquals(3, count("select count(*) from tbVisitPush where VisitStatus = 3"));
        assertEquals(1, count("select count(*) from tbRouteWorking where RouteId = 11"));

        Settings_autoTimeOff();
        activity = Robolectric.buildActivity(OutletActivity.class).setup().get();
        click(activity, R.id.outletstart_button2);
        // With automatic time turned off, pressing the button only shows this toast.
        assertEquals("Please set the time Automatically", ShadowToast.getTextOfLatestToast());
    }

    private void Settings_autoTimeOff() {
        // Writes 0 to the AUTO_TIME system setting that the outlet screen checks before it starts
        // or finishes a visit.
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0);
    }

    @Test
    public void visitsOnHoldAreOfferedAndBackParksTheCurrentOne() throws Exception {
        OutletActivity activity = openOutlet(1);
        String first = OutletActivity.VisitId;
        CheckBox onHold = (CheckBox) activity.findViewById(R.id.onholde_checkBox);
        onHold.setChecked(true);
        // While no visit is held, checking the box undoes itself, so the box reads unchecked right
        // after setChecked(true).
        assertTrue(!onHold.isChecked());
        onHold.setChecked(false);

        // Opening a handler sets the static DbHandler.db that the raw update below uses.
        new DbHandler(app).open();
        // Sequence 2 is marked visited with status 2, which the screen then treats as held and
        // offers in the spinner.
        DbHandler.db.execSQL("update tbVisit set VisitStatus = 2, VisitVisited = 1 where VisitSequence = 2");
        onHold.setChecked(true);
        Spinner held = (Spinner) activity.findViewById(R.id.outlet_spinner);
        assertEquals(View.VISIBLE, held.getVisibility());
        // Only the one visit changed above is offered, and the screen switches to it, City Market.
        assertEquals(1, held.getAdapter().getCount());
        assertEquals("City Market", shown(activity));

        onHold.setChecked(false);
        // Unchecking returns the screen to the current pending visit.
        assertEquals("Corner Shop", shown(activity));
        onHold.setChecked(true);
        click(activity, R.id.outletback_button3);
        // Back while a held visit is selected moves that visit from status 2 to 4, and the visit
        // that was current before stays at VisitVisited 0.
        assertEquals(1, count("select count(*) from tbVisit where VisitSequence = 2 and VisitStatus = 4 and VisitVisited = 1"));
        assertEquals(1, count("select count(*) from tbVisit where VisitId = ? and VisitVisited = 0", first));
    }

    @Test
    public void aVisualRouteWithEveryVisitHeldOffersTheHeldOnes() throws Exception {
        loginDriver(2);
        synchronize();
        new DbHandler(app).open();
        // Every visit of driver 2's route is put in the held state, so the screen has no pending
        // visit and fills the spinner with both held ones.
        DbHandler.db.execSQL("update tbVisit set VisitStatus = 2, VisitVisited = 1");
        OutletActivity activity = Robolectric.buildActivity(OutletActivity.class).setup().get();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.outlet_spinner)).getAdapter().getCount());
    }

    @Test
    public void deletingTheOutletLogsItAndRenumbersTheRoute() throws Exception {
        OutletActivity activity = openOutlet(1);
        click(activity, R.id.outletdelete_button);
        // The delete needs the positive button of the confirm dialog; nothing is written before
        // it.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("select count(*) from tbDeletedOutlet where DeletedOutletId = 1 and DeletedOutletDriver = 1"));
        // The deleted outlet's visit also leaves a push row while its tbVisit row is removed.
        assertEquals(1, count("select count(*) from tbVisitPush where VisitOutlet = 1"));
        assertEquals(0, count("select count(*) from tbVisit where VisitOutlet = 1"));
        // The visits after the deleted one move up by one: outlet 2 goes from sequence 2 to 1, and
        // template outlet 3 goes from sequence 3 to 2.
        assertEquals(1, count("select count(*) from tbVisit where VisitOutlet = 2 and VisitSequence = 1"));
        assertEquals(1, count("select count(*) from tbVisitTemplate where VisitTemplateOutlet = 3 and VisitTemplateSequence = 2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateSequenceLocationAndEdit() throws Exception {
        final OutletActivity activity = openOutlet(1);
        for (Map<String, Object> start : server.table("visitStarts"))
            start.put("VisitStartSequence", 2);
        click(activity, R.id.outletupdate_button);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The update completes off the main thread, so the test polls until the screen shows City
        // Market.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "City Market".equals(shown(activity));
            }
        });
        assertEquals(1, count("select count(*) from tbVisitStart where VisitStartSequence = 2"));

        click(activity, R.id.outletLocation_button);
        // The map intent uses the outlet's stored coordinates and name, not the GPS fix of 33.9
        // and 35.5 set above.
        assertEquals("geo:33.8886, 35.4955?q=33.8886,35.4955(City Market)", shadowOf(activity).getNextStartedActivity().getData().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.outletEdit_button2).getVisibility());
        click(activity, R.id.outletEdit_button2);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The edit screen opens with the outlet the outlet screen now shows, City Market, and the
        // save writes the new name to tbOutlet.
        EditOutletActivity editor = Robolectric.buildActivity(EditOutletActivity.class).setup().get();
        assertEquals("City Market", ((EditText) editor.findViewById(R.id.outletname_edittext)).getText().toString());
        ((EditText) editor.findViewById(R.id.outletname_edittext)).setText("City Market 2");
        click(editor, R.id.editoutletsave_button);
        assertEquals(1, count("select count(*) from tbOutlet where OutletId = 2 and OutletName = 'City Market 2'"));
        // Passing back the editor's own result intent is what makes the outlet screen reload and
        // show the new name.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("City Market 2", shown(activity));
    }

    private BarcodeActivity startVisit(int driverId) throws Exception {
        OutletActivity outlet = openOutlet(driverId);
        click(outlet, R.id.outletstart_button2);
        // The barcode screen is built by hand after Start has set OutletActivity.VisitId, which it
        // needs to find the visit.
        return Robolectric.buildActivity(BarcodeActivity.class).setup().get();
    }

    private Intent scan(BarcodeActivity activity, String code) throws Exception {
        click(activity, R.id.capturebarcode_button);
        // The capture request is kept so that the scanner's result can later be delivered as the
        // answer to that same intent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        BarcodeActivity2 scanner = Robolectric.buildActivity(BarcodeActivity2.class).setup().get();
        // The scanner's detector is a private field, so it is read through reflection so that a
        // scan can be fed in without a camera.
        Field field = BarcodeActivity2.class.getDeclaredField("barcodeDetector");
        field.setAccessible(true);
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, new Barcode(code));
        ((BarcodeDetector) field.get(scanner)).receiveDetections(new Detector.Detections<>(items));
        // Work posted by the processor to the main looper runs only when the looper is idled, and
        // that work finishes the scanner.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Robolectric records the result's delivery to the scanning screen itself as a start.
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && BarcodeActivity.class.getName().equals(started.getComponent().getClassName()));
        // Returns null when the scan started no other screen, as it does for a wrong outlet.
        return started;
    }

    @Test
    public void barcodeScanOpensTheFirstStepOrWarnsOfAWrongOutlet() throws Exception {
        BarcodeActivity activity = startVisit(1);
        // An unknown code starts no screen and shows the Wrong Outlet dialog.
        assertEquals(null, scan(activity, "9999"));
        assertEquals("Wrong Outlet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Another outlet's barcode is wrong here too.
        ShadowAlertDialog.reset();
        assertEquals(null, scan(activity, "1002"));
        assertEquals("Wrong Outlet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(CategoryActivity.class.getName(), scan(activity, "1001").getComponent().getClassName());
        // A matching code goes to CategoryActivity, stores the scanned code in VisitComment and
        // leaves VisitBarcodeReason at 0.
        assertEquals(1, count("select count(*) from tbVisit where VisitId = ? and VisitComment = '1001' and VisitBarcodeReason = 0", OutletActivity.VisitId));
    }

    @Test
    public void enteringWithoutBarcodeStoresTheReasonAndBackDiscardsTheVisit() throws Exception {
        BarcodeActivity activity = startVisit(1);
        ((Spinner) activity.findViewById(R.id.barcodereason_spinner)).setSelection(1);
        ((EditText) activity.findViewById(R.id.barcode_editText)).setText("Sticker torn off");
        // Entering without a scan asks for confirmation, and the positive button is what opens the
        // category screen.
        click(activity, R.id.barcodeenter_button3);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CategoryActivity.class.getName(), next(activity));
        // Reason spinner position 1 is stored as VisitBarcodeReason 2, and the typed text is
        // stored in VisitComment.
        assertEquals(1, count("select count(*) from tbVisit where VisitId = ? and VisitComment = 'Sticker torn off' and VisitBarcodeReason = 2", OutletActivity.VisitId));

        // A stock row tied to the current visit is added so that discarding the visit can be seen
        // to remove its dependent rows.
        new DbHandler(app).InsertQuery("tbStockQuantity", new String[]{"StockQuantityId", "StockQuantityVisit"}, new String[]{"S1", OutletActivity.VisitId});
        click(activity, R.id.barcodeback_button2);
        assertEquals(0, count("select count(*) from tbStockQuantity"));
        assertTrue(activity.isFinishing());

        // With no reasons synchronized there is none to enter with.
        DbHandler.db.delete("tbBarcodeReason", null, null);
        // A new screen is built so that its reason spinner is filled from the now empty table.
        activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        click(activity, R.id.barcodeenter_button3);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No reason to choose!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryUpdateIsKeptOncePerOutletThenStockCountFollows() throws Exception {
        startVisit(1);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The field starts with the outlet's current category, Kiosk.
        assertEquals("Kiosk", ((EditText) activity.findViewById(R.id.initial_editText)).getText().toString());
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        click(activity, R.id.categoryupdate_button);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(0);
        click(activity, R.id.categoryupdate_button);
        // After two updates only one row is kept for the outlet, and it holds the second choice,
        // position 0, stored as category 1.
        assertEquals(1, count("select count(*) from tbOutletCategoryUpdate where OutletCategoryOutlet = 1 and OutletCategoryCategory = 1"));
        assertEquals(1, count("select count(*) from tbOutletCategoryUpdate"));
        // The field shows the name of the category chosen last, Grocery.
        assertEquals("Grocery", ((EditText) activity.findViewById(R.id.initial_editText)).getText().toString());
        click(activity, R.id.categoryfinish_button3);
        assertEquals(ProductsActivity.class.getName(), next(activity));
    }

    @Test
    public void deliverablesAreStoredOncePerVisit() throws Exception {
        // Driver 4's route has deliverables and POS material, which this test and the next one
        // need.
        startVisit(4);
        DeliverablesActivity activity = Robolectric.buildActivity(DeliverablesActivity.class).setup().get();
        TableLayout table = (TableLayout) activity.findViewById(R.id.deliverablesTable);
        ((EditText) ((TableRow) table.getChildAt(0)).getChildAt(1)).setText("3");
        click(activity, R.id.deliverablesnext_button);
        assertEquals(PosActivity.class.getName(), next(activity));
        activity = Robolectric.buildActivity(DeliverablesActivity.class).setup().get();
        table = (TableLayout) activity.findViewById(R.id.deliverablesTable);
        EditText amount = (EditText) ((TableRow) table.getChildAt(0)).getChildAt(1);
        // A reopened screen loads the amount saved for this visit back into the field.
        assertEquals("3", amount.getText().toString());
        amount.setText("5");
        click(activity, R.id.deliverablesnext_button);
        // The second save adds no rows for the visit: there are still two, and deliverable 1 holds
        // the new amount 5.
        assertEquals(2, count("select count(*) from tbDelivery where DeliveryVisit = ? and DeliveryOutlet = 1", OutletActivity.VisitId));
        assertEquals(1, count("select count(*) from tbDelivery where DeliveryDeliverable = 1 and DeliveryAmount = 5"));
    }

    @Test
    public void posMaterialStatusPhotoAndCountEdits() throws Exception {
        startVisit(4);
        PosActivity activity = Robolectric.buildActivity(PosActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.existingpos_listView);
        // Two POS materials exist for the outlet, so the screen sets the static posExsited flag.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(PosActivity.posExsited);
        // Clicking an item selects that material for the status, photo and edit actions below.
        shadowOf(list).performItemClick(0);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        click(activity, R.id.possave_button);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        click(activity, R.id.possave_button);
        assertEquals(1, count("select count(*) from tbPOSMaterialVisit where POSMaterialVisitMaterial = 1 and POSMaterialVisitStatus = 3"));
        // Saving twice keeps one row for the material, with the status from the second choice,
        // position 2, stored as 3.
        assertEquals(1, count("select count(*) from tbPOSMaterialVisit"));

        click(activity, R.id.posphoto_button);
        assertEquals(PosCameraActivity.class.getName(), next(activity));
        // The photo button stores the selected material's name in the static PosName for the
        // camera screen.
        assertEquals("Shelf Display", PosActivity.PosName);
        PosCameraActivity camera = Robolectric.buildActivity(PosCameraActivity.class).setup().get();
        takePhoto(camera, R.id.poscameracapture_button3);
        click(camera, R.id.poscamerasave_button2);
        // The image path is built from the image's own id, so it is compared to the POSImageId
        // column of the same row.
        assertEquals(1, count("select count(*) from tbPOSImage where POSId = '1' and OutletId = '1' and VisitId = ?"
                + " and POSImagePath = 'JTI/Camera_images/' || POSImageId || '.jpg'", OutletActivity.VisitId));

        click(activity, R.id.posedit_button);
        // The edit request is kept so that its result can be delivered back at the end.
        Intent editRequest = shadowOf(activity).getNextStartedActivity();
        EditPosActivity edit = Robolectric.buildActivity(EditPosActivity.class).setup().get();
        ((Spinner) edit.findViewById(R.id.spinner)).setSelection(1);
        ((EditText) edit.findViewById(R.id.number_editText)).setText("");
        click(edit, R.id.editposadd_button);
        // An empty number is refused with a toast and nothing is stored.
        assertEquals("Please enter a number.", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.number_editText)).setText("2");
        click(edit, R.id.editposadd_button);
        click(edit, R.id.editposadd_button);
        // Two adds of 2 for the same material and outlet are summed in one row, 2 + 2 = 4, not
        // written as two rows.
        assertEquals(1, count("select count(*) from tbNewPOSMaterial where NewOutletPOSMaterialOutlet = 1 and NewOutletPOSMaterialCount = 4"));

        ListView existing = (ListView) edit.findViewById(R.id.existingpos_listView);
        shadowOf(existing).performItemClick(0);
        ((EditText) edit.findViewById(R.id.number_editText)).setText("5");
        click(edit, R.id.editposdelete_button);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting 5 of the selected existing material logs the amount removed and leaves its
        // count at 0.
        assertEquals(1, count("select count(*) from tbDeletedPOSMaterial where DeletedPOSMaterialPOSMaterial = 1 and DeletedPOSMaterialAmount = 5"));
        assertEquals(1, count("select count(*) from tbOutletPOSMaterial where OutletPOSMaterialId = 1 and OutletPOSMaterialCount = 0"));

        // The result from the edit screen makes the POS screen reload its list, and the first item
        // now shows a count of 0.
        shadowOf(activity).receiveResult(editRequest, Activity.RESULT_OK, new Intent());
        assertEquals("SD-01  0", list.getAdapter().getItem(0));
        click(activity, R.id.posnext_button);
        assertEquals(ProductsActivity.class.getName(), next(activity));
    }
}
