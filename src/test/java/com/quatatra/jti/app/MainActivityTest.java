package com.quatatra.jti.app;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void enterInstallsTheDatabaseAndFoldersAndOpensLogin() throws Exception {
        // The handler is closed before the file is deleted, and delete must return true, so the
        // database file has to exist when the test begins.
        new com.quatatra.jti.app.Handler.DbHandler(app).close();
        assertTrue(app.getDatabasePath("Winston").delete());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The year is read from the calendar while the test runs, so the expected text follows the
        // clock.
        assertEquals("Copyrights " + Calendar.getInstance().get(Calendar.YEAR),
                ((android.widget.TextView) activity.findViewById(R.id.tv_copyright)).getText().toString());
        assertEquals("1.0", ((android.widget.TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // Polls until enter is enabled, so the click below only happens once startup work is done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.enter_button).isEnabled();
            }
        });

        click(activity, R.id.enter_button);

        assertTrue(app.getDatabasePath("Winston").exists());
        assertEquals(1, count("select count(*) from ServerAddress"));
        File root = Environment.getExternalStorageDirectory();
        for (String folder : new String[]{"JTI/Camera_images", "JTI/DataBases/Import", "JTI/DataBases/Export", "JTI/Logs"})
            assertTrue(folder, new File(root, folder).isDirectory());
        assertTrue(new File(root, "JTI/Cigarette_images/placeholder.png").isFile());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
