/*
 * Entry screen: on creation it starts the background service, copies the stored server address
 * into GlobalOptionsHandler, and deletes certain unfinished visits. The admin button, and the
 * login button with the admin box checked, check credentials against the server on a background
 * thread and open AdminActivity. The login button without the box checks the driver in the local
 * database, keeps it in the static Driver field and in shared preferences, and opens
 * DriverActivity. The close button, given admin credentials, clears the app's launcher preference
 * and goes to the home screen. onResume restores a saved driver and opens the driver screen at
 * most once per instance.
 */
package com.quatatra.jti.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

public class LoginActivity extends MainActivity
{
    /**
     * Static so that other screens, such as the camera and comment screens, can read the current
     * driver's id; it is null when nobody is logged in.
     */
    public static Driver Driver;
    CheckBox checkBox;

    /**
     * Once set it is never reset here, so only the first resume with a saved driver opens the
     * driver screen; later resumes, such as returning from that screen, do not open it again.
     */
    boolean driverLayoutStarted = false;

    @Override
    public void onBackPressed()
    {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Started on every creation of this screen.
        BackgroundService.start(this);

        DbHandler db = new DbHandler(getApplicationContext());

        if (db.open()) {

            Cursor address = db.RowQuery("select * from ServerAddress;");

            // The first column of the ServerAddress row becomes the public IP that
            // GlobalOptionsHandler shares.
            String ip = address.getString(0);

            GlobalOptionsHandler.PublicIP = ip;

            address.close();
        }
        if (db.open()) {
            db.deleteNullVisit();
            // After null visits are removed, visits with status 2 or 4, or with status 1 but never
            // visited, are deleted on each start; the count check keeps the loop from running on
            // an empty result.
            Cursor c = db.RowQuery("select VisitId from tbVisit where VisitStatus=2 or VisitStatus=4 or (VisitStatus=1 and VisitVisited=0)");
            if (c.getCount() > 0) {
                do {
                    db.deleteVisit(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        }

        final Button adminbutton = (Button) findViewById(R.id.admin_button);
        adminbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
                final String passwrod = ((TextView) findViewById(R.id.password_editText)).getText().toString();

                // Both fields need at least one character before any network call.
                if (username.length() >= 1 && passwrod.length() >= 1) {
                    // The handler is created on the UI thread, so the Runnables posted to it from
                    // the worker thread can start activities and show toasts.
                    final Handler uiHandler = new Handler();
                    final ConnectionHandler ch = new ConnectionHandler(LoginActivity.this, uiHandler);

                    new Thread() {
                        @Override
                        public void run() {
                            ApiHandler api = new ApiHandler(LoginActivity.this);

                            ch.showWaitingDialog();
                            // If the admin server does not answer, the error message is shown and
                            // no login is attempted.
                            if (ch.isAdminsServerRunning()) {
                                boolean result = api.AdminLogin(username, passwrod);
                                Log.w("LoginActivity", "Adminlogin " + result);

                                if (result) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent i = new Intent(LoginActivity.this, AdminActivity.class);
                                            startActivityForResult(i, 0);
                                        }
                                    });
                                } else {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(LoginActivity.this,"Wrong UserName Or Password",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                ch.showErrorMessage();
                            }
                            ch.closeWaitingDialog();

                        }
                    }.start();
                } else
                    Toast.makeText(getApplicationContext(), "Please fill both username and password fields", Toast.LENGTH_SHORT).show();
            }
        });
        Button loginbutton = (Button) findViewById(R.id.login_button);
        loginbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stored in the field so that onResume can uncheck the box when the user comes
                // back.
                checkBox = (CheckBox) findViewById(R.id.admin_checkBox);

                final String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
                final String passwrod = ((TextView) findViewById(R.id.password_editText)).getText().toString();

                if (username.length() >= 1 && passwrod.length() >= 1) {
                    // The admin path repeats the admin button's flow.
                    if (checkBox.isChecked() == true) {
                        final Handler uiHandler = new Handler();
                        final ConnectionHandler ch = new ConnectionHandler(LoginActivity.this, uiHandler);

                        new Thread() {
                            @Override
                            public void run() {
                                ApiHandler api = new ApiHandler(LoginActivity.this);

                                ch.showWaitingDialog();
                                if (ch.isAdminsServerRunning()) {
                                    boolean result = api.AdminLogin(username, passwrod);
                                    Log.w("LoginActivity", "Adminlogin " + result);

                                    if (result) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent i = new Intent(LoginActivity.this, AdminActivity.class);
                                                startActivityForResult(i, 0);
                                            }
                                        });
                                    }else{

                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(LoginActivity.this,"Wrong UserName Or Password",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else {
                                    ch.showErrorMessage();
                                }
                                ch.closeWaitingDialog();

                            }
                        }.start();
                    } else {

                        Context applicationCon = getApplicationContext();
                        DbHandler handler = new DbHandler(applicationCon);

                        if (handler.open()) {
                            // A null result means no local driver matches that username and
                            // password.
                            Driver d = handler.getDriver(username, passwrod);

                            if (d != null) {
                                // The static field is set before DriverActivity starts, so the
                                // driver screen can read it.
                                Driver = d;

                                // save driver in shared preference
                                GlobalHelper.saveLoginInfo(LoginActivity.this, d);

                                Intent i = new Intent(LoginActivity.this, DriverActivity.class);
                                startActivityForResult(i, 0);
                                String Welcome = "Welcome";
                                // The toast reads "Welcome <name>", or just "Welcome" when the
                                // name is empty.
                                if(d.DriverName.length()>0){
                                    Welcome += " "+d.DriverName;
                                }
                                Toast.makeText(getApplicationContext(), Welcome, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(applicationCon, "Wrong Username or Password", Toast.LENGTH_SHORT).show();
                            }

                            // Only this local path closes its DbHandler.
                            handler.close();
                        }
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Please fill both username and password fields", Toast.LENGTH_SHORT).show();

            }
        });

        Button closebutton = (Button) findViewById(R.id.close_button);
        closebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final CheckBox admin_checkBox = (CheckBox) findViewById(R.id.admin_checkBox);

                final String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
                final String passwrod = ((TextView) findViewById(R.id.password_editText)).getText().toString();

                if(username.length()>=1&&passwrod.length()>=1) {
                    // Without the admin box the app cannot be closed, even if the credentials are
                    // valid.
                    if (admin_checkBox.isChecked() == true) {
                        final Handler uiHandler = new Handler();
                        final ConnectionHandler ch = new ConnectionHandler(LoginActivity.this, uiHandler);

                        new Thread() {
                            @Override
                            public void run() {
                                ApiHandler api = new ApiHandler(LoginActivity.this);

                                ch.showWaitingDialog();
                                if (ch.isAdminsServerRunning()) {
                                    boolean result = api.AdminLogin(username, passwrod);
                                    Log.w("LoginActivity", "Adminlogin " + result);

                                    if (result) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Drop the launcher preference and hand control back to the home screen
                                                getPackageManager().clearPackagePreferredActivities(getPackageName());
                                                Intent i = new Intent();
                                                i.setAction(Intent.ACTION_MAIN);
                                                i.addCategory(Intent.CATEGORY_HOME);
                                                // finish() after the home intent removes the login
                                                // screen from the back stack.
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                finish();
                                            }
                                        });
                                    }
                                    else{
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(LoginActivity.this,"Wrong UserName Or Password",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else {
                                    ch.showErrorMessage();
                                }
                                ch.closeWaitingDialog();

                            }
                        }.start();
                    } else {
                        Toast.makeText(LoginActivity.this,"You need to be an administrator in order to close the app", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Please fill both username and password fields to close the app.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The admin box is cleared on each resume, so the next login defaults to the driver path.
        if (checkBox != null)
            checkBox.setChecked(false);
        restoreLoggedInDriver();
    }

    private void restoreLoggedInDriver() {
        // Overwrites the static Driver on every resume, with null when no id is saved or the
        // database fails to open.
        Driver = GlobalHelper.loadLoggedInDriver(getApplicationContext());

        if (Driver != null && !driverLayoutStarted) {

            driverLayoutStarted = true;
            Intent i = new Intent(getApplicationContext(), DriverActivity.class);
            startActivityForResult(i, 0);
            String driverName = Driver.DriverName;
            // The restored greeting is "Welcome <name>", or "Welcome!" when the name is empty.
            Toast.makeText(
                getApplicationContext(),
                "Welcome" +
                    (driverName.length() > 0 ? (" " + driverName) : "!"),
                Toast.LENGTH_SHORT
            ).show();
        }
    }
}
