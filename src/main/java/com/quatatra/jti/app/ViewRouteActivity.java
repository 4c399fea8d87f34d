/*
 * Shows the stops of the driver's open route in a table and lets the driver close a whole range of
 * unvisited stops by sequence number at once. onCreate wires the widgets, shows the route date and
 * calls tableload. tableload finds the open route, picks one of three outlet queries, builds rows
 * on a background thread, posts them to the UI, then stores the lowest and highest unvisited
 * sequence in minSequence and maxSequence. The from/to fields, their arrow buttons and focus
 * listeners keep numbers inside those bounds. The close button copies the chosen visits into
 * tbVisitPush, marks them visited and reloads the table, while closeflage tells a running load to
 * stop when the screen is left.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GPSHandler;

/**
 * Route overview screen; it relies on LoginActivity.Driver and on DriverActivity's static route
 * settings being filled before it starts.
 */
public class ViewRouteActivity extends MainActivity
{

    EditText fromnumber_editText;
    EditText tonumber_editText1;
    EditText visitposcomment_editText3;
    Button fromup_button,fromdown_button,toup_button;
    TableLayout routetable;
    TextView txtRouteDate;

    /**
     * Bounds of the unvisited sequences, written by tableload's background thread; -1 until then,
     * and a minSequence of -1 after loading means no unvisited visit is left on the route.
     */
    int minSequence =-1;
    int maxSequence =-1;
    /**
     * These four are copied from DriverActivity's static fields when this activity object is
     * constructed, so later changes there are not seen by this screen.
     */
    int VisualFlag= DriverActivity.VisualFlag;
    int RentalFlag= DriverActivity.RentalFlag;
    int RouteTemplateId= DriverActivity.RouteId;
    String RouteTypeName= DriverActivity.RouteTypeName;

    /**
     * Set by the close-screen button and polled by tableload's row-building loop, which stops
     * adding rows once it is true.
     */
    boolean closeflage =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewroute);

        fromnumber_editText = (EditText) findViewById(R.id.fromnumber_editText);
        tonumber_editText1 = (EditText) findViewById(R.id.tonumber_editText1);
        fromup_button=(Button)findViewById(R.id.up_button);
        fromdown_button=(Button)findViewById(R.id.down_button);
        toup_button=(Button)findViewById(R.id.up_button1);
        Button todown_button=(Button)findViewById(R.id.down_button1);
        visitposcomment_editText3 = (EditText) findViewById(R.id.visitposcomment_editText3);
        routetable= (TableLayout) findViewById(R.id.BodyTable);
        txtRouteDate = (TextView) findViewById(R.id.txtRouteDate);
        // The route date is shown first; tableload then fills the table and, when it finishes, the
        // sequence bounds the range controls depend on.
        getDate();
        tableload();

        Button close_button = (Button) findViewById(R.id.closeoutlet_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Both fields must parse as integers; an empty or non-numeric field shows a toast
                // and nothing is closed.
                final int numbermin, numbermax;
                try {
                    numbermin=Integer.parseInt(String.valueOf(fromnumber_editText.getText()));
                    numbermax=Integer.parseInt(String.valueOf(tonumber_editText1.getText()));
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(),"Please enter both sequence numbers.",Toast.LENGTH_LONG).show();
                    return;
                }
                // Equal bounds are allowed and close a single stop, e.g. from 5 to 5 closes only
                // sequence 5.
                if(numbermin>numbermax )
                {
                    Toast.makeText(getApplicationContext(),"'From Sequence' number should be less or equal to 'To Sequence' number.",Toast.LENGTH_LONG).show();
                    return;
                }

                String msg= "Are you sure that you want to Close Outlets between Sequence "+fromnumber_editText.getText()+" and "+tonumber_editText1.getText()+"?";

                AlertDialog.Builder builder = new AlertDialog.Builder(ViewRouteActivity.this);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // A fresh DbHandler is opened for each confirmation; if open
                                // fails, the dialog simply closes and no visit changes.
                                DbHandler dbHandler = new DbHandler(getApplicationContext());
                                if (dbHandler.open())
                                {
                                    final Handler handler= new Handler();
                                    final GPSHandler gpsHandler= new GPSHandler((LocationManager) getSystemService(LOCATION_SERVICE));
                                    Location location = null;
                                    // With GPS off, the driver is offered the location settings
                                    // screen and the method returns before any visit is closed, so
                                    // the close button must be pressed again afterwards.
                                    if(!gpsHandler.IsEnable())
                                    {
                                        Log.w("OutletActivity", "GPS Disabled" );
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewRouteActivity.this);
                                        builder.setMessage("Your GPS is disabled, do you want to enable it?")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                                                        startActivity(myIntent);
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        final android. app. AlertDialog alert = builder.create();
                                        alert.show();
                                        return;
                                    }
                                    else
                                    {
                                        try
                                        {
                                            // A failing location lookup is only logged; location
                                            // stays null and the visits are closed without
                                            // coordinates.
                                            location=gpsHandler.GetLocation();

                                        }
                                        catch (Exception ex)
                                        {
                                            Log.w("ViewRouteActivity","GetLocation",ex);
                                        }
                                    }

                                    // Empty strings are written as coordinates when no fix is
                                    // available, and the background poller below looks for exactly
                                    // these empty values.
                                    String lat="";
                                    String long1="";
                                    String latOut="";
                                    String longOut="";

                                    // With no fix, the visits are still closed now and a thread is
                                    // started to add coordinates later.
                                    if(location==null)
                                    {
                                        // keep polling for a fix while the screen lives and fill in the GPS
                                        // columns of the visits closed without one once it arrives
                                        Thread mythread=new Thread()
                                        {
                                            Location thrdlocation;
                                            int i=0;
                                            public void run()
                                            {
                                                // Runs until the activity is destroyed or a fix
                                                // arrives; each pass posts one lookup to the UI
                                                // thread and then sleeps one second.
                                                while (!isDestroyed())
                                                {
                                                    // The handler was created on the main thread, so the
                                                    // lookup and the database updates in this runnable
                                                    // run there, not on the polling thread.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            thrdlocation=gpsHandler.GetLocation();
                                                            if(thrdlocation!=null)
                                                            {
                                                                String l1=String.valueOf(thrdlocation.getLatitude());
                                                                String l2 = String.valueOf(thrdlocation.getLongitude());

                                                                // Only rows in the same sequence range whose
                                                                // VisitGPSLattIn is still empty are filled, so
                                                                // visits that already have coordinates keep them;
                                                                // the same fix is used for both in and out.
                                                                dbHandler.RowQuery("update tbVisit set VisitGPSLattIn = '" + l1 + "',VisitGPSLongIn = '" + l2 + "', VisitGPSLattOut = '" + l1 + "', VisitGPSLongOut = '" + l2 + "' where VisitGPSLattIn = '' and visitSequence >= " + numbermin + " and VisitSequence <= " + numbermax).close();

                                                                // tbVisitPush gets the same fill so the copied rows
                                                                // match tbVisit.
                                                                dbHandler.RowQuery("update tbVisitPush set VisitGPSLattIn = '" + l1 + "',VisitGPSLongIn = '" + l2 + "', VisitGPSLattOut = '" + l1 + "', VisitGPSLongOut = '" + l2 + "' where VisitGPSLattIn = '' and visitSequence >= " + numbermin + " and VisitSequence <= " + numbermax).close();
                                                            }
                                                        }
                                                    });
                                                    // thrdlocation is written by the posted runnables,
                                                    // so this check sees a fix only after one of them
                                                    // has run on the UI thread.
                                                    if(thrdlocation!=null)
                                                        break;
                                                    try
                                                    {
                                                        Thread.sleep(1000);
                                                    }
                                                    catch (InterruptedException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        };
                                        mythread.start();
                                    }
                                    else
                                    {
                                        // With a fix, the same position is recorded as both
                                        // arrival and departure.
                                        lat=String.valueOf(location.getLatitude());
                                        long1=String.valueOf(location.getLongitude());
                                        latOut=lat;
                                        longOut=long1;
                                    }

                                    // Single quotes are doubled so the text can sit inside a
                                    // quoted SQL literal, e.g. O'Neil becomes O''Neil.
                                    String comment=String.valueOf(visitposcomment_editText3.getText()).replace("'", "''");

                                    // Copies each unvisited visit in the range into tbVisitPush
                                    // with today's date, time in and out both set to now, status
                                    // 2, visited 1 and barcode reason 0. It must run before the
                                    // update below, because that update sets VisitVisited to 1 and
                                    // this select only takes rows where it is still 0.
                                    dbHandler.RowQuery("insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn,VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,'"+dbHandler.getDateTime("MM/dd/yyyy")+"','"+dbHandler.getDateTime("HH:mm:ss")+"','"+dbHandler.getDateTime("HH:mm:ss")+"',2,'"+comment+"','"+lat+"','"+latOut+"','"+long1+"','"+longOut+"',tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,1,0 from tbVisit where tbVisit.VisitVisited=0 and tbVisit.VisitSequence >= "+numbermin+" and tbVisit.VisitSequence <= "+numbermax).close();

                                    // Marks the same rows in tbVisit with the values just copied,
                                    // so both tables agree.
                                    dbHandler.RowQuery("update tbVisit set  VisitDate = '"+dbHandler.getDateTime("MM/dd/yyyy")+"', VisitTimeIn = '"+dbHandler.getDateTime("HH:mm:ss")+"',VisitGPSLattIn = '"+lat+"',VisitGPSLongIn = '"+long1+"', VisitBarcodeReason = 0, visitStatus = 2, VisitTimeOut = '"+dbHandler.getDateTime("HH:mm:ss")+"', VisitGPSLattOut = '"+latOut+"', VisitGPSLongOut = '"+longOut+"',VisitStatusComment = '"+comment+"', VisitVisited = 1 where tbVisit.VisitVisited=0 and visitSequence >= "+numbermin+" and VisitSequence <= "+numbermax).close();

                                    // Looks up the driver's open route of this template and type
                                    // again to test whether it is now complete; the cursor is read
                                    // as returned, without a move call.
                                    Cursor itemcursor = dbHandler.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteTemplateId + " and RouteDriver = " + LoginActivity.Driver.DriverId + " and RouteEndingDate is null and RouteTypeName = '" + RouteTypeName + "'");
                                    int routeid = itemcursor.getInt(0);
                                    itemcursor.close();
                                    // Counts visits on that route still unvisited; the join with
                                    // tbVisitStatus means only visits with a known status are
                                    // counted.
                                    Cursor servicecursor = dbHandler.RowQuery("select count(*) from tbVisit inner join tbVisitStatus  on VisitStatusId = VisitStatus where (VisitVisited = 0) and VisitRoute = " + routeid);
                                    // When no unvisited visit remains, the route gets a
                                    // tbRouteWorking row with today's date as its ending date.
                                    if (servicecursor.getInt(0) == 0)
                                        dbHandler.RowQuery("insert into tbRouteWorking (RouteId,RouteEndingDate) values (" + routeid + ",'" + dbHandler.getDateTime("MM/dd/yyyy") + "')").close();

                                    servicecursor.close();
                                    visitposcomment_editText3.setText("");
                                    // Reloading rebuilds the table and recomputes minSequence and
                                    // maxSequence, which moves the default range to the next
                                    // unvisited stop.
                                    tableload();
                                }

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                builder.setMessage(msg).setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        Button close_viewroute_button = (Button) findViewById(R.id.close_viewroute_button);
        close_viewroute_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Setting the flag before finish stops a still-running tableload thread from
                // adding more rows; the caller receives RESULT_OK with an empty intent.
                closeflage=true;
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // On leaving the field, the value is clamped to the unvisited bounds; with minSequence 3
        // and maxSequence 9, typing 12 becomes 9 and typing 1 becomes 3. A non-numeric value is
        // left unchanged.
        fromnumber_editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus == false)
                {
                    int number;
                    try {
                        number = Integer.parseInt(String.valueOf(fromnumber_editText.getText()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (number < minSequence)
                        fromnumber_editText.setText("" + minSequence);
                    if (number > maxSequence)
                        fromnumber_editText.setText("" + maxSequence);
                }
            }
        });

        // Same clamping as the from field, applied to the to field.
        tonumber_editText1.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus == false)
                {
                    int number;
                    try {
                        number = Integer.parseInt(String.valueOf(tonumber_editText1.getText()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (number < minSequence)
                        tonumber_editText1.setText("" + minSequence);
                    if (number > maxSequence)
                        tonumber_editText1.setText("" + maxSequence);
                }
            }
        });

        // The four arrow buttons step a field by one, but only when the new value stays within the
        // bounds; with the from field at 3 and minSequence 3, pressing down does nothing. An empty
        // field is ignored.
        fromdown_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int temp;
                try {
                    temp=Integer.parseInt(String.valueOf(fromnumber_editText.getText())) - 1;
                } catch (NumberFormatException e) {
                    return;
                }
                if(temp>= minSequence)
                    fromnumber_editText.setText(""+temp);
            }
        });
        fromup_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int temp;
                try {
                    temp=Integer.parseInt(String.valueOf(fromnumber_editText.getText())) + 1;
                } catch (NumberFormatException e) {
                    return;
                }
                if(temp<=maxSequence)
                    fromnumber_editText.setText(""+temp);
            }
        });
        todown_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int temp;
                try {
                    temp=Integer.parseInt(String.valueOf(tonumber_editText1.getText())) - 1;
                } catch (NumberFormatException e) {
                    return;
                }
                if(temp>= minSequence)
                    tonumber_editText1.setText(""+temp);
            }
        });

        toup_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int temp;
                try {
                    temp=Integer.parseInt(String.valueOf(tonumber_editText1.getText())) + 1;
                } catch (NumberFormatException e) {
                    return;
                }
                if(temp<=maxSequence)
                    tonumber_editText1.setText(""+temp);
            }
        });
    }

    /**
     * The last row tapped, kept so its highlight can be reset when another row is tapped.
     */
    View privouscheckedrow;

    /**
     * Shows the starting date of the driver's open route for this template; this query does not
     * filter on route type, and if no open route is found the label keeps its layout text.
     */
    void getDate()
    {
        DbHandler dbHandler = new DbHandler(getApplicationContext());
        if (dbHandler.open())
        {
            Cursor itemcursor = dbHandler.RowQuery("select RouteStartingDate from tbRoute where RouteTemplate = "+RouteTemplateId+" and RouteDriver = "+LoginActivity.Driver.DriverId+" and RouteEndingDate is null ");
            if (itemcursor.getCount() > 0)
            {
                String date = itemcursor.getString(0);
                txtRouteDate.setText("Route Date: "+date);
            }
            itemcursor.close();
        }
    }

    /**
     * Rebuilds the outlet table for the driver's open route of this template and type, then sets
     * the sequence bounds and the range fields from the visits still unvisited.
     */
    void tableload()
    {
        //clear last table and its content
        View header2 = routetable.getChildAt(0);
        // The first child is treated as the header row: it is kept and re-added, so repeated loads
        // replace the old rows instead of stacking new rows after them.
        routetable.removeAllViews();
        routetable.addView(header2);

        DbHandler dbHandler = new DbHandler(getApplicationContext());
        if (dbHandler.open())
        {
            Cursor itemcursor = dbHandler.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = "+RouteTemplateId+" and RouteDriver = "+LoginActivity.Driver.DriverId+" and RouteEndingDate is null and RouteTypeName = '"+RouteTypeName+"'");
            // With no open route of this type, the branch below presses the close-screen button,
            // which ends the activity with RESULT_OK.
            if (itemcursor.getCount() > 0)
            {
                // The progress dialog stays up until the background thread posts its final UI
                // update.
                final ProgressDialog waitingdialog = ProgressDialog.show(this, "Loading Data", "Please wait...", true);

                int RouteId = itemcursor.getInt(0);
                itemcursor.close();
                Cursor cursor;
                // VisualFlag is tested first, so it wins when both flags are 1. The visual query
                // keeps outlets with POS material that has a visual entry, and the rental query
                // keeps outlets with a contract where ContractExist is 1. Both use distinct
                // because an outlet with several materials or contracts would otherwise appear
                // once per match. All three sort unvisited visits first, each group by sequence.
                if(VisualFlag==1)
                    cursor = dbHandler.RowQuery("select distinct outletName as Outlet, OutletAddress,  VisitSequence as Seq, VisitVisited as Visited,VisitTemplateDayofWeek,OutletId,OutletCode,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId  inner join tbVisitTemplate on VisitSequence = VisitTemplateSequence  inner join tbOutlet on OutletId = VisitOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where  VisitRoute = "+RouteId+" order by VisitVisited,VisitSequence");
                else if(RentalFlag==1)
                    cursor = dbHandler.RowQuery("select distinct outletName as Outlet, OutletAddress,  VisitSequence as Seq, VisitVisited as Visited,VisitTemplateDayofWeek,OutletId,OutletCode,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId inner join tbVisitTemplate on VisitSequence = VisitTemplateSequence  inner join tbOutlet on OutletId = VisitOutlet inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitRoute = "+RouteId+" order by VisitVisited,VisitSequence");
                else
                    cursor = dbHandler.RowQuery("Select outletName as Outlet, OutletAddress,  VisitSequence as Seq, VisitVisited as Visited,VisitTemplateDayofWeek,OutletId,OutletCode,ClassName from tbVisit inner join tbClass on ClassId=OutletClassId inner join tbVisitTemplate on VisitSequence = VisitTemplateSequence  inner join tbOutlet on OutletId = VisitOutlet where VisitRoute = "+RouteId+" order by VisitVisited,VisitSequence");

                // No rows for the route means its visits are not loaded yet, so the driver is
                // asked to sync and the dialog is dismissed.
                if(cursor.getCount()==0)
                {
                    waitingdialog.dismiss();
                    Toast.makeText(this, "You Need To Sync First", Toast.LENGTH_LONG).show();
                }
                else
                {

                    final Handler handler= new Handler();
                    // Rows are built on this thread, and each finished row is handed to the UI
                    // thread through the handler, so the table fills while the dialog is showing.
                    Thread mythread=new Thread(new Runnable()
                    {
                            @Override
                            public void run() {
                                while(true)
                                {

                                    try
                                    {
                                        // A short pause of 4 ms between rows.
                                        Thread.sleep(4);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    if (closeflage==true)
                                        break;
                                    // The cursor is read from its first row without an explicit
                                    // move; the moveToNext at the end of the loop advances it.
                                    final TableRow row = new TableRow(ViewRouteActivity.this);
                                    row.layout(0,0,0,0);
                                    // OutletId becomes the row's view id, which the click listener
                                    // below uses to look the outlet up again.
                                    final int itemid = cursor.getInt(5);//OutletId
                                    row.addView(CreateTextView(cursor.getString(0)));//Outlet
                                    row.addView(CreateTextView(cursor.getString(2)));//Sequence
                                    if(cursor.getInt(3)==0)//Visited
                                        row.addView(CreateTextView("False"));
                                    else
                                        row.addView(CreateTextView("True"));
                                    row.addView(CreateTextView(cursor.getString(4)));//TemplateDayofWeek
                                    row.addView(CreateTextView(cursor.getString(6)));//OutletCode

                                    String address=cursor.getString(1);
                                    String classname=cursor.getString(7);
                                    // Rows of class A, B or C get a fixed background colour each;
                                    // any other class keeps the default background.
                                    if(classname.equals("A"))
                                    {

                                        row.setBackgroundColor(0xFF90EE90);
                                    }
                                    else if(classname.equals("B"))
                                        row.setBackgroundColor(0xFFFFFFA1);
                                    else if(classname.equals("C"))
                                    {
                                        row.setBackgroundColor(0xFF4FC3F7);
                                    }
                                    // Addresses up to 15 characters are shown whole; longer ones
                                    // are cut to their first 11 characters plus four dots, so a
                                    // 20-character address shows as 15 characters. A null address
                                    // shows "No Address".
                                    if(address!=null)
                                    {
                                        if(address.length()<=15)
                                            row.addView(CreateTextView(cursor.getString(1)));//Address
                                        else
                                            row.addView(CreateTextView(cursor.getString(1).substring(0, 11) + "...."));
                                    }
                                    else
                                        row.addView(CreateTextView("No Address"));

                                    row.setId(itemid);
                                    row.setClickable(true);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            routetable.addView(row);
                                        }
                                    });


                                    // Tapping a row opens a dialog with the outlet's name and
                                    // address, read from tbOutlet by the row id, and highlights
                                    // the row; the previously tapped row is set to a transparent
                                    // background.
                                    row.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v)
                                        {



                                            int id = v.getId();
                                            Cursor itemcursor = dbHandler.RowQuery("select OutletName,OutletAddress from tbOutlet where OutletId=" + id);
                                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ViewRouteActivity.this);
                                            builder1.setTitle(itemcursor.getString(0));

                                            builder1.setMessage("Address is: " + itemcursor.getString(1));
                                            builder1.setPositiveButton(
                                                    "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                        }
                                                    });
                                            AlertDialog alert11 = builder1.create();
                                            alert11.show();
                                            itemcursor.close();

                                            if(privouscheckedrow != null)
                                                privouscheckedrow.setBackgroundColor(Color.TRANSPARENT);

                                            v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                                            privouscheckedrow = v;

                                        }
                                    });
                                    // The loop ends after the last row; the cursor is closed only
                                    // after the loop.
                                    if(cursor.moveToNext()==false)
                                        break;
                                }

                                cursor.close();
                                // MIN over no matching rows still returns one row holding NULL,
                                // which the isNull check turns into -1 so the controls are
                                // disabled below.
                                Cursor servicecursor = dbHandler.RowQuery("Select Min(VisitSequence) from tbvisit where visitVisited = 0 and VisitRoute = "+RouteId);
                                if(servicecursor.getCount() > 0)
                                {
                                    minSequence = servicecursor.isNull(0) ? -1 : servicecursor.getInt(0);
                                    servicecursor.close();
                                    // The highest unvisited sequence is read only when the minimum
                                    // query returned a row.
                                    servicecursor = dbHandler.RowQuery("Select Max(VisitSequence) from tbvisit where visitVisited = 0 and VisitRoute = "+RouteId);
                                    maxSequence = servicecursor.getInt(0);
                                }
                                servicecursor.close();
                                // minSequence of -1 means every visit is done, so the range
                                // fields, arrows, comment and close button are disabled on the UI
                                // thread before the dialog is dismissed.
                                if(minSequence==-1)
                                {
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            fromup_button.setEnabled(false);
                                            toup_button.setEnabled(false);
                                            fromdown_button.setEnabled(false);
                                            fromup_button.setEnabled(false);

                                            Button close_button = (Button) findViewById(R.id.closeoutlet_button);
                                            close_button.setEnabled(false);
                                            visitposcomment_editText3.setEnabled(false);
                                            ((TableLayout) findViewById(R.id.BodyTable)).setEnabled(false);
                                            ((EditText) findViewById(R.id.fromnumber_editText)).setEnabled(false);
                                            ((EditText) findViewById(R.id.tonumber_editText1)).setEnabled(false);
                                            waitingdialog.dismiss();
                                        }
                                    });
                                }
                                else
                                {
                                    // Both fields start at the lowest unvisited sequence, so the
                                    // default range is that one stop.
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            fromnumber_editText.setText(String.valueOf(minSequence));
                                            tonumber_editText1.setText(String.valueOf(minSequence));
                                            waitingdialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                    mythread.start();
                }
            }
            else
            {
                // Simulating the click reuses the close handler, which sets closeflage, returns
                // RESULT_OK and finishes.
                Button close_viewroute_button=(Button)findViewById(R.id.close_viewroute_button);
                close_viewroute_button.performClick();
            }
        }

    }

    /**
     * The trailing space keeps adjacent cells in a row from running together.
     */
    public TextView CreateTextView(String name)
    {
        TextView tv = new TextView(this);
        tv.setText(name + " ");
        return tv;
    }

    /**
     * The body is empty, so Back does nothing; the screen can only be left through the close
     * button, which sets closeflage and returns a result.
     */
    @Override
    public void onBackPressed() {

    }
}
