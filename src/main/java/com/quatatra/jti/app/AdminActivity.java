/*
 * Admin screen where an operator sets the server address, backs up or restores the local database,
 * and picks one driver to store on the device. onCreate fills the address field from the
 * ServerAddress table and starts LoadDrivers. LoadDrivers fetches the drivers on a worker thread
 * and posts a spinner adapter back through a Handler, so spinner positions follow the order of the
 * Drivers list. Saving an address replaces the ServerAddress rows with one, updates the shared API
 * base and reloads the drivers. The sync button copies the chosen driver into tbDriver and then
 * opens the login screen.
 */
package com.quatatra.jti.app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.Handler.JsonHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdminActivity extends MainActivity {
    Spinner spinner;
    Button sync_button;
    /**
     * Replaced wholesale by LoadDrivers on its worker thread; the spinner's item at position i is
     * the name of Drivers.get(i), which is how the sync button maps a selection back to a Driver.
     */
    List<Driver> Drivers=new ArrayList<>();
    JsonHandler jh=new JsonHandler();
    boolean syncflag=false;
    DbHandler db;

    /**
     * Left empty so the hardware back key does nothing; the screen is left through the back
     * button, which reports RESULT_OK, or through the sync button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        spinner = (Spinner) findViewById(R.id.spinner);

        EditText ip= (EditText) findViewById(R.id.adminip_edittext);
        DbHandler db = new DbHandler(getApplicationContext());

        // Column 0 holds the Ip and column 1 the Port, the same order the change-address handler
        // inserts them in.
        if(db.open() && db.isTableNotEmpty("ServerAddress"))
        {
            Cursor cursor=db.RowQuery("select * from ServerAddress;");
            String Ip=cursor.getString(0);
            String Port=cursor.getString(1);
            ip.setText(Ip);
            cursor.close();
        }

        // Returns at once; the spinner stays without an adapter until the worker thread posts one.
        LoadDrivers();

        Button back_button = (Button) findViewById(R.id.adminback_button2);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives RESULT_OK with an Intent that carries no extras.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        Button changeip_button = (Button) findViewById(R.id.admindbchangeip_button);
        changeip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DbHandler db = new DbHandler(v.getContext());
                if(db.open()) {
                    String ip=String.valueOf(((EditText) findViewById(R.id.adminip_edittext)).getText());
                    String[] columnNames={"Ip","Port"};
                    String[] columnValues={ip,""};
                    // Deleting every row before the insert keeps ServerAddress to the single row
                    // onCreate reads back; the port is always stored as an empty string.
                    db.DeleteQuery("ServerAddress",null);
                    if (db.InsertQuery("ServerAddress",columnNames,columnValues)==1)
                    {
                        // Only a reported insert count of 1 updates the globals, so on a failed
                        // insert the old address stays in use for this run. For an entered host H,
                        // the API base becomes H/api/Main/.
                        GlobalOptionsHandler.PublicIP = ip;
                        ApiHandler.publicIp = GlobalOptionsHandler.PublicIP + "/api/Main/";
                        Toast.makeText(AdminActivity.this, "Server Address has been changed successfully", Toast.LENGTH_LONG).show();
                        // Reloads the spinner from the server just saved.
                        LoadDrivers();
                    }
                }
            }
        });

        Button dbexport_button = (Button) findViewById(R.id.admindbexport_button);
        dbexport_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DbHandler db = new DbHandler(v.getContext());
                // Shows whatever location string ExportDb returns.
                Toast.makeText(AdminActivity.this, "DB Backup Location:\n" + db.ExportDb(), Toast.LENGTH_LONG).show();
            }
        });

        Button dbimport_button = (Button) findViewById(R.id.admindbimport_button);
        dbimport_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DbHandler db = new DbHandler(v.getContext());
                try {
                    // The import file is looked for under external storage at
                    // JTI/DataBases/Import/ with the DB_NAME plus .db.
                    String path = "JTI/DataBases/Import/"+DbHandler.DB_NAME+".db";
                    File dbfile=new File(Environment.getExternalStorageDirectory(), path);
                    if (dbfile.exists())
                    {
                        db.ImportDb(path);
                        // The file is deleted only after ImportDb returns without throwing. A
                        // failed import leaves it in place for another try, while a successful one
                        // makes a second press report it missing.
                        dbfile.delete();
                        Toast.makeText(AdminActivity.this, "DB Import Success", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(AdminActivity.this, "DB to import doesn't exist in "+path, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AdminActivity.this, "DB Import Failed Error Message:\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        sync_button = (Button) findViewById(R.id.button);
        sync_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoadDrivers clears the adapter before fetching, so a null adapter means the list
                // is still loading or failed to load; an empty one has no driver to choose.
                if (spinner.getAdapter()==null || spinner.getAdapter().getCount()==0)
                    return;
                // When the database cannot be opened nothing is stored, but the login screen below
                // is still started.
                DbHandler db=new DbHandler(getApplicationContext());
                if(db.open()) {
                    // Emptying tbDriver first leaves only the driver chosen here in the table.
                    db.DeleteQuery("tbDriver", null);
                    // Valid because the adapter was built from this same Drivers list, and the
                    // guard above returns while LoadDrivers has the adapter cleared.
                    Driver driver=Drivers.get(spinner.getSelectedItemPosition());
                    ContentValues cv=new ContentValues();
                    cv.put("DriverId",driver.DriverId);
                    cv.put("DriverName",driver.DriverName);
                    cv.put("DriverFatherName",driver.DriverFatherName);
                    cv.put("DriverMotherName",driver.DriverMotherName);
                    cv.put("DriverUsername",driver.DriverUsername);
                    cv.put("DriverPassword",driver.DriverPassword);
                    cv.put("DriverZone",driver.DriverZone);
                    cv.put("DriverCar",driver.DriverCar);
                    cv.put("DriverLicenseNumber",driver.DriverLicenseNumber);
                    cv.put("DriverPhone",driver.DriverPhone);
                    cv.put("DriverCellPhone",driver.DriverCellPhone);
                    cv.put("DriverAddress",driver.DriverAddress);
                    cv.put("DriverBlood",driver.DriverBlood);
                    cv.put("DriverBirthDate",driver.DriverBirthDate);
                    cv.put("DriverIsActive",driver.DriverIsActive);
                    cv.put("DriverEndDate",driver.DriverEndDate);
                    cv.put("DriverGender",driver.DriverGender);
                    cv.put("DriverEducation",driver.DriverEducation);
                    cv.put("DriverShirtSize",driver.DriverShirtSize);
                    cv.put("DriverPantSize",driver.DriverPantSize);
                    cv.put("DriverOvercoatsize",driver.DriverOvercoatsize);
                    cv.put("DriverShoeSize",driver.DriverShoeSize);

                    // Both writes run after tbDriver was emptied; the ContentValues keys mirror
                    // the Driver fields one for one.
                    db.InsertDriver(Drivers.get(spinner.getSelectedItemPosition()));
                    db.InsertQuery("tbDriver",cv);



                    Toast.makeText(AdminActivity.this, driver.DriverName+" is added successfully", Toast.LENGTH_LONG).show();


                }
                Intent intent = new Intent(AdminActivity.this, LoginActivity.class);
                // CLEAR_TOP and NEW_TASK start the login screen as the next step; this runs
                // whether or not the driver was stored.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            }
        });

    }


    /**
     * Runs on the UI thread and returns at once. It clears the adapter so the sync button refuses
     * to act, then a worker thread checks the connection, calls GetDrivers and builds the name
     * list. The worker posts the new adapter through a Handler bound to the calling thread. With
     * no connection or any exception, the adapter stays null.
     */
    private void LoadDrivers(){
        spinner.setAdapter(null);
        // Created on the calling UI thread, so the Runnable posted to it can touch the spinner.
        Handler h = new Handler();
        final ConnectionHandler ch = new ConnectionHandler(this, h);
        new Thread() {

            @Override
            public void run() {
                try {

                    if (ch.checkConnectionAndHandleDialog()) {
                        ApiHandler api = new ApiHandler();

                        // Assigned from the worker thread; the UI thread reads it only after the
                        // posted adapter makes the spinner non-empty.
                        Drivers = api.GetDrivers();
                        List<String> myList = new ArrayList<String>();
                        for(int i=0;i<Drivers.size();i++){
                            myList.add(Drivers.get(i).DriverName);
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(AdminActivity.this, android.R.layout.simple_spinner_item, myList);
                                myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(myAdapter);
                            }
                        });
                    }
                } catch (Exception ex) {
                }
                // Outside the try, so the waiting dialog is closed after success, after no
                // connection and after a swallowed exception alike.
                ch.closeWaitingDialog();
            }
        }.start();


    }

}
