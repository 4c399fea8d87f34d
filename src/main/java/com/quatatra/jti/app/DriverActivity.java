/*
 * Runs the driver's home screen: it loads global options, refreshes the local route tables from
 * the server when a connection is available, and fills a spinner with route type names whose
 * selection sets the shared static RouteId and RouteTypeName. A background thread does all
 * database and network work and posts every view change back through a Handler, and the controls
 * stay disabled through EnableActivity until that work ends. The synchronize button works only
 * when CountOfAllRecords finds no pending rows; it then clears and re-downloads reference tables
 * in a fixed order and builds tbVisit rows for the selected route from its visit templates. Other
 * buttons show the pending count, open RouteActivity or the confirmation list, log out, or go to
 * the home screen, and runtime permissions are requested as the last step of onCreate.
 */
package com.quatatra.jti.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

/**
 * Builds on MainActivity. The route selection and the two route-type flags are public static, so
 * their values outlive this instance and any class can read them without a reference to the
 * activity.
 */
public class DriverActivity extends MainActivity {

    /**
     * Read from the database once, when it opens in onCreate, and passed to the route downloads,
     * the visit download and the SQL that builds visits. It stays 0 if the database cannot be
     * opened.
     */
    int DriverId;
    /**
     * Parallel to RouteIds: index i in both arrays comes from the same row of the route query, and
     * the spinner position indexes into both. Each rebuild replaces the whole array, never single
     * entries.
     */
    String[] RouteTypeNames;
    /**
     * Holds the RouteTemplate column of each route row, not tbRoute.RouteId; the later queries
     * compare RouteId against RouteTemplate.
     */
    int[] RouteIds;
    Button logout_button;
    Button send_button;
    /**
     * Holds a RouteTemplate value taken from RouteIds. It is set to the first row after each list
     * rebuild and to the chosen row by the spinner listener.
     */
    public static int RouteId;
    /**
     * The type name of the selected route. It is matched, quoted by quoteSql, against
     * tbRouteType.RouteTypeName and used to find the live tbRoute row for the selected template.
     */
    public static String RouteTypeName;
    /**
     * Is -1 until a sync reads the selected route type, then 1 when RouteTypeVisuals is 1 and 0
     * for any other value. It picks which join filters visit templates when visits are built.
     */
    public static int VisualFlag = -1;
    /**
     * Same scheme as VisualFlag, but read from RouteTypeRental. It is only checked when VisualFlag
     * is not 1, so a type with both set is treated as visual.
     */
    public static int RentalFlag = -1;
    /**
     * Stays -1 unless tbRouteWorking has a row whose first column parses as an int. The value is
     * passed to the route-count and route downloads.
     */
    int RouteFinished = -1;

    /**
     * Request code matched in onRequestPermissionsResult. The shown request call uses
     * MY_PERMISSIONS_REQUEST_GPS for both permissions.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 6262;
    /**
     * Request code passed with both permissions together in GrantPermissions, so the result
     * callback reaches the location case.
     */
    public static final int MY_PERMISSIONS_REQUEST_GPS = 326;
    public static boolean test = false;
    public static boolean VisitInProgress = false;

    /**
     * Sets up all listeners only when the database opens. The spinner listener and the permission
     * request are attached either way, and in that case the buttons stay disabled because nothing
     * posts EnableActivity(true).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        send_button = (Button) findViewById(R.id.driversend_button);
        logout_button = (Button) findViewById(R.id.driverlogout_button4);
        Button synchronize_button = (Button) findViewById(R.id.driversynchronize_button2);
        final Spinner route_spinner = (Spinner) findViewById(R.id.driver_spinner);
        final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar);

        final ApiHandler api = new ApiHandler(this);
        // Built on the application context and shared by the loading thread and the synchronize
        // listener, so all of them work through one DbHandler instance.
        final DbHandler db = new DbHandler(this.getApplicationContext());
        // Disables every control before the background load starts; the last post of that thread
        // turns them back on.
        EnableActivity(false);
        // On failure, DriverId stays 0, no button gets a listener and the screen stays disabled.
        if (db.open()) {
            DriverId = db.getDriverId();
            // Created in onCreate on the main thread, so each Runnable posted to it runs on the UI
            // thread, in the order it was posted.
            final Handler handler = new Handler();
            final ConnectionHandler connectionloadinghandler = new ConnectionHandler(this, handler);
            // All database and network work of the first load runs here, off the UI thread; it
            // touches views only through handler.post.
            new Thread() {
                public void run() {
                    if (db.open()) {
                        // Shadows the outer api for the whole thread body, so every download below
                        // goes through this instance.
                        ApiHandler api = new ApiHandler(DriverActivity.this);
                        // Global options are fetched before any route data, and before the waiting
                        // dialog is shown.
                        GlobalOptionsHandler.GetGlobalOptions(DriverActivity.this);
                        db.open();
                        try {
                            Cursor routeWorkingCusor = db.RowQuery("select * from tbRouteWorking");
                            // Only the first row of tbRouteWorking is read. Any exception from the
                            // query or the parse is swallowed, so RouteFinished keeps -1 when the
                            // table is empty or its value is not a number.
                            if (routeWorkingCusor.getCount() > 0) {
                                RouteFinished = Integer.parseInt(routeWorkingCusor.getString(0));
                            }
                            routeWorkingCusor.close();
                        } catch (Exception ex) {

                        }
                        // Stays visible through every branch below and is closed only after the
                        // whole refresh and list build, whichever path they took.
                        connectionloadinghandler.showWaitingDialog();
                        try {
                            // Captures the local route count before anything is downloaded, so it
                            // can be compared with the count the server reports.
                            final Cursor routeCountCusor = db.RowQuery("select count(*) from tbRoute");
                            try {
                                // Every server step is gated this way. When the check fails, the
                                // delete is skipped as well, so the old local rows survive
                                // offline. The delete and the download each swallow their own
                                // exceptions, so a failed download can leave the table empty.
                                if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                    try {
                                        db.DeleteQuery("tbRouteCount", null);
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        api.GetAndStoreRouteCount(DriverId, RouteFinished);
                                    } catch (Exception ex) {
                                    }
                                }
                                // Compares the server count stored in tbRouteCount with the local
                                // count. For example, local 3 against server 4 triggers a
                                // re-download of route types and routes, while 3 against 3 keeps
                                // tbRoute as it is.
                                final Cursor routecountCusor = db.RowQuery("select * from tbRouteCount;");
                                if (routecountCusor.getInt(0) != routeCountCusor.getInt(0)) {
                                    if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                        try {
                                            // Route types are refreshed before routes because the
                                            // list query joins tbRoute to tbRouteType by type id.
                                            db.DeleteQuery("tbRouteType", null);
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            api.GetAndStoreRouteTypes();
                                        } catch (Exception ex) {}
                                    }
                                    if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                        try {
                                            db.DeleteQuery("tbRoute", null);
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            api.GetAndStoreRoutes(DriverId, RouteFinished);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                                routecountCusor.close();
                            } catch (Exception ex) {
                                // Any exception in the count comparison is only logged and skips
                                // the refresh; the route count is then read again below from
                                // whatever tbRoute holds.
                                Log.w("DriverAcitity", "Exception Message" + ex.getMessage());
                            }
                            routeCountCusor.close();

                            // Recounts after the possible refresh. The four outcomes (routes
                            // present, zero routes, no result row, or an exception) all end in the
                            // same list build, and only the first skips the forced download.
                            final Cursor RoutesExist = db.RowQuery("select count(*) from tbRoute");
                            if (RoutesExist.getCount() > 0) {
                                int routesExist = RoutesExist.getInt(0);
                                RoutesExist.close();
                                if (routesExist > 0) {
                                    // An inner join, so a route whose type id has no row in
                                    // tbRouteType drops out of the spinner. Column 0 is
                                    // RouteTemplate and column 1 the type name.
                                    final Cursor RouteCusor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                    int counter = RouteCusor.getCount();
                                    // Arrays are sized to the row count, so zero rows gives empty
                                    // arrays. The spinner then gets an empty adapter, which
                                    // triggers the no-routes dialog at the end.
                                    RouteIds = new int[counter];
                                    RouteTypeNames = new String[counter];
                                    if (counter > 0) {
                                        // Reads the current row before calling moveToNext, so the
                                        // first row is read where RowQuery leaves the cursor.
                                        for (int i = 0; i < counter; i++) {
                                            RouteIds[i] = RouteCusor.getInt(0);
                                            RouteTypeNames[i] = RouteCusor.getString(1);
                                            RouteCusor.moveToNext();
                                        }
                                        // The first row becomes the default selection. With rows
                                        // (12, "A") and (15, "B"), RouteId is 12 and RouteTypeName
                                        // is "A" until the driver picks another entry.
                                        RouteId = RouteIds[0];
                                        RouteTypeName = RouteTypeNames[0];
                                    }
                                    RouteCusor.close();
                                    // The adapter is set on the UI thread because views may only
                                    // be changed there. The arrays are read when this Runnable
                                    // runs, not when it is posted.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                                    DriverActivity.this,
                                                    android.R.layout.simple_spinner_item,
                                                    RouteTypeNames);
                                            dataAdapter
                                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            route_spinner.setAdapter(dataAdapter);
                                        }
                                    });
                                } else {
                                    // The local table has no routes, so both tables are downloaded
                                    // without comparing counts, and the list is built from the
                                    // result.
                                    if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                        try {
                                            db.DeleteQuery("tbRouteType", null);
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            api.GetAndStoreRouteTypes();
                                        } catch (Exception ex) {}
                                    }
                                    if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                        try {
                                            db.DeleteQuery("tbRoute", null);
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            api.GetAndStoreRoutes(DriverId, RouteFinished);
                                        } catch (Exception ex) {
                                        }
                                    }
                                    // Any failure while building the list is swallowed and leaves
                                    // the spinner without an adapter. The final check then shows
                                    // the no-routes dialog.
                                    try {
                                        final Cursor RouteCusor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                        int counter = RouteCusor.getCount();
                                        RouteIds = new int[counter];
                                        RouteTypeNames = new String[counter];
                                        if (counter > 0) {
                                            for (int i = 0; i < counter; i++) {
                                                RouteIds[i] = RouteCusor.getInt(0);
                                                RouteTypeNames[i] = RouteCusor.getString(1);
                                                RouteCusor.moveToNext();
                                            }
                                            RouteId = RouteIds[0];
                                            RouteTypeName = RouteTypeNames[0];
                                        }
                                        RouteCusor.close();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                                        DriverActivity.this,
                                                        android.R.layout.simple_spinner_item,
                                                        RouteTypeNames);
                                                dataAdapter
                                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                route_spinner.setAdapter(dataAdapter);
                                            }
                                        });
                                    } catch (Exception ex) {
                                    }
                                }
                            } else {
                                // The count query returned no row; this path forces the same
                                // download and list build as the zero-routes case.
                                if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                    try {
                                        db.DeleteQuery("tbRouteType", null);
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        api.GetAndStoreRouteTypes();
                                    } catch (Exception ex) {}
                                }
                                if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                    try {
                                        db.DeleteQuery("tbRoute", null);
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        api.GetAndStoreRoutes(DriverId, RouteFinished);
                                    } catch (Exception ex) {
                                    }
                                }
                                try {
                                    final Cursor RouteCusor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                    int counter = RouteCusor.getCount();
                                    RouteIds = new int[counter];
                                    RouteTypeNames = new String[counter];
                                    if (counter > 0) {
                                        for (int i = 0; i < counter; i++) {
                                            RouteIds[i] = RouteCusor.getInt(0);
                                            RouteTypeNames[i] = RouteCusor.getString(1);
                                            RouteCusor.moveToNext();
                                        }
                                        RouteId = RouteIds[0];
                                        RouteTypeName = RouteTypeNames[0];
                                    }
                                    RouteCusor.close();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                                    DriverActivity.this,
                                                    android.R.layout.simple_spinner_item,
                                                    RouteTypeNames);
                                            dataAdapter
                                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            route_spinner.setAdapter(dataAdapter);
                                        }
                                    });
                                } catch (Exception ex) {
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception escaping the steps above lands here and repeats the
                            // forced download and list build, so a failure part way through still
                            // ends with a fresh attempt.
                            if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                try {
                                    db.DeleteQuery("tbRouteType", null);
                                } catch (Exception ex2) {
                                }
                                try {
                                    api.GetAndStoreRouteTypes();
                                } catch (Exception ex2) {}
                            }
                            if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                try {
                                    db.DeleteQuery("tbRoute", null);
                                } catch (Exception ex2) {
                                }
                                try {
                                    api.GetAndStoreRoutes(DriverId, RouteFinished);
                                } catch (Exception ex2) {
                                }
                            }
                            try {
                                final Cursor RouteCusor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                int counter = RouteCusor.getCount();
                                RouteIds = new int[counter];
                                RouteTypeNames = new String[counter];
                                if (counter > 0) {
                                    for (int i = 0; i < counter; i++) {
                                        RouteIds[i] = RouteCusor.getInt(0);
                                        RouteTypeNames[i] = RouteCusor.getString(1);
                                        RouteCusor.moveToNext();
                                    }
                                    RouteId = RouteIds[0];
                                    RouteTypeName = RouteTypeNames[0];
                                }
                                RouteCusor.close();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                                DriverActivity.this,
                                                android.R.layout.simple_spinner_item,
                                                RouteTypeNames);
                                        dataAdapter
                                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        route_spinner.setAdapter(dataAdapter);
                                    }
                                });

                            } catch (Exception ex2) {
                            }
                        }
                        // Runs after every branch, so the waiting dialog shown earlier is always
                        // dismissed before the result is checked.
                        connectionloadinghandler.closeWaitingDialog();
                        // connectionFlag is left false by the last failed connection check, and
                        // the user is told about it.
                        if (!connectionloadinghandler.connectionFlag) {
                            connectionloadinghandler.showErrorMessage();
                        }
                        // Posted after any adapter post from this thread, so it runs after the
                        // adapter is set and sees the final spinner state.
                        handler.post(new Runnable() {
                            public void run() {
                                EnableActivity(true);
                                boolean flag = false;

                                // Either no adapter was set or the list is empty. The driver is
                                // told there are no routes, and the screen finishes with RESULT_OK.
                                if (route_spinner.getAdapter() == null || route_spinner.getAdapter().getCount() == 0) {
                                    flag = true;
                                }
                                if (flag) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity.this);
                                    builder.setTitle("");
                                    builder.setMessage("There is no routes, Please contact Administrator.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            DriverActivity.this.setResult(RESULT_OK, new Intent());
                                            DriverActivity.this.finish();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        });
                    }
                }
            }.start();

            // Only reports how many rows are still waiting. This listener does not send anything.
            send_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // CountOfAllRecords returns -1 when the database cannot open, so that case
                    // falls into the "No Data Left To Send" branch.
                    int count = CountOfAllRecords();
                    if (count > 0) {
                        Toast.makeText(DriverActivity.this, "The number of records in db is " + count, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DriverActivity.this, "No Data Left To Send",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Sync is a confirm dialog followed by a background thread that replaces the reference
            // tables one by one and posts progress to the bar in 5-point steps.
            synchronize_button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Any pending row blocks the sync, because replacing tables first could drop
                    // data not yet sent. A -1 result, when the database fails to open, still
                    // passes to the else branch.
                    final int count = CountOfAllRecords();
                    if (count > 0) {
                        Toast.makeText(DriverActivity.this, "There're " + count + " records haven't been sent yet...\nPleace Wait Untill send complete then try again", Toast.LENGTH_LONG).show();
                    } else {
                        // Created inside a click handler, which runs on the UI thread, so its
                        // posts reach the views of this screen.
                        final Handler handler = new Handler();
                        final ConnectionHandler connectionHandler = new ConnectionHandler(DriverActivity.this, handler);
                        // Uses the application context rather than the activity, unlike the
                        // ApiHandler of the first load.
                        final ApiHandler api = new ApiHandler(getApplication());
                        if (db.open()) {
                            // Only the positive button starts work. The negative button just
                            // closes the dialog, and tables stay as they are.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Controls are disabled through the Handler because
                                                    // this Runnable runs on the worker thread.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            EnableActivity(false);
                                                            Toast.makeText(DriverActivity.this, "Synchronizing In Progress.....\nPlease Wait....", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                    //The Synchronize Process Start Here
                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            // Static options are cleared and then refreshed only
                                                            // when a connection check passes, so offline the old
                                                            // options are kept.
                                                            db.DeleteQuery("tbStaticOption", null);
                                                        } catch (Exception ex) {
                                                        }
                                                        try {
                                                            GlobalOptionsHandler.UpdateGlobalOptions(DriverActivity.this);
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                    // Unlike the gated steps, this runs whether or not a
                                                    // connection is available, so local confirmations
                                                    // are dropped on every confirmed sync.
                                                    db.DeleteQuery("tbConfirmation", null);
                                                    db.open();
                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            // Route types are loaded before routes, since the
                                                            // route query below joins on tbRouteType.
                                                            db.DeleteQuery("tbRouteType", null);
                                                        } catch (Exception ex) {
                                                        }
                                                        try {
                                                            api.GetAndStoreRouteTypes();
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            db.DeleteQuery("tbRoute", null);
                                                        } catch (Exception ex) {
                                                        }
                                                        try {
                                                            api.GetAndStoreRoutes(DriverId, RouteFinished);
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                    // The first route of the freshly downloaded list
                                                    // becomes the selected route and type. The local
                                                    // RouteId shadows the static field, so the static
                                                    // field is assigned explicitly here. An empty list
                                                    // leaves both as they were.
                                                    Cursor routecursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                                    int RouteId = routecursor.getCount() == 0 ? DriverActivity.RouteId : routecursor.getInt(0);
                                                    DriverActivity.RouteId = RouteId;
                                                    RouteTypeName = routecursor.getCount() == 0 ? RouteTypeName : routecursor.getString(1);
                                                    // An empty route list after the download clears the
                                                    // spinner. The driver is then told to log in and
                                                    // sync again, and the screen finishes with
                                                    // RESULT_OK.
                                                    if (routecursor.getCount() == 0) {
                                                        // Closed before the UI posts, since the empty case
                                                        // returns nothing more from this cursor.
                                                        routecursor.close();
                                                        try {
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Clearing the adapter empties the spinner. The
                                                                    // arrays keep their old contents but are no longer
                                                                    // shown.
                                                                    route_spinner.setAdapter(null);
                                                                }
                                                            });
                                                        } catch (Exception ex) {

                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity.this);
                                                                builder.setTitle("");
                                                                builder.setMessage("Please Login and Synchronize to get a new Data.");
                                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        DriverActivity.this.setResult(RESULT_OK, new Intent());
                                                                        DriverActivity.this.finish();
                                                                    }
                                                                });
                                                                builder.show();
                                                            }
                                                        });

                                                    } else {
                                                        // Routes exist, so the rest of the sync proceeds.
                                                        // Each table below is deleted and downloaded in
                                                        // turn, and every step is followed by a progress
                                                        // post.
                                                        routecursor.close();
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(5);
                                                            }
                                                        });//5% complete
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbVisitTemplate", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                // Passes the local RouteId, which is the
                                                                // RouteTemplate of the first route just loaded, not
                                                                // a tbRoute.RouteId.
                                                                api.GetAndStoreVisitTemplateRoutes(RouteId);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(10);
                                                            }
                                                        });//10%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbSubCategory", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreSubCategories();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(15);
                                                            }
                                                        });//15%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbClass", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreClasses();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(20);
                                                            }
                                                        });//20%

                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbSupplier", null);
                                                            } catch (Exception ex) {

                                                            }
                                                            try {
                                                                api.GetAndStoreSuppliers();
                                                            } catch (Exception ex2) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(25);
                                                            }
                                                        });//25%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbAllPOSMaterial", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreAllPOSMaterials();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(30);
                                                            }
                                                        });//30%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbPOSMaterialStatus", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStorePOSMaterialStatuses();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(35);
                                                            }
                                                        });//35%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbVisitStatus", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreVisitStatuses();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(40);
                                                            }
                                                        });//40%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbDismissSalesReason", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreDismissSalesReasons();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(45);
                                                            }
                                                        });//45%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbBarcodeReason", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreBarcodeReasons();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(50);
                                                            }
                                                        });//50%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbDeliverable", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreDeliverables();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(55);
                                                            }
                                                        });//55%
                                                        // Finds the open route instance for the selected
                                                        // template, the logged-in driver and the selected
                                                        // type: RouteEndingDate must be null. The type name
                                                        // is quoted through quoteSql, and the numbers are
                                                        // concatenated in directly.
                                                        Cursor routeIdcursor = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteId + " and RouteDriver = " + LoginActivity.Driver.DriverId + " and RouteEndingDate is null and RouteTypeName = " + quoteSql(RouteTypeName));
                                                        if (routeIdcursor.getCount() != 0) {
                                                            if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                try {
                                                                    db.DeleteQuery("tbVisitStart", null);
                                                                } catch (Exception ex) {
                                                                }
                                                                try {
                                                                    // Uses the RouteId of the first matching row. Visit
                                                                    // starts are refreshed only when at least one open
                                                                    // route matched.
                                                                    api.GetAndStoreVisitStarts(routeIdcursor.getInt(0));
                                                                } catch (Exception ex) {
                                                                }
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(60);
                                                            }
                                                        });//60%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbVisual", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                // Reads the same cursor again. When no open route
                                                                // matched, getInt throws into the empty catch, so
                                                                // tbVisual stays cleared after its delete.
                                                                api.GetAndStoreVisuals(routeIdcursor.getInt(0));
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        routeIdcursor.close();
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(65);
                                                            }
                                                        });//65%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbVisualPOSMaterial", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                // Only the first VisualId is passed, so POS
                                                                // materials are fetched for a single visual even
                                                                // when tbVisual holds several rows. An empty table
                                                                // skips the download.
                                                                Cursor visualCursor = db.RowQuery("select VisualId from tbVisual");
                                                                int counter = visualCursor.getCount();
                                                                if (counter > 0) {
                                                                    api.GetAndStoreVisualPOSMaterials(visualCursor.getInt(0));
                                                                }
                                                                visualCursor.close();
                                                            } catch (Exception ex) {
                                                                Log.d("olaaa", ex.getMessage());
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(70);
                                                            }
                                                        });//70%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbCigarettes", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreCigarettes();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(75);
                                                            }
                                                        });//75%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbAllCigarettes", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreAllCigarettes();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(80);
                                                            }
                                                        });//80%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbOutlet", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                // Outlets and outlet POS materials are fetched by
                                                                // the logged-in driver's zone, not by route.
                                                                api.GetAndStoreOutlets(LoginActivity.Driver.DriverZone);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(85);
                                                            }
                                                        });//85%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbOutletPOSMaterial", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreOutletPOSMaterials(LoginActivity.Driver.DriverZone);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(90);
                                                            }
                                                        });//90%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbPlanogram", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                // Planograms and planogram designs share the band
                                                                // between 90 and 95 percent, so the bar does not
                                                                // move between them.
                                                                api.GetAndStorePlanograms();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbPlanoDesign", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStorePlanoDesigns();
                                                            } catch (Exception ex) {
                                                            }
                                                        }

                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(95);
                                                            }
                                                        });//95%
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbOutletSupplier", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                // Uses the DriverId of LoginActivity.Driver, while
                                                                // the visit SQL below uses this activity's DriverId
                                                                // field read from the database.
                                                                api.GetAndStoreOutletSupplier(LoginActivity.Driver.DriverId);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbContract", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreContracts(LoginActivity.Driver.DriverZone);
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                        // Reads the visual and rental switches of the
                                                        // selected type. A value of 1 sets the flag to 1,
                                                        // and any other value, including 0 or 2, sets 0.
                                                        Cursor routeidSelectedCusor = db.RowQuery("select RouteTypeVisuals,RouteTypeRental from tbRouteType where RouteTypeName = " + quoteSql(DriverActivity.RouteTypeName));
                                                        if (routeidSelectedCusor.getInt(0) == 1) {
                                                            VisualFlag = 1;
                                                        } else {
                                                            VisualFlag = 0;
                                                        }
                                                        if (routeidSelectedCusor.getInt(1) == 1) {
                                                            RentalFlag = 1;
                                                        } else {
                                                            RentalFlag = 0;
                                                        }
                                                        routeidSelectedCusor.close();
                                                        // This yyyyMMdd string becomes the suffix of every
                                                        // visit id built from scratch, after 'V', the
                                                        // template id and 'D'.
                                                        String dateTime = db.getDateTime("yyyyMMdd");
                                                        // Stays 0 when the lookup below fails. Visits are
                                                        // then downloaded and counted for route 0.
                                                        int routeIdSelected = 0;
                                                        try {
                                                            // Same lookup as before, but with this activity's
                                                            // DriverId and the static selection. It is read
                                                            // again here because the earlier cursor was already
                                                            // closed.
                                                            routeidSelectedCusor = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + DriverActivity.RouteId + " and RouteDriver = " + DriverId + " and RouteEndingDate is null and RouteTypeName = " + quoteSql(DriverActivity.RouteTypeName));
                                                            routeIdSelected = routeidSelectedCusor.getInt(0);
                                                            Log.w("DriverActivity", "routeIdSelected:" + routeIdSelected);
                                                        } catch (Exception ex) {
                                                        }
                                                        routeidSelectedCusor.close();
                                                        // Start Write Visit Table
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                // The server's visits for this driver and route
                                                                // replace the whole local table before the local
                                                                // visits are checked.
                                                                db.DeleteQuery("tbVisit", null);
                                                            } catch (Exception ex) {
                                                            }
                                                            try {
                                                                api.GetAndStoreVisit(LoginActivity.Driver.DriverId, routeIdSelected);
                                                            } catch (Exception ex) {

                                                            }
                                                        }
                                                        // The count decides between two paths: no visits for
                                                        // the route means all visits are built from
                                                        // templates, and some visits means only missing
                                                        // templates are added.
                                                        final Cursor visitSizeCursor = db.RowQuery("select count(*) from tbVisit where VisitRoute = " + routeIdSelected);
                                                        int visitSize = visitSizeCursor.getInt(0);
                                                        Log.w("DriverActivity", "tbVisitsize:" + visitSize);
                                                        visitSizeCursor.close();
                                                        if (visitSize == 0) //no visits stored for this route yet
                                                        {
                                                            // if there is visual template show them only
                                                            if (VisualFlag == 1) {
                                                                // Visual routes only keep templates whose outlet
                                                                // holds a POS material linked to a visual. Template
                                                                // 57 gets the id V57D followed by the eight-digit
                                                                // date string.
                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + dateTime + "',VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','',''," + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitTemplateRoute = " + DriverActivity.RouteId).close();
                                                            } else if (RentalFlag == 1) {
                                                                // Rental routes only keep templates whose outlet has
                                                                // a contract with ContractExist = 1.
                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + dateTime + "',VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','',''," + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitTemplateRoute = " + DriverActivity.RouteId).close();
                                                            } else {
                                                                // Plain routes get one visit per template of the
                                                                // selected RouteId, with no outlet filter.
                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + dateTime + "',VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','',''," + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate where VisitTemplateRoute = " + DriverActivity.RouteId).close();
                                                            }
                                                        } else {
                                                            // Reuses the suffix of the first existing visit, so
                                                            // added visits share the existing date part rather
                                                            // than today's.
                                                            Cursor fetchVisitCursor = db.RowQuery("select VisitId from tbvisit where visitroute = " + routeIdSelected);
                                                            Log.w("DriverActivity", "Visist id=" + fetchVisitCursor.getString(0));
                                                            // Ids have the form V<template>D<suffix>. Splitting
                                                            // on "D" gives the suffix at index 1, for example
                                                            // V57D plus suffix S gives {"V57", S}.
                                                            String[] VisitIds = fetchVisitCursor.getString(0).split("D");
                                                            String VisistId = VisitIds[1];
                                                            fetchVisitCursor.close();
                                                            // Every template of the route is checked one by one
                                                            // against the existing visits.
                                                            Cursor newVisitCursor = db.RowQuery("select VisitTemplateId,VisitTemplateSequence from tbvisittemplate where VisitTemplateRoute = " + DriverActivity.RouteId);
                                                            Log.w("DriverActivity", "NewVisitTemplatecount=" + newVisitCursor.getCount());
                                                            if (newVisitCursor.getCount() > 0) {
                                                                while (true) {
                                                                    // Builds this template's expected id from the reused
                                                                    // suffix and counts matching visits. A count of zero
                                                                    // means the template has no visit yet.
                                                                    Cursor checkCursor = db.RowQuery("select count(*) from tbvisit where visitid = 'V' ||  " + newVisitCursor.getInt(0) + " || 'D' || " + quoteSql(VisistId));
                                                                    int counter = checkCursor.getInt(0);
                                                                    checkCursor.close();
                                                                    // Inserts only the missing template, filtered by the
                                                                    // same visual and rental rules as a full build, so a
                                                                    // template that fails the filter inserts nothing.
                                                                    if (counter == 0) {
                                                                        if (VisualFlag == 1) {
                                                                            db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + quoteSql(VisistId) + ",VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','',''," + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitTemplateRoute = " + DriverActivity.RouteId + " and VisitTemplateId = " + newVisitCursor.getInt(0)).close();
                                                                        } else if (RentalFlag == 1) {
                                                                            db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + quoteSql(VisistId) + ",VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','',''," + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitTemplateRoute = " + DriverActivity.RouteId + " and VisitTemplateId = " + newVisitCursor.getInt(0)).close();
                                                                        } else {
                                                                            db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + quoteSql(VisistId) + ",VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','',''," + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate where VisitTemplateRoute = " + DriverActivity.RouteId + " and VisitTemplateId = " + newVisitCursor.getInt(0)).close();
                                                                        }
                                                                    }
                                                                    // Reads the first template where RowQuery leaves the
                                                                    // cursor, then stops when moveToNext reports no
                                                                    // further row.
                                                                    if (!newVisitCursor.moveToNext()) {
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            newVisitCursor.close();
                                                            newVisitCursor.close();
                                                        }
                                                        // End Write Visit Table
                                                        final int selectedRoute = routeIdSelected;

                                                        // Runs on the UI thread, and its database queries,
                                                        // list rebuild and result dialog all run there.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressbar.setProgress(100);
                                                                EnableActivity(true);
                                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DriverActivity.this);

                                                                Cursor routestartedornot;
                                                                // Picks the visits of this route with VisitVisited =
                                                                // 1 and VisitStatusFinish = 2, using the same flag
                                                                // filters as the visit build. Any such row marks the
                                                                // sync as failed below.
                                                                if (VisualFlag == 1) {
                                                                    routestartedornot = db.RowQuery("select VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = " + selectedRoute + " order by VisitSequence");
                                                                } else if (RentalFlag == 1) {
                                                                    routestartedornot = db.RowQuery("select VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = " + selectedRoute + " order by VisitSequence");
                                                                } else {
                                                                    routestartedornot = db.RowQuery("select VisitId,VisitOutlet,OutletName,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId inner join tbOutlet on OutletId = VisitOutlet inner join tbVisitStatus on VisitStatusId = VisitStatus where VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = " + selectedRoute + " order by VisitSequence");
                                                                }
                                                                alertDialogBuilder.setTitle("Sync Completed");

                                                                alertDialogBuilder.setPositiveButton("OK", null);
                                                                // Rebuilds the spinner arrays from the refreshed
                                                                // tbRoute. The first row becomes the selection
                                                                // again, replacing the one the driver chose before
                                                                // the sync.
                                                                Cursor RouteCusor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                                                int counter = RouteCusor.getCount();
                                                                RouteIds = new int[counter];
                                                                RouteTypeNames = new String[counter];
                                                                if (counter > 0) {
                                                                    for (int i = 0; i < counter; i++) {
                                                                        RouteIds[i] = RouteCusor.getInt(0);
                                                                        RouteTypeNames[i] = RouteCusor.getString(1);
                                                                        RouteCusor.moveToNext();
                                                                    }
                                                                    DriverActivity.RouteId = RouteIds[0];
                                                                    RouteTypeName = RouteTypeNames[0];
                                                                }
                                                                RouteCusor.close();

                                                                ArrayAdapter<String> dataAdapter = new ArrayAdapter(DriverActivity.this, android.R.layout.simple_spinner_item, RouteTypeNames);
                                                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                                // The adapter is cleared first and then replaced, so
                                                                // the spinner always binds to the new arrays.
                                                                route_spinner.setAdapter(null);
                                                                route_spinner.setAdapter(dataAdapter);

                                                                // Fails on no connection, an empty route list, or
                                                                // any row matched above, and in that case all of
                                                                // tbVisit is deleted. For example, a connection, 3
                                                                // routes and 0 matched rows give the success
                                                                // message.
                                                                if (!connectionHandler.connectionFlag || RouteIds.length <= 0 || routestartedornot.getCount() > 0) {
                                                                    alertDialogBuilder.setMessage("Synchronization failed, please try again..");
                                                                    Log.e("DriverActivity", "Synchronization failed");
                                                                    db.DeleteTable("tbVisit");
                                                                } else {
                                                                    alertDialogBuilder.setMessage("Sync has been successfully completed");
                                                                }
                                                                routestartedornot.close();
                                                                alertDialogBuilder.show();
                                                                // The connection error is shown on top of the result
                                                                // dialog, after the failure message.
                                                                if (!connectionHandler.connectionFlag)
                                                                    connectionHandler.showErrorMessage();
                                                            }
                                                        });
                                                    }
                                                }
                                            }).start();

                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builderdialog = new AlertDialog.Builder(DriverActivity.this);
                            builderdialog.setMessage("Are you sure you want to Receive the new Data?.").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();
                            // The confirm dialog does not block, so the bar is reset as soon as
                            // the dialog opens, before any sync step.
                            progressbar.setProgress(0);
                        }
                    }
                }
            });

            // Start Route opens RouteActivity only when automatic time is on and the system
            // language is English.
            Button startRoute_button = (Button) findViewById(R.id.driverstartroute_button3);

            startRoute_button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    boolean t1 = false;
                    boolean t2;
                    // Takes the language from the system resources, not the app's own
                    // configuration.
                    String t = Resources.getSystem().getConfiguration().locale.getLanguage();
                    // The outer test needs any nonzero AUTO_TIME and "en". The inner test needs
                    // AUTO_TIME exactly 1, so a nonzero value other than 1 passes here but opens
                    // nothing.
                    if (Settings.System.getInt(getContentResolver(),
                            Settings.System.AUTO_TIME,
                            0) != 0 && t.compareTo("en") == 0) {
                        if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0) == 1) {
                            t1 = true;
                        } else {
                            t1 = false;
                        }

                        if (t.compareTo("en") == 0) {
                            t2 = true;
                        } else {
                            t2 = false;
                        }

                        // With AUTO_TIME 1 and "en", both flags are true and RouteActivity starts
                        // with request code 0.
                        if (t1 & t2) {
                            Intent intent = new Intent(v.getContext(), RouteActivity.class);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        // Shown when automatic time is off or the language is not English. "Yes"
                        // ends the whole process with System.exit(0), and "No" only closes the
                        // dialog.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        System.exit(0);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity.this);
                        builder.setMessage("Please set the time and date Automatically and make sure the language the phone is English Are you sure you want to continue?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();


                    }
                }
            });

            logout_button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Stored login info is removed before the screen finishes, so the next start
                    // does not reuse it.
                    GlobalHelper.deleteLoginInfo(DriverActivity.this);
                    DriverActivity.this.finish();
                }
            });

            Button turgnoffButton = (Button) findViewById(R.id.driverturnoff_button5);

            turgnoffButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Clears any default-app choices this package holds, then launches the home
                    // screen and finishes this activity.
                    getPackageManager().clearPackagePreferredActivities(getPackageName());
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                    DriverActivity.this.finish();
                }
            });
            // The second start-route id opens the confirmation list through its static start
            // helper.
            findViewById(R.id.driverstartroute_button7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListOfConfirmationActivity.start(DriverActivity.this);
                }
            });
        }

        // Attached even when the database did not open. A selection copies the entry at that
        // position from both arrays, which were filled together before the adapter was set.
        route_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RouteId = RouteIds[position];
                RouteTypeName = RouteTypeNames[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Request Needed Permissions.
        GrantPermissions();
    }

    /**
     * If either permission is missing, both are requested together under the GPS request code.
     */
    private void GrantPermissions() {
        Log.d("TMR", "Checking for GPS Permission..");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            Log.d("TMR", "Permissions is not granted, requesting permission..");

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_GPS);
        } else {
            Log.d("TMR", "GPS Permission is already granted..");

        }

    }

    /**
     * Only grantResults[0] is checked, which holds location in the requested order. An empty
     * array, such as from a cancelled request, finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GPS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // permission denied, leave the screen
                    Toast.makeText(this, "Location permission is required for some processes, please make sure it is granted!", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
            // Reached only for a request made with the storage code; a denial finishes the screen
            // just like the location case.
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // permission denied, leave the screen
                    Toast.makeText(this, "Storage permission is highly required, please make sure it is granted!", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * String.valueOf turns null into the text "null" before escaping. The value is wrapped in
     * single quotes and inner quotes are doubled, so Cat's becomes 'Cat''s'.
     */
    private static String quoteSql(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Opens its own DbHandler with the activity context and sums the row counts of the listed
     * tables. Any row, including one in tbRouteWorking, makes the sum positive and blocks a sync.
     * Returns -1 when the database cannot open.
     */
    int CountOfAllRecords() {
        DbHandler db = new DbHandler(DriverActivity.this);
        if (db.open()) {
            int count = 0;
            count += db.sizeOfTable("tbComment");
            count += db.sizeOfTable("tbConfirmationAprove");
            count += db.sizeOfTable("tbNewOutlet");
            count += db.sizeOfTable("tbOutletCategoryUpdate");
            count += db.sizeOfTable("tbDeletedPOSMaterial");
            count += db.sizeOfTable("tbNewPOSMaterial");
            count += db.sizeOfTable("tbRouteWorking");
            count += db.sizeOfTable("tbDeletedOutlet");
            count += db.sizeOfTable("tbImage");
            count += db.sizeOfTable("tbStockQuantity");
            count += db.sizeOfTable("tbPOSMaterialVisit");
            count += db.sizeOfTable("tbDelivery");
            count += db.sizeOfTable("tbSales");
            count += db.sizeOfTable("tbDismissSales");
            count += db.sizeOfTable("tbVisibility");
            count += db.sizeOfTable("tbPOSImage");
            count += db.sizeOfTable("tbVisitPush");
            return count;
        } else {
            return -1;
        }
    }

    /**
     * Toggles all six buttons and the spinner together. It touches views, so it has to run on the
     * UI thread, which is why the worker threads post it.
     */
    void EnableActivity(boolean flag) {
        findViewById(R.id.driversend_button).setEnabled(flag);
        findViewById(R.id.driversynchronize_button2).setEnabled(flag);
        findViewById(R.id.driverstartroute_button3).setEnabled(flag);
        findViewById(R.id.driverstartroute_button7).setEnabled(flag);
        findViewById(R.id.driverlogout_button4).setEnabled(flag);
        findViewById(R.id.driverturnoff_button5).setEnabled(flag);
        ((Spinner) findViewById(R.id.driver_spinner)).setEnabled(flag);
    }

    /**
     * Back presses are ignored, so the screen closes only by logout, the turn-off button, the
     * dialogs that finish it, or a denied permission.
     */
    @Override
    public void onBackPressed() {

    }
}
