/*
 * Robolectric tests of the driver home screen, using helpers inherited from AppTestSupport: a
 * driver is logged in by number, the screen is built, its buttons and dialogs are clicked, and
 * results are checked with count queries on the local tables or in the server's tables. Some
 * checks read shared state instead of the screen, such as the static DriverActivity.RouteId and
 * the system AUTO_TIME setting. The tests cover the route spinner, synchronizing, sending queued
 * records, starting a route, logging out, turning off and the runtime permission request.
 */
package com.quatatra.jti.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Spinner;

import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest extends AppTestSupport {

    @Test
    public void loadsTheDriversOpenRouteIntoTheSpinner() throws Exception {
        loginDriver(1);
        DriverActivity activity = openDriverHome();
        Spinner spinner = (Spinner) activity.findViewById(R.id.driver_spinner);
        // Exactly one open route reaches the spinner, and the static RouteId, read without an
        // instance, must hold 101 once the screen is set up.
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("Plain", spinner.getAdapter().getItem(0));
        assertEquals(101, DriverActivity.RouteId);
        // Opening the home screen must leave one tbRouteCount row whose RouteCount is 1.
        assertEquals(1, count("select count(*) from tbRouteCount where RouteCount = 1"));
    }

    @Test
    public void withoutRoutesTheDriverIsToldAndTheScreenCloses() throws Exception {
        loginDriver(1);
        DriverActivity home = openDriverHome();
        // Every route on the server gets an ending date; the test expects the next sync to return
        // no routes.
        for (Map<String, Object> route : server.table("routes"))
            route.put("RouteEndingDate", "12/01/2026");
        // A sync that brings no routes back asks for a new login.
        click(home, R.id.driversynchronize_button2);
        // The first positive click confirms the sync prompt and the second dismisses the login
        // message, after which the home screen must be finishing.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Please Login and Synchronize to get a new Data.");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());

        // A fresh DriverActivity built after the failed sync finds no routes by itself and shows
        // its own message; dismissing it finishes the screen with result code -1, which is
        // Activity.RESULT_OK.
        final DriverActivity activity = Robolectric.buildActivity(DriverActivity.class).setup().get();
        waitForDialog("There is no routes, Please contact Administrator.");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(-1, shadowOf(activity).getResultCode());
    }

    @Test
    public void sendCountsTheQueuedRecords() throws Exception {
        loginDriver(1);
        DriverActivity activity = openDriverHome();
        click(activity, R.id.driversend_button);
        // With nothing queued the send button only toasts; after one row in tbComment and one in
        // tbVisitPush the toast reports 2, so rows are counted across both tables.
        assertEquals("No Data Left To Send", ShadowToast.getTextOfLatestToast());
        DbHandler db = new DbHandler(app);
        db.open();
        db.InsertQuery("tbComment", new String[]{"CommentId"}, new String[]{"C1"});
        db.InsertQuery("tbVisitPush", new String[]{"VisitId"}, new String[]{"V1"});
        click(activity, R.id.driversend_button);
        assertEquals("The number of records in db is 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void synchronizeFillsEveryTableAndBuildsAPlainRoute() throws Exception {
        loginDriver(1);
        synchronize();
        // Expected row count per local table after one sync for driver 1; the zeros for tbVisual
        // and tbContract are asserted too, so those tables must stay empty for this driver.
        String[][] expected = {{"tbStaticOption", "8"}, {"tbRouteType", "4"}, {"tbRoute", "1"}, {"tbVisitTemplate", "3"},
                {"tbSubCategory", "3"}, {"tbClass", "3"}, {"tbSupplier", "2"}, {"tbAllPOSMaterial", "4"}, {"tbPOSMaterialStatus", "3"},
                {"tbVisitStatus", "4"}, {"tbDismissSalesReason", "3"}, {"tbBarcodeReason", "2"}, {"tbDeliverable", "2"},
                {"tbVisitStart", "1"}, {"tbVisual", "0"}, {"tbCigarettes", "3"}, {"tbAllCigarettes", "4"}, {"tbOutlet", "3"},
                {"tbOutletPOSMaterial", "3"}, {"tbPlanogram", "1"}, {"tbPlanoDesign", "3"}, {"tbOutletSupplier", "1"},
                {"tbContract", "0"}, {"tbVisit", "3"}};
        for (String[] table : expected)
            assertEquals(table[0], Integer.parseInt(table[1]), count("select count(*) from " + table[0]));
        // All three visits land on route 11 as status 1 and not visited, and one visit-start row
        // holds sequence 1 of that route.
        assertEquals(3, count("select count(*) from tbVisit where VisitRoute = 11 and VisitStatus = 1 and VisitVisited = 0"));
        assertEquals(1, count("select count(*) from tbVisitStart where VisitStartRoute = 11 and VisitStartSequence = 1"));
    }

    @Test
    public void synchronizeBuildsVisualAndRentalRoutes() throws Exception {
        loginDriver(2);
        synchronize();
        // Only outlets holding a POS material of the route's visual are visited.
        assertEquals(1, count("select count(*) from tbVisual"));
        // The server's outlets are filtered down to outlets 1 and 2 for driver 2's route 21; the
        // total of 2 shows no other outlet was added.
        assertEquals(2, count("select count(*) from tbVisit where VisitRoute = 21 and VisitOutlet in (1, 2)"));
        assertEquals(2, count("select count(*) from tbVisit"));

        // Opening a DbHandler makes the static DbHandler.db usable here; tbDriver is emptied
        // before driver 3 logs in, and the total of 2 after the second sync shows driver 2's
        // visits were replaced, not kept.
        new DbHandler(app).open();
        DbHandler.db.delete("tbDriver", null, null);
        loginDriver(3);
        synchronize();
        // Only outlets with an existing contract are visited.
        assertEquals(2, count("select count(*) from tbVisit where VisitRoute = 31 and VisitOutlet in (4, 5)"));
        assertEquals(2, count("select count(*) from tbVisit"));
    }

    @Test
    public void synchronizeFailsAndEmptiesTheVisitsWhenARouteVisitIsStillOnHold() throws Exception {
        loginDriver(1);
        // A server visit on route 11 with status 4 and visited true is added before the home
        // screen opens; the sync must then fail and leave tbVisit with no rows.
        Map<String, Object> held = new java.util.LinkedHashMap<>();
        held.put("VisitId", "V1D20261201");
        held.put("VisitOutlet", 1);
        held.put("VisitDriver", 1);
        held.put("VisitRoute", 11);
        held.put("VisitSequence", 1);
        held.put("VisitStatus", 4);
        held.put("VisitVisited", true);
        server.table("visits").add(held);
        DriverActivity activity = openDriverHome();
        click(activity, R.id.driversynchronize_button2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Synchronization failed, please try again..");
        assertEquals(0, count("select count(*) from tbVisit"));
    }

    @Test
    public void synchronizeIsRefusedWhileRecordsAreQueued() throws Exception {
        loginDriver(1);
        DriverActivity activity = openDriverHome();
        new DbHandler(app).open();
        // A single unsent tbImage row is enough to refuse the sync; the toast reports that count
        // and no visit is written.
        DbHandler.db.execSQL("insert into tbImage (ImageId) values ('I1')");
        click(activity, R.id.driversynchronize_button2);
        assertEquals("There're 1 records haven't been sent yet...\nPleace Wait Untill send complete then try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("select count(*) from tbVisit"));
    }

    @Test
    public void startRouteNeedsAutomaticTimeAndOpensTheRouteScreen() throws Exception {
        loginDriver(1);
        DriverActivity activity = openDriverHome();
        click(activity, R.id.driverstartroute_button3);
        // getNextStartedActivity removes the intent it returns, so the assertNull below sees only
        // what the second click started.
        assertEquals(RouteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With AUTO_TIME set to 0 the start button opens nothing and shows a confirmation dialog
        // instead.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AUTO_TIME, 0);
        click(activity, R.id.driverstartroute_button3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please set the time and date Automatically and make sure the language the phone is English Are you sure you want to continue?",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void logoutAndTurnOffLeaveTheDriverHome() throws Exception {
        loginDriver(1);
        DriverActivity activity = openDriverHome();
        click(activity, R.id.driverturnoff_button5);
        // Turn off starts an intent in the home category and finishes the screen.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());

        // A new home screen is needed because the first one is already finishing; logout must also
        // clear the saved login, so loadLoggedInDriver returns null.
        activity = openDriverHome();
        click(activity, R.id.driverlogout_button4);
        assertTrue(activity.isFinishing());
        assertNull(GlobalHelper.loadLoggedInDriver(app));
    }

    @Test
    public void asksForLocationAndStorageAndClosesWhenLocationIsRefused() throws Exception {
        loginDriver(1);
        // Both permissions are denied before the activity is built, so setup must request them, in
        // this order.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DriverActivity activity = Robolectric.buildActivity(DriverActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        // Location denied with storage granted still gives the toast and finishes the screen, so
        // the location answer alone decides.
        activity.onRequestPermissionsResult(DriverActivity.MY_PERMISSIONS_REQUEST_GPS, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Location permission is required for some processes, please make sure it is granted!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Once both permissions are granted, a new activity requests nothing and
        // getLastRequestedPermission stays null.
        shadowOf(app).grantPermissions(asked);
        activity = Robolectric.buildActivity(DriverActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
