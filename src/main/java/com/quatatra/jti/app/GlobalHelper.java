/*
 * Keeps the logged-in driver's id in private shared preferences so that a login survives a
 * restart, with -1 meaning nobody is logged in. loadLoggedInDriver turns a stored id back into a
 * Driver through the database.
 */
package com.quatatra.jti.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.DbHandler;

public class GlobalHelper {
    private static final String SHARED_PREF_KEY = "com.quatatra.jti.Horeca";
    private static final String LOGIN_DRIVER_ID_KEY = "__login_driver_id";

    public static void saveLoginInfo(Context context, Driver driver) {
        SharedPreferences sharedPreferences =  context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null driver stores -1, the same value that deleteLoginInfo writes.
        editor.putInt(LOGIN_DRIVER_ID_KEY, (driver != null) ? driver.DriverId : -1);
        // apply() writes the change in the background, without waiting for the disk.
        editor.apply();
    }

    public static Driver loadLoggedInDriver(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        int driverId = sharedPreferences.getInt(LOGIN_DRIVER_ID_KEY, -1);

        // A missing key defaults to -1 and skips the database; the method also returns null when
        // the database fails to open.
        if (driverId > -1) {
            DbHandler dbHandler = new DbHandler(context);

            if (dbHandler.open())
                return dbHandler.getDriverById(driverId);
        }

        return null;
    }

    public static void deleteLoginInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LOGIN_DRIVER_ID_KEY, -1);
        editor.apply();
    }
}
