/*
 * Tests the login screen: open builds the activity and fills username, password and the admin box.
 * Driver logins are checked against the local database and answer at once, while admin logins are
 * answered by the server, so those checks poll with waitForStarted or waitForToast. The
 * saved-session redirect, the startup handling of ServerAddress and unfinished visits, and the
 * admin-only close button are covered too.
 */
package com.quatatra.jti.app;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    private LoginActivity open(String username, String password, boolean admin) {
        // setup() runs create, start and resume, so startup work such as the saved-session
        // redirect has already happened before the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.username_editText)).setText(username);
        ((TextView) activity.findViewById(R.id.password_editText)).setText(password);
        ((CheckBox) activity.findViewById(R.id.admin_checkBox)).setChecked(admin);
        return activity;
    }

    private void waitForStarted(final LoginActivity activity, final Class<?> screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued; an intent without a component is compared as
                // null, which never matches, so polling continues.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && screen.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName());
            }
        });
    }

    @Test
    public void driverLogsInAgainstTheLocalDatabase() throws Exception {
        storeDriver(1);
        // A correct login greets the driver by name, starts DriverActivity and saves driver 1; a
        // wrong password and an empty username each give their own toast.
        LoginActivity activity = open("sami", "1111", false);
        click(activity, R.id.login_button);
        assertEquals("Welcome Sami Haddad", ShadowToast.getTextOfLatestToast());
        assertEquals(DriverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, GlobalHelper.loadLoggedInDriver(app).DriverId);

        activity = open("sami", "wrong", false);
        click(activity, R.id.login_button);
        assertEquals("Wrong Username or Password", ShadowToast.getTextOfLatestToast());
        activity = open("", "1111", false);
        click(activity, R.id.login_button);
        assertEquals("Please fill both username and password fields", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSessionGoesStraightToTheDriverHome() {
        loginDriver(1);
        // With a saved login, building the activity alone starts DriverActivity and shows the
        // greeting.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DriverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Welcome Sami Haddad", ShadowToast.getTextOfLatestToast());
        GlobalHelper.deleteLoginInfo(app);
        assertNull(GlobalHelper.loadLoggedInDriver(app));
    }

    @Test
    public void startUpReadsTheServerAddressAndRemovesUnfinishedVisits() {
        DbHandler db = new DbHandler(app);
        db.open();
        // The ServerAddress Ip is changed before LoginActivity starts, and startup must copy it
        // into GlobalOptionsHandler.PublicIP.
        db.update("ServerAddress", new String[]{"Ip"}, new String[]{"http://127.0.0.1:19999"}, "Port", "");
        // Each row is id, VisitStatus and VisitVisited, and each visit gets one tbSales row; the
        // sales of V1, V2 and V3 and the row whose SalesVisit is the text null must go, leaving
        // the two rows of V4 and V5.
        String[][] visits = {{"V1", "2", "1"}, {"V2", "4", "1"}, {"V3", "1", "0"}, {"V4", "1", "1"}, {"V5", "3", "1"}};
        for (String[] v : visits) {
            db.InsertQuery("tbVisit", new String[]{"VisitId", "VisitStatus", "VisitVisited"}, v);
            db.InsertQuery("tbSales", new String[]{"SalesId", "SalesVisit"}, new String[]{"S" + v[0], v[0]});
        }
        db.InsertQuery("tbSales", new String[]{"SalesId", "SalesVisit"}, new String[]{"Snull", "null"});

        Robolectric.buildActivity(LoginActivity.class).setup();

        assertEquals("http://127.0.0.1:19999", GlobalOptionsHandler.PublicIP);
        // The visits stay on the route; what was recorded for the unfinished ones is dropped.
        assertEquals(5, count("select count(*) from tbVisit"));
        assertEquals(2, count("select count(*) from tbSales"));
        assertEquals(2, count("select count(*) from tbSales where SalesVisit in ('V4','V5')"));
    }

    @Test
    public void adminLoginIsCheckedByTheServer() throws Exception {
        // The admin button alone, and the login button with the admin box ticked, both lead to
        // AdminActivity.
        LoginActivity activity = open("admin", "admin123", false);
        click(activity, R.id.admin_button);
        waitForStarted(activity, AdminActivity.class);

        activity = open("admin", "admin123", true);
        click(activity, R.id.login_button);
        waitForStarted(activity, AdminActivity.class);

        activity = open("admin", "nope", false);
        click(activity, R.id.admin_button);
        waitForToast("Wrong UserName Or Password");

        // A password with reserved characters reaches the server whole.
        activity = open("clerk", "p&ss 1", false);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        click(activity, R.id.admin_button);
        waitForStarted(activity, AdminActivity.class);

        // With the server stopped the admin check reports no connection instead of a wrong
        // password.
        server.stop();
        activity = open("admin", "admin123", false);
        click(activity, R.id.admin_button);
        waitForToast("There's No Connection With The Server");
    }

    @Test
    public void onlyAServerCheckedAdminClosesTheApp() throws Exception {
        LoginActivity activity = open("admin", "admin123", false);
        // Without the admin box the close button refuses locally; with it a wrong password fails
        // on the server and the screen stays open, and only a good admin login finishes it and
        // starts the home screen.
        click(activity, R.id.close_button);
        assertEquals("You need to be an administrator in order to close the app", ShadowToast.getTextOfLatestToast());

        activity = open("admin", "nope", true);
        click(activity, R.id.close_button);
        waitForToast("Wrong UserName Or Password");
        assertTrue(!activity.isFinishing());

        final LoginActivity closing = open("admin", "admin123", true);
        click(closing, R.id.close_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        Intent home = shadowOf(closing).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
