/*
 * Robolectric tests for the route menu, the route view with its sequence-range closing, comments,
 * new outlets and photos. Each test builds its screens by hand and checks the started intents,
 * toasts, dialogs and local table rows that result. The route view and new outlet tests log a
 * driver in, synchronize and set a GPS fix, because those screens read the route and the last
 * known location. Where the screen works in the background, waitFor polls a condition until it
 * holds.
 */
package com.quatatra.jti.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Outlet.OutletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppTestSupport {

    @Test
    public void routeScreenOpensTheVisitTheRouteViewAndComments() {
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        // The buttons and screens arrays are paired by index, so each button must be at the same
        // position as the screen it opens.
        int[] buttons = {R.id.routeoutlet_button, R.id.routeview_button, R.id.routecomment_button};
        Class<?>[] screens = {OutletActivity.class, ViewRouteActivity.class, CommentActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        click(activity, R.id.routeback_button);
        assertTrue(activity.isFinishing());
        // Back ends the route screen with RESULT_OK for whichever screen opened it.
        assertEquals(RouteActivity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void routeViewListsTheOutletsAndClosesASequenceRange() throws Exception {
        loginDriver(1);
        synchronize();
        gpsFix(33.9, 35.5);
        final ViewRouteActivity activity = Robolectric.buildActivity(ViewRouteActivity.class).setup().get();
        final TableLayout table = (TableLayout) activity.findViewById(R.id.BodyTable);
        // The table fills in the background; 4 children means row 0 and the three outlets, and the
        // From field is then preset to 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getChildCount() == 4 && "1".equals(((EditText) activity.findViewById(R.id.fromnumber_editText)).getText().toString());
            }
        });
        TableRow first = (TableRow) table.getChildAt(1);
        // Row 1 holds the first outlet; its cells carry a trailing space, and cell 2 shows that
        // the visit is not yet visited.
        assertEquals("Corner Shop ", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("False ", ((TextView) first.getChildAt(2)).getText().toString());
        assertEquals(0xFF90EE90, ((android.graphics.drawable.ColorDrawable) first.getBackground()).getColor());
        // The first and second outlet rows get different background colours.
        assertEquals(0xFFFFFFA1, ((android.graphics.drawable.ColorDrawable) table.getChildAt(2).getBackground()).getColor());
        first.performClick();
        // Clicking a row shows the outlet's address in a dialog.
        assertEquals("Address is: 10 Main Road, Zone 1", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        ((EditText) activity.findViewById(R.id.fromnumber_editText)).setText("");
        click(activity, R.id.closeoutlet_button);
        assertEquals("Please enter both sequence numbers.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.fromnumber_editText)).setText("3");
        ((EditText) activity.findViewById(R.id.tonumber_editText1)).setText("2");
        click(activity, R.id.closeoutlet_button);
        // A From value above To, here 3 over 2, is refused before any confirmation is asked.
        assertEquals("'From Sequence' number should be less or equal to 'To Sequence' number.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.fromnumber_editText)).setText("1");
        ((EditText) activity.findViewById(R.id.tonumber_editText1)).setText("2");
        ((EditText) activity.findViewById(R.id.visitposcomment_editText3)).setText("Road closed");
        click(activity, R.id.closeoutlet_button);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Closing 1 to 2 gives both visits status 2, the typed comment and the current fix of
        // 33.9, and pushes a row for each.
        assertEquals(2, count("select count(*) from tbVisit where VisitVisited = 1 and VisitStatus = 2 and VisitStatusComment = 'Road closed' and VisitGPSLattIn = '33.9'"));
        assertEquals(2, count("select count(*) from tbVisitPush where VisitStatus = 2"));
        // Sequence 3 is still open, so the route is not yet recorded as worked.
        assertEquals(0, count("select count(*) from tbRouteWorking"));

        // Closed without a fix, the last visit alone gets the one that comes later.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Removing the last known GPS location makes the next close run without a fix.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ((EditText) activity.findViewById(R.id.fromnumber_editText)).setText("1");
        ((EditText) activity.findViewById(R.id.tonumber_editText1)).setText("3");
        click(activity, R.id.closeoutlet_button);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Once all three visits are closed, the route is recorded as worked.
        assertEquals(1, count("select count(*) from tbRouteWorking where RouteId = 11"));
        gpsFix(34.0, 35.6);
        // The fix of 34.0 arrives only after the close, so the test polls until it is written to
        // sequence 3.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("select count(*) from tbVisit where VisitSequence = 3 and VisitGPSLattIn = '34.0'") == 1;
            }
        });
        // Sequences 1 and 2 keep the 33.9 from their earlier close, so closing them again does not
        // rewrite their fix.
        assertEquals(2, count("select count(*) from tbVisit where VisitGPSLattIn = '33.9'"));

        // With every visit closed there is nothing left to close.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.findViewById(R.id.closeoutlet_button).isEnabled();
            }
        });
    }

    @Test
    public void commentsAreStoredAndEmptyOnesRefused() {
        loginDriver(1);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class).setup().get();
        click(activity, R.id.addcomment_button);
        assertEquals("You can't send empty comment", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText("Shop moved next door");
        click(activity, R.id.addcomment_button);
        assertEquals(1, count("select count(*) from tbComment where CommentDriver = 1 and CommentDescription = 'Shop moved next door'"));
        // The field is emptied after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_edittext)).getText().toString());
    }

    /**
     * Fills each required field with distinct text and then gives the outlet a known name; the
     * outlet is not submitted here.
     */
    private NewOutletActivity fillNewOutlet() {
        NewOutletActivity activity = Robolectric.buildActivity(NewOutletActivity.class).setup().get();
        int[] fields = {R.id.outletname_edittext, R.id.outletowner_edittext, R.id.outletphone_edittext, R.id.outletcellphone_edittext,
                R.id.outletaddress_edittext, R.id.outletsupplier_autoCompletetextview};
        for (int field : fields)
            ((TextView) activity.findViewById(field)).setText("x" + field);
        ((TextView) activity.findViewById(R.id.outletname_edittext)).setText("Bakery Corner");
        return activity;
    }

    @Test
    public void newOutletIsStoredWithItsGpsFixAndPlace() throws Exception {
        loginDriver(1);
        synchronize();
        NewOutletActivity activity = fillNewOutlet();
        ((TextView) activity.findViewById(R.id.outletaddress_edittext)).setText("");
        click(activity, R.id.addoutlet_button);
        // With one field empty the outlet is refused with this toast.
        assertEquals("Please Fill All The Boxes.", ShadowToast.getTextOfLatestToast());

        // Without the location permission the tap only asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = fillNewOutlet();
        click(activity, R.id.addoutlet_button);
        // The toast text is still the earlier one, so the tap without permission showed no new
        // toast.
        assertEquals("Please Fill All The Boxes.", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(activity, R.id.addoutlet_button);
        // With permission granted but no fix set after synchronize, the outlet is refused with
        // this toast.
        assertEquals("Make sure gps is turned on before adding outlet!", ShadowToast.getTextOfLatestToast());

        // The new outlet goes after the last visit made before the next pending one, also when
        // the driver taps again on the same screen.
        new DbHandler(app).open();
        // Sequences 1 and 2 are marked visited so that the new outlet is placed after sequence 2.
        DbHandler.db.execSQL("update tbVisit set VisitVisited = 1 where VisitSequence in (1, 2)");
        gpsFix(33.89, 35.49);
        click(activity, R.id.addoutlet_button);
        assertTrue(activity.isFinishing());
        // The row takes the fix for its coordinates, zone 1 and sequence 2, and its id begins with
        // 1D.
        assertEquals(1, count("select count(*) from tbNewOutlet where NewOutletName = 'Bakery Corner' and NewOutletZoneId = 1"
                + " and NewOutletLat = 33.89 and NewOutletLong = 35.49 and NewOutletSequence = 2 and NewOutletId like '1D%'"));
    }

    @Test
    public void newOutletIsRefusedOnAVisualRoute() throws Exception {
        loginDriver(2);
        synchronize();
        gpsFix(33.89, 35.49);
        NewOutletActivity activity = fillNewOutlet();
        click(activity, R.id.addoutlet_button);
        // On driver 2's route a dialog refuses the outlet, and the screen stays open with no row
        // written.
        assertEquals("Can't add new outlet during visual or rental route", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(activity.isFinishing());
        assertEquals(0, count("select count(*) from tbNewOutlet"));
    }

    @Test
    public void photoIsStoredWithItsComment() {
        loginDriver(1);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        click(activity, R.id.camerasend_button2);
        // Send does nothing until a photo has been taken.
        assertEquals(0, count("select count(*) from tbImage"));
        takePhoto(activity, R.id.cameracapture_button3);
        ((EditText) activity.findViewById(R.id.cameracomment_editText)).setText("New shelf");
        click(activity, R.id.camerasend_button2);
        // The stored image carries the comment, driver 1, an id starting with D1_ and a non-empty
        // byte column.
        assertEquals(1, count("select count(*) from tbImage where ImageComment = 'New shelf' and ImageDriver = '1' and ImageId like 'D1_%' and length(ImageByte) > 0"));
        // The result intent tells the caller that a photo was captured.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("iscapture", false));
    }
}
