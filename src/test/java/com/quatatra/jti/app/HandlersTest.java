/*
 * Robolectric tests of the handler classes: GlobalOptionsHandler loading tbStaticOption rows into
 * static fields, DbHandler storing a driver fetched by ApiHandler and finding it by credentials,
 * ApiHandler's result with the server stopped, and GlobalHelper's saved login. The option fields
 * are static and outlive a test in the same process, so the options test reloads them before it
 * returns.
 */
package com.quatatra.jti.app;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest extends AppTestSupport {

    @Test
    public void globalOptionsComeFromTbStaticOptionAndAbsentOnesKeepTheirValue() {
        // An option with no row in tbStaticOption; its hand-set value of 999 must survive the
        // load.
        GlobalOptionsHandler.NumericTextMaximum = 999;
        DbHandler db = new DbHandler(app);
        db.open();
        // Values are stored as text and turned into the field's type: "1" makes FlagEditOutlet
        // true, "2" leaves AvailabilityIsCheckedByDefault false, "9" becomes the int 9 and the
        // text option comes back wrapped in single quotes.
        String[][] options = {{"CigarettesCompany", "200"}, {"FlagEditOutlet", "1"}, {"AvailabilityIsCheckedByDefault", "2"},
                {"CigarettesQtyLimit", "9"}, {"AvailibilityName", "OK"}};
        for (String[] option : options)
            db.InsertQuery("tbStaticOption", new String[]{"OptionName", "OptionValue"}, option);
        GlobalOptionsHandler.GetGlobalOptions(app);
        assertEquals(200, GlobalOptionsHandler.CigarettesCompany);
        assertTrue(GlobalOptionsHandler.FlagEditOutlet);
        assertEquals(false, GlobalOptionsHandler.AvailabilityIsCheckedByDefault);
        assertEquals(9, GlobalOptionsHandler.CigarettesQtyLimit);
        assertEquals("'OK'", GlobalOptionsHandler.AvailibilityName);
        assertEquals(999, GlobalOptionsHandler.NumericTextMaximum);

        // Back to the server's options for the tests that follow in this process.
        DbHandler.db.delete("tbStaticOption", null, null);
        // With tbStaticOption emptied first, UpdateGlobalOptions must fill the options again,
        // moving CigarettesCompany off the 200 set above.
        GlobalOptionsHandler.UpdateGlobalOptions(app);
        assertEquals(163, GlobalOptionsHandler.CigarettesCompany);
    }

    @Test
    public void insertDriverStoresAnActiveDriverThatLogsIn() {
        DbHandler db = new DbHandler(app);
        db.open();
        // The first driver from the server is stored and must then be found by its username and
        // password with DriverIsActive true.
        db.InsertDriver(new ApiHandler(app).GetDrivers().get(0));
        assertTrue(db.getDriver("sami", "1111").DriverIsActive);
    }

    @Test
    public void driversAreEmptyWhenTheServerIsDown() {
        // With the server stopped, GetDrivers returns an empty list instead of throwing.
        server.stop();
        assertTrue(new ApiHandler(app).GetDrivers().isEmpty());
    }

    @Test
    public void aNullOrUnknownDriverMeansLoggedOut() {
        Driver driver = storeDriver(1);
        GlobalHelper.saveLoginInfo(app, driver);
        assertEquals(1, GlobalHelper.loadLoggedInDriver(app).DriverId);
        // Saving null clears the session; a driver whose id 77 is not stored also loads as null,
        // so a saved id alone is not enough to count as logged in.
        GlobalHelper.saveLoginInfo(app, null);
        assertNull(GlobalHelper.loadLoggedInDriver(app));
        driver.DriverId = 77;
        GlobalHelper.saveLoginInfo(app, driver);
        assertNull(GlobalHelper.loadLoggedInDriver(app));
    }
}
