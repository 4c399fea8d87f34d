/*
 * Keeps app-wide options in static fields that start at built-in defaults and are overwritten from
 * rows of the local tbStaticOption table. UpdateGlobalOptions asks ApiHandler to fetch and store
 * the options, swallows any exception, and always reloads the fields from the table afterwards.
 */
package com.quatatra.jti.app.Handler;

import android.content.Context;
import android.database.Cursor;

public class GlobalOptionsHandler {

    public static int CigarettesCompany = 163;
    public static boolean OutOfStockCorrectionIsRequired = true;
    public static boolean AvailabilityIsCheckedByDefault = true;
    public static boolean FlagEditOutlet = false;
    public static int NumericTextMaximum = 999;
    public static int CigarettesQtyLimit = 5;
    public static int AvailibilityCode = -1;
    public static String AvailibilityName = "'AV'";
    public static String PublicIP = "http://203.0.113.10:802";


    public static void UpdateGlobalOptions(Context context) {
        ApiHandler apiHandler = new ApiHandler(context);
        try {
            apiHandler.GetAndStoreStaticOption();
        } catch (Exception e) {

        }
        GetGlobalOptions(context);
    }

    public static void GetGlobalOptions(Context context) {

        DbHandler dbHandler = new DbHandler(context);
        // If the database cannot be opened, every field keeps its current value.
        if (dbHandler.open()) {

            Cursor res = dbHandler.RowQuery("select * from tbStaticOption;");
            if (res.getCount() > 0) {
                // The loop reads before advancing, so the cursor must already be on its first row
                // when RowQuery returns it.
                do {
                	boolean val = true;
                    // Column 1 holds the option name and column 2 its value; names that match none
                    // of the branches are ignored.
                    String str = res.getString(1);
                    if (str.equals("CigarettesCompany")) {
                        CigarettesCompany = res.getInt(2);
                    } else if (str.equals("OutOfStockCorrectionIsRequired")) {
                        // A flag is true only for the value 1; 0 or any other number gives false.
                        val = res.getInt(2) == 1;
                        OutOfStockCorrectionIsRequired = val;
                    } else if (str.equals("AvailabilityIsCheckedByDefault")) {
                        val = res.getInt(2) == 1;
                        AvailabilityIsCheckedByDefault = val;
                    } else if (str.equals("FlagEditOutlet")) {
                        val = res.getInt(2) == 1;
                        FlagEditOutlet = val;
                    } else if (str.equals("NumericTextMaximum")) {
                        NumericTextMaximum = res.getInt(2);
                    } else if (str.equals("CigarettesQtyLimit")) {
                        CigarettesQtyLimit = res.getInt(2);
                    } else if (str.equals("AvailibilityCode")) {
                        AvailibilityCode = res.getInt(2);
                    } else if (str.equals("AvailibilityName")) {
                        // Wrapped in single quotes like the default, so a stored AV becomes 'AV'.
                        AvailibilityName = "'" + res.getString(2) + "'";
                    }

                } while (res.moveToNext());
            }
            res.close();
        }
    }
}
