/*
 * Service that runs an endless loop on its IntentService worker thread, keeping the device and
 * server in step. Each pass with internet access waits 10 seconds and then polls the server for
 * new confirmations and a message. It shows a notification for each hit, then uploads pending rows
 * from the local tables, deleting each row or batch the server accepts. Passes without a
 * connection just wait 10 seconds. The worker thread shares the DbHandler and ApiHandler across
 * all passes, and when the service is destroyed or its task removed it sends a broadcast with the
 * action YouWillNeverKillMe.
 */
package com.quatatra.jti.app;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;
import android.util.Log;

import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.tbTMRNotification;

public class BackgroundService extends IntentService {

    /**
     * Serves as both the log tag and the worker thread name passed to IntentService.
     */
    public static final String TAG = BackgroundService.class.getSimpleName();

    public BackgroundService() {
        super(TAG);
    }


    /**
     * Because onHandleIntent never returns, IntentService keeps any later start intent queued
     * behind the running loop instead of starting a second loop.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, BackgroundService.class));
    }



    /**
     * Besides logging, it sends a broadcast with the action YouWillNeverKillMe.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sends the same broadcast as onDestroy when the app's task is swiped away.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved");
        Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(broadcastIntent);
    }






    /**
     * The loop has no exit. An online pass waits 10 seconds before its work, so passes are spaced
     * by 10 seconds plus the time the uploads take.
     */
    @Override
    protected void onHandleIntent(Intent arg0) {
        final DbHandler db = new DbHandler(getApplicationContext());
        Log.i(TAG, "onHandleIntent: started");
        ApiHandler apiHandler;
        apiHandler = new ApiHandler(this);

        ConnectionHandler ch = new ConnectionHandler(this);

        while(true) {
            Log.i(TAG, "onHandleIntent: iteration");
            if(ch.hasActiveInternetConnection()) {
                // Set here so the isConnectionFlagTrueThenReCheck calls that guard the uploads
                // below start from a known connected state.
                ch.connectionFlag = true;

                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // When open fails, the whole pass is skipped and the loop goes round again.
                    if (db.open()) {

                        // A true result triggers the recommendations notification, built with the
                        // default sound and the highest priority so it shows prominently.
                        if (apiHandler.GetAndStoreConfirmation(db.getDriverId())) {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "Default")
                                    .setSmallIcon(R.drawable.jti_logo)
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setContentTitle("New Recommendations")
                                    .setContentText("You have new recommendations to confirm");

                            Intent notify = new Intent(this, ListOfConfirmationActivity.class);
                            notify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                            stackBuilder.addNextIntent(new Intent(this, LoginActivity.class));

                            // LoginActivity.Driver is static, so whether a driver is logged in at
                            // the moment of notifying decides how deep the tap navigation goes.
                            if(LoginActivity.Driver != null) {
                                stackBuilder.addNextIntent(new Intent(this, DriverActivity.class));
                                stackBuilder.addNextIntent(notify);
                            }
                            // Tapping the notification opens the stack built above: the login
                            // screen, and with a driver logged in the driver home and the list.
                            PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                            builder.setContentIntent(pendingIntent);

                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            // From Android O a notification needs its channel to exist, so the
                            // Default channel is created before each notify.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                manager.createNotificationChannel(new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT));
                            }
                            // Both notifications in this loop use id 1263, so a newer one replaces
                            // one still on screen.
                            int id = 1263;
                            manager.notify(id, builder.build());
                        }


                        // The message is fetched again inside the block, and that second result is
                        // the one shown, and only when its body is non-null. Tapping it opens the
                        // same stack as the recommendations notification.
                        if(apiHandler.GetTMRNot(db.getDriverId())!=null)
                        {
                            tbTMRNotification tbNot=apiHandler.GetTMRNot(db.getDriverId());

                            if(tbNot.notification_body!=null) {
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "Default")
                                        .setSmallIcon(R.drawable.jti_logo)
                                        .setAutoCancel(true)
                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        .setContentTitle(tbNot.notification_title)
                                        .setContentText(tbNot.notification_body);

                                Intent notify = new Intent(this, ListOfConfirmationActivity.class);
                                notify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                stackBuilder.addNextIntent(new Intent(this, LoginActivity.class));

                                if (LoginActivity.Driver != null) {
                                    stackBuilder.addNextIntent(new Intent(this, DriverActivity.class));
                                    stackBuilder.addNextIntent(notify);
                                }
                                PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                                        0,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );
                                builder.setContentIntent(pendingIntent);

                                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    manager.createNotificationChannel(new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT));
                                }
                                int id = 1263;
                                manager.notify(id, builder.build());
                            }
                        }




                        // Each upload runs only when its table has rows and the connection check
                        // passes, and the tables are sent in the order written here.
                        if (db.isTableNotEmpty("tbConfirmationAprove")&&ch.isConnectionFlagTrueThenReCheck()) {
                            apiHandler.postDataFromDataBase("PostDriverConfirmation", "tbConfirmationAprove", db);
                        }
                        if (db.isTableNotEmpty("tbComment")&&ch.isConnectionFlagTrueThenReCheck()) {

                            apiHandler.postDataFromDataBase("PostComment", new String[]{"CommentId", "CommentDriver", "CommentDate", "CommentDescription"}, "tbComment", db);
                        }
                        if (db.isTableNotEmpty("tbNewOutlet") &&ch.isConnectionFlagTrueThenReCheck()) {
                            apiHandler.postDataFromDataBase("PostNewOutlet", new String[]{"NewOutletId", "NewOutletName", "NewOutletOwnerName", "NewOutletPhone", "NewOutletCellPhone", "NewOutletAddress", "NewOutletCategoryId", "NewOutletSupplier", "NewOutletZoneId", "NewOutletSequence", "NewOutletClassId", "NewOutletLong", "NewOutletLat"}, "tbNewOutlet", db);
                        }

                        if (db.isTableNotEmpty("tbOutletCategoryUpdate") &&ch.isConnectionFlagTrueThenReCheck()) {

                            apiHandler.postDataFromDataBase("PostOutletCategoryUpdate", new String[]{"OutletCategoryId", "OutletCategoryOutlet", "OutletCategoryCategory"}, "tbOutletCategoryUpdate", db);
                        }

                        if (db.isTableNotEmpty("tbDeletedPOSMaterial") &&ch.isConnectionFlagTrueThenReCheck()) {
                            apiHandler.postDataFromDataBase("PostDeletedPOSMaterial", new String[]{"DeletedPOSMaterialId", "DeletedPOSMaterialPOSMaterial", "DeletedPOSMaterialOutlet", "DeletedPOSMaterialAmount", "DeletedPOSMaterialDate", "DeletedPOSMaterialDriver"}, "tbDeletedPOSMaterial", db);
                        }

                        if (db.isTableNotEmpty("tbRouteWorking") &&ch.isConnectionFlagTrueThenReCheck()) {
                            apiHandler.postDataFromDataBase("PostRouteWorking", new String[]{"RouteId", "RouteEndingDate"}, "tbRouteWorking", db);
                        }

                        if (db.isTableNotEmpty("tbDeletedOutlet") &&ch.isConnectionFlagTrueThenReCheck()) {
                            apiHandler.postDataFromDataBase("PostDeletedOutlet", new String[]{"DeletedOutletId", "DeletedOutletDriver", "DeletedOutletDate"}, "tbDeletedOutlet", db);
                        }


                        // Rows are read by position: id, comment, outlet, path, driver, date, then
                        // the image blob in column 6, sent as Base64.
                        if (db.isTableNotEmpty("tbImage") &&ch.isConnectionFlagTrueThenReCheck()) {

                            Cursor cursor = db.RowQuery("select * from tbImage;");

                            do {
                                String id = cursor.getString(0);
                                String comment = cursor.getString(1);
                                String outlet = cursor.getString(2);
                                String imagepath = cursor.getString(3);
                                String driver = cursor.getString(4);
                                String date = cursor.getString(5);
                                byte[] ImageBlob = cursor.getBlob(6);
                                String imageBase64 = Base64.encodeToString(ImageBlob, Base64.DEFAULT);

                                if (apiHandler.postData("PostImage", new String[]{"ImageId", "ImageComment", "ImageOutlet", "ImageBase64", "ImagePath", "ImageDriver", "ImageDate"}, new String[]{id, comment, outlet, imageBase64, imagepath, driver, date})) {
                                    // Only rows the server accepted are deleted by ImageId, so a
                                    // failed post leaves the row for the next pass.
                                    db.DeleteQueryWithArg("tbImage", "ImageId=?", new String[]{id});
                                }

                            } while (cursor.moveToNext());
                            cursor.close();
                        }


                        // Unlike the uploads above, this block needs only a non-empty table, with
                        // no connection recheck.
                        if (db.isTableNotEmpty("tbVisitPush")) {

                            // The posted field names and the cursor columns share these strings,
                            // so the values are read by column name in the same order they are
                            // posted.
                            String updateParameters[] = new String[]{"VisitPK", "VisitId", "VisitOutlet", "VisitDriver", "VisitDate", "VisitTimeIn", "VisitTimeOut", "VisitStatus", "VisitStatusComment", "VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment", "VisitRoute", "VisitSequence", "VisitVisited", "VsitBarcodeReason"};
                            String[] UpdateParamValues = new String[updateParameters.length];
                            Cursor cursor = db.RowQuery("select * from tbVisitPush;");

                            do {
                                for (int i = 0; i < UpdateParamValues.length; i++) {
                                    // VisitVisited is stored as an int and posted as a boolean string
                                    if (updateParameters[i].equals("VisitVisited")) {
                                        // For example, a stored 1 posts "true", while 0 or any
                                        // other value posts "false".
                                        UpdateParamValues[i] = cursor.getInt(cursor.getColumnIndex(updateParameters[i])) == 1 ? "true" : "false";
                                    } else {
                                        UpdateParamValues[i] = cursor.getString(cursor.getColumnIndex(updateParameters[i]));
                                    }
                                }
                                if (apiHandler.postData("postOutletVisit", updateParameters, UpdateParamValues)) {
                                    // Deletes the accepted row by its VisitPK, building a
                                    // condition such as VisitPK=42 from the first value.
                                    db.DeleteQuery("tbVisitPush", updateParameters[0] + "=" + UpdateParamValues[0]);
                                }
                            } while (cursor.moveToNext());
                            cursor.close();
                        }


                        // Each call passes the endpoint, the columns to post, the source table and
                        // that table's column that refers to the visit.
                        apiHandler.postDataFromDataBaseAcorrdingToWhere("PostStockQuantity", new String[]{"StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount", "StockQuantityComment"}, "tbStockQuantity", db, "StockQuantityVisit");


                        apiHandler.postDataFromDataBaseAcorrdingToWhere("PostPOSMaterialVisit", new String[]{"POSMaterialVisitId", "POSMaterialVisitVisit", "POSMaterialVisitMaterial", "POSMaterialVisitStatus", "POSMaterialVisitComment"}, "tbPOSMaterialVisit", db, "POSMaterialVisitVisit");

                        apiHandler.postDataFromDataBaseAcorrdingToWhere("PostDelivery", new String[]{"DeliveryId", "DeliveryDeliverable", "DeliveryOutlet", "DeliveryVisit", "DeliveryAmount"}, "tbDelivery", db, "DeliveryVisit");

                        apiHandler.postDataFromDataBaseAcorrdingToWhere("PostSale", new String[]{"SalesId", "SalesOutlet", "SalesVisit", "SalesProduct", "SalesAmount", "SalesDate"}, "tbSales", db, "SalesVisit");

                        apiHandler.postDataFromDataBaseAcorrdingToWhere("PostDismissSale", new String[]{"DismissSalesId", "DismissSalesVisit", "DismissSalesProduct", "DismissSalesReasonId"}, "tbDismissSales", db, "DismissSalesVisit");

                        apiHandler.postDataFromDataBaseAcorrdingToWhere("PostVisibility", new String[]{"VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn", "VisibilityOut"}, "tbVisibility", db, "VisibilityVisit");


                        // Indexes 0 to 5 read the material row, once however many visits match.
                        // Only outlets with a visit where VisitStatus=1 and VisitVisited=1 are sent.
                        Cursor cursor = db.RowQuery("select distinct tbNewPOSMaterial.* from tbNewPOSMaterial ,tbVisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitStatus=1 and VisitVisited=1;");
                        // Needed because the do-while body reads the current row before moveToNext
                        // is checked, so an empty result must not enter it.
                        if (cursor.getCount() > 0)
                            do {
                                String id = cursor.getString(0);
                                String outlet = cursor.getString(1);
                                String material = cursor.getString(2);
                                String amount = cursor.getString(3);
                                String date = cursor.getString(4);
                                String driver = cursor.getString(5);

                                if (apiHandler.postData("PostNewPOSMaterial", new String[]{"NewOutletPOSMaterialId", "NewOutletPOSMaterialOutlet", "NewOutletPOSMaterialPOSMaterial", "NewOutletPOSMaterialCount", "NewOutletPOSMaterialDate", "NewOutletPOSMaterialDriver"}, new String[]{id, outlet, material, amount, date, driver})) {
                                    db.DeleteQueryWithArg("tbNewPOSMaterial", "NewOutletPOSMaterialId=?", new String[]{id});
                                }

                            } while (cursor.moveToNext());
                        cursor.close();


                        // With select * the tbPOSImage columns come before the tbVisit ones, so
                        // indexes 0 to 5 are the image row. Only images of visits with
                        // VisitStatus=1 and VisitVisited=1 are sent.
                        cursor = db.RowQuery("select * from tbPOSImage p,tbVisit v where v.VisitId=p.VisitId and VisitStatus=1 and VisitVisited=1;");
                        if (cursor.getCount() > 0)
                            do {
                                String id = cursor.getString(0);
                                String OutletId = cursor.getString(1);
                                String POSId = cursor.getString(2);
                                String POSImagePath = cursor.getString(3);
                                String VisitId = cursor.getString(4);
                                byte[] ImageBlob = cursor.getBlob(5);
                                String imageBase64 = Base64.encodeToString(ImageBlob, Base64.DEFAULT);

                                if (apiHandler.postData("PostPOSImage", new String[]{"POSImageId", "OutletId", "POSId", "POSImagePath", "VisitId", "ImageBase64"}, new String[]{id, OutletId, POSId, POSImagePath, VisitId, imageBase64})) {
                                    // An accepted image is deleted by POSImageId; a rejected one
                                    // stays for the next pass.
                                    db.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]{id});
                                }
                            } while (cursor.moveToNext());
                        cursor.close();
                    }
                } catch (Exception ex) {
                    // Any exception ends the rest of this pass; it is logged and the loop starts
                    // the next pass.
                    Log.e("LoginActivity", "SendingThread", ex);
                }
            }
            else {
                try {
                    // With no connection, the pass only waits 10 seconds before checking again.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
