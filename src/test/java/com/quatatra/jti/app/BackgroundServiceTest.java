/*
 * Tests BackgroundService's upload and notification loop against the back-office server. The test
 * queues rows in local tables, runs onHandleIntent on its own thread, and polls with waitFor until
 * the queued stock row is gone and one notification is showing. It then checks which rows left,
 * what the server received, and the screens the notification opens. A second pass is driven by
 * adding a server message while the same thread keeps running, and stopWorker ends that thread
 * after the test.
 */
package com.quatatra.jti.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest extends AppTestSupport {
    /**
     * Holds the thread running onHandleIntent so stopWorker can end it.
     */
    private Thread worker;

    @After
    @SuppressWarnings("deprecation")
    public void stopWorker() {
        // onHandleIntent never returns; the pass it is in is ended here.
        if (worker != null)
            worker.stop();
    }

    @Test
    public void uploadsQueuedRowsAndTurnsServerMessagesIntoNotifications() throws Exception {
        loginDriver(1);
        // With the server's notification table empty, the notification shown on the first pass is
        // the New Recommendations one checked below.
        server.table("notifications").clear();
        DbHandler db = new DbHandler(app);
        db.open();
        db.InsertQuery("tbComment", new String[]{"CommentId", "CommentDriver", "CommentDate", "CommentDescription"},
                new String[]{"D1D20261217", "1", "2026-12-17 10:00:00", "Road closed"});
        // The stand-in refuses a row without its key; that row stays queued.
        db.InsertQuery("tbComment", new String[]{"CommentId", "CommentDescription"}, new String[]{"", "No id"});
        db.InsertQuery("tbVisit", new String[]{"VisitId", "VisitStatus", "VisitVisited"}, new String[]{"V1D20261217", "1", "1"});
        // The visit is queued in both tbVisit and tbVisitPush; this insert goes through RowQuery,
        // and the returned cursor is closed.
        db.RowQuery("insert into tbVisitPush (VisitId, VisitOutlet, VisitDriver, VisitRoute, VisitSequence, VisitVisited, VsitBarcodeReason)"
                + " values ('V1D20261217', 1, 1, 11, 1, 1, 0)").close();
        db.InsertQuery("tbStockQuantity", new String[]{"StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount", "StockQuantityComment"},
                new String[]{"C1VV1D20261217", "V1D20261217", "1", "4", ""});

        // create() only builds the service, and onHandleIntent is then called directly with a null
        // intent on a separate thread.
        final BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        worker = new Thread() {
            public void run() {
                service.onHandleIntent(null);
            }
        };
        worker.start();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the stock row has left the local table and exactly one notification
                // is showing.
                return count("select count(*) from tbStockQuantity") == 0 && shadowOf(manager).size() == 1;
            }
        });
        assertEquals(1, count("select count(*) from tbComment where CommentDescription = 'No id'"));
        // Only the comment the server accepted was removed.
        assertEquals(1, count("select count(*) from tbComment"));
        assertEquals(0, count("select count(*) from tbVisitPush"));
        assertEquals("Road closed", server.table("PostComment").get(0).get("CommentDescription"));
        // The local VisitVisited value 1 reaches the server as true.
        assertEquals("true", server.table("postOutletVisit").get(0).get("VisitVisited"));
        assertEquals("4", server.table("PostStockQuantity").get(0).get("StockQuantityAmount"));
        assertEquals(2, count("select count(*) from tbConfirmation"));
        Notification shown = shadowOf(manager).getNotification(1263);
        assertEquals("New Recommendations", shadowOf(shown).getContentTitle());
        // While a driver is logged in, the notification's pending intent opens these three screens
        // in this order.
        assertEquals(Arrays.asList(LoginActivity.class.getName(), DriverActivity.class.getName(), ListOfConfirmationActivity.class.getName()),
                screens(shown));

        // On a later pass a message from the office replaces it; with no driver logged in a tap
        // opens the login screen.
        LoginActivity.Driver = null;
        Map<String, Object> message = new java.util.LinkedHashMap<>();
        message.put("id", 3);
        message.put("tmr_id", 1);
        message.put("notification_title", "Route change");
        message.put("notification_body", "Visit City Market first");
        // The message is added while the worker keeps running, so a later pass of the same loop
        // picks it up.
        server.table("notifications").add(message);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The new message comes under the same id, 1263, so it replaces the earlier
                // notification rather than adding one.
                return "Route change".equals(String.valueOf(shadowOf(shadowOf(manager).getNotification(1263)).getContentTitle()));
            }
        });
        assertEquals("Visit City Market first", shadowOf(shadowOf(manager).getNotification(1263)).getContentText());
        assertEquals(Arrays.asList(LoginActivity.class.getName()), screens(shadowOf(manager).getNotification(1263)));
    }

    /**
     * Lists the activity class of each intent saved in the notification's pending intent, in
     * order.
     */
    private static List<String> screens(Notification notification) {
        List<String> screens = new ArrayList<>();
        for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents())
            screens.add(intent.getComponent().getClassName());
        return screens;
    }
}
