/*
 * Robolectric tests of AdminActivity against the back-office server from AppTestSupport. They
 * cover changing the stored server address, storing a driver chosen from the server's list, and
 * exporting and importing the database file. Each test opens the screen through openWithDrivers,
 * acts by clicking buttons, and checks toasts, table counts and started activities.
 */
package com.quatatra.jti.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest extends AppTestSupport {

    /**
     * Opens the screen and runs the main looper until the driver spinner has an adapter, so later
     * steps see a filled list.
     */
    private AdminActivity openWithDrivers() throws Exception {
        final AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) activity.findViewById(R.id.spinner)).getAdapter() != null;
            }
        });
        return activity;
    }

    @Test
    public void changesTheServerAddress() throws Exception {
        AdminActivity activity = openWithDrivers();
        // The installed database holds an address on PORT, which the field shows on open.
        assertEquals("http://127.0.0.1:18080", ((EditText) activity.findViewById(R.id.adminip_edittext)).getText().toString());
        ((EditText) activity.findViewById(R.id.adminip_edittext)).setText("http://localhost:18080");
        click(activity, R.id.admindbchangeip_button);
        // Still one row after the change, so the click replaces the stored address instead of
        // adding one.
        assertEquals(1, count("select count(*) from ServerAddress"));
        assertEquals(1, count("select count(*) from ServerAddress where Ip = 'http://localhost:18080'"));
        // The API base is the new address with /api/Main/ appended.
        assertEquals("http://localhost:18080/api/Main/", ApiHandler.publicIp);
        assertEquals("Server Address has been changed successfully", ShadowToast.getTextOfLatestToast());

        // With no address stored the screen opens with an empty field.
        DbHandler.db.delete("ServerAddress", null, null);
        activity = openWithDrivers();
        assertEquals("", ((EditText) activity.findViewById(R.id.adminip_edittext)).getText().toString());
    }

    @Test
    public void storesTheChosenDriverAndReturnsToLogin() throws Exception {
        AdminActivity activity = openWithDrivers();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        // Four drivers come from the server data; index 2 is Karim Nassar, whose username is
        // karim, password 3333 and zone 2.
        assertEquals(4, spinner.getAdapter().getCount());
        spinner.setSelection(2);
        click(activity, R.id.button);
        assertEquals("Karim Nassar is added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("select count(*) from tbDriver"));
        DbHandler db = new DbHandler(app);
        db.open();
        assertEquals(2, db.getDriver("karim", "3333").DriverZone);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // With no driver on the server there is none to choose, and the stored one stays.
        server.table("drivers").clear();
        activity = openWithDrivers();
        click(activity, R.id.button);
        assertEquals(1, count("select count(*) from tbDriver"));
        // With nothing to choose, the button starts no screen and adds no row.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exportsAndImportsTheDatabase() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Only the import folder exists at first, so the first export has no target folder.
        new File(root, "JTI/DataBases/Import").mkdirs();
        AdminActivity activity = openWithDrivers();

        // Without the export folder nothing is copied, and no location is given.
        click(activity, R.id.admindbexport_button);
        // The toast then ends right after the label, with no path.
        assertEquals("DB Backup Location:\n", ShadowToast.getTextOfLatestToast());
        new File(root, "JTI/DataBases/Export").mkdirs();

        click(activity, R.id.admindbimport_button);
        assertEquals("DB to import doesn't exist in JTI/DataBases/Import/Winston.db", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.admindbexport_button);
        String location = ShadowToast.getTextOfLatestToast().replace("DB Backup Location:\n", "");
        // The exported file sits in the export folder and is named by fourteen digits.
        assertTrue(location, location.matches("JTI/DataBases/Export/\\d{14}\\.db"));
        File export = new File(root, location);
        assertTrue(export.isFile());

        // An exported database with one more driver comes back through the import folder.
        storeDriver(1);
        File imported = new File(root, "JTI/DataBases/Import/Winston.db");
        Files.copy(export.toPath(), imported.toPath());
        assertEquals(1, count("select count(*) from tbDriver"));
        click(activity, R.id.admindbimport_button);
        assertEquals("DB Import Success", ShadowToast.getTextOfLatestToast());
        assertFalse(imported.exists());
        // The import replaced the live database with the exported file, which empties tbDriver,
        // and took the file out of the import folder.
        assertEquals(0, count("select count(*) from tbDriver"));
    }
}
