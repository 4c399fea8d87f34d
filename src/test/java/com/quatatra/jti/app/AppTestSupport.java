/*
 * Base class for the app's Robolectric tests. Before each test it starts the back-office server,
 * reinstalls the database, points ApiHandler at the stored server address, turns on automatic time
 * and grants location, storage and camera permissions. After each test it stops the server, closes
 * the database and clears the saved and static login. Helpers store or log in a server driver,
 * open and synchronize the driver home, fake GPS and camera results, click views and dialogs, and
 * count rows. They poll with waitFor, which keeps the main looper running so work posted by worker
 * threads completes.
 */
package com.quatatra.jti.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the back-office stand-in on the port the shipped settings name, the database
 * installed from the asset, and helpers that let background threads and the main looper run.
 */
public abstract class AppTestSupport {
    public static final int PORT = 18080;
    protected BackOfficeServer server;
    protected Application app;

    @Before
    public void startServerAndInstallDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackOfficeServer("stubs/server/data.json", PORT).start();
        DbHandler db = new DbHandler(app);
        // Closing first drops any connection a previous test left open before create installs the
        // database again.
        db.close();
        db.create();
        db.open();
        // The stored address goes into the same statics the app uses, so API calls reach the
        // server on PORT.
        Cursor address = db.RowQuery("select Ip from ServerAddress");
        GlobalOptionsHandler.PublicIP = address.getString(0);
        ApiHandler.publicIp = GlobalOptionsHandler.PublicIP + "/api/Main/";
        address.close();
        Settings.System.putInt(app.getContentResolver(), Settings.System.AUTO_TIME, 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the database connection, the saved login and the static driver, so the next test
        // starts logged out.
        new DbHandler(app).close();
        GlobalHelper.deleteLoginInfo(app);
        LoginActivity.Driver = null;
    }

    /** Stores the server's driver as AdminActivity does and makes it the logged-in one. */
    protected Driver loginDriver(int driverId) {
        LoginActivity.Driver = storeDriver(driverId);
        GlobalHelper.saveLoginInfo(app, LoginActivity.Driver);
        return LoginActivity.Driver;
    }

    /** Stores the server's driver in tbDriver, as AdminActivity does. */
    protected Driver storeDriver(int driverId) {
        DbHandler db = new DbHandler(app);
        db.open();
        // Fetches the list from the server through the app's own API client, copies every field of
        // the matching driver into tbDriver, and reads the row back by id.
        for (Driver driver : new ApiHandler(app).GetDrivers()) {
            if (driver.DriverId == driverId) {
                ContentValues cv = new ContentValues();
                cv.put("DriverId", driver.DriverId);
                cv.put("DriverName", driver.DriverName);
                cv.put("DriverUsername", driver.DriverUsername);
                cv.put("DriverPassword", driver.DriverPassword);
                cv.put("DriverZone", driver.DriverZone);
                cv.put("DriverCar", driver.DriverCar);
                cv.put("DriverIsActive", driver.DriverIsActive);
                cv.put("DriverShirtSize", driver.DriverShirtSize);
                cv.put("DriverPantSize", driver.DriverPantSize);
                cv.put("DriverOvercoatsize", driver.DriverOvercoatsize);
                cv.put("DriverShoeSize", driver.DriverShoeSize);
                db.InsertQuery("tbDriver", cv);
                return db.getDriverById(driverId);
            }
        }
        // An id the server does not list fails the test at once.
        throw new AssertionError("no driver " + driverId);
    }

    /** Opens the driver home and waits until its route list has loaded. */
    protected DriverActivity openDriverHome() throws Exception {
        final DriverActivity activity = Robolectric.buildActivity(DriverActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the send button until it is enabled; the test times out if it never is.
                return activity.findViewById(R.id.driversend_button).isEnabled();
            }
        });
        return activity;
    }

    /** Synchronizes the logged-in driver's route through the driver home, as the driver does. */
    protected DriverActivity synchronize() throws Exception {
        DriverActivity activity = openDriverHome();
        click(activity, R.id.driversynchronize_button2);
        // Sync asks for confirmation first: the positive button starts it, and the wait ends only
        // when the success dialog is showing.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Sync has been successfully completed");
        return activity;
    }

    /** Presses a button of the dialog shown last. */
    protected static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a null message into the text null, so a dialog without a
                // message never matches.
                return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
    }

    /** Switches GPS on with a cached fix at the given place. */
    protected void gpsFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Answers the camera request the activity made last, as the system camera does without an
     * output file: a thumbnail in the "data" extra.
     */
    protected void takePhoto(Activity activity, int button) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE lets a lookup for the capture intent
        // succeed before the button is clicked.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(activity, button);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Intent result = new Intent();
        // The answer carries an 8 by 8 ARGB bitmap under data, delivered with RESULT_OK for the
        // request the click started.
        result.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Runs the main looper until the condition holds, letting worker threads post to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline test, so one that becomes true during
            // the last sleep still passes.
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping 20 ms gives worker threads time to run before the looper is idled again.
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Clicking a disabled view fails the test instead of doing nothing.
        assertTrue("view enabled", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int count(String query, String... args) {
        // A DbHandler is opened before the raw query runs on the static DbHandler.db.
        new DbHandler(app).open();
        Cursor c = DbHandler.db.rawQuery(query, args);
        c.moveToFirst();
        // Returns the first column of the first row, so the query must yield a number there, as
        // select count(*) does.
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
