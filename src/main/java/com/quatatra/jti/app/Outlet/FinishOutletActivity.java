/*
 * Final screen of an outlet visit: it shows the outlet name, can capture a photo, and on finish
 * closes the visit. Finishing requires automatic device time. It then stores the photo under some
 * conditions and requires GPS to be enabled, otherwise it prompts and returns with the visit still
 * open. Next it writes time-out and coordinates to tbVisit, copies that row into tbVisitPush, and
 * marks the route ended when no unvisited visits remain, before returning to RouteActivity. The
 * camera result arrives through onActivityResult into imageView, which storeImage later reads.
 */
package com.quatatra.jti.app.Outlet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;
import com.quatatra.jti.app.Handler.GPSHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;
import com.quatatra.jti.app.RouteActivity;

public class FinishOutletActivity extends MainActivity {

    ImageView imageView;
    Button finishretake_button;
    int sendingTime = 60;
    int DriverId = LoginActivity.Driver.DriverId;
    int OutletId = OutletActivity.OutletId;
    String OutletName = OutletActivity.OutletName;
    String VisitId = OutletActivity.VisitId;

    /**
     * These stay empty strings when no location fix is obtained, and the visit is then written
     * with empty out-coordinates.
     */
    String GPSLattOut = "" , GPSLongOut ="";
    int RouteId = OutletActivity.RouteId;
    public static int leftToEndSending;

    private boolean TimeOutFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_finish);

        imageView = (ImageView) findViewById(R.id.imageView);
        TextView tv = (TextView) findViewById(R.id.outletname_textView);
        tv.setText(OutletActivity.OutletName);
        finishretake_button = (Button) findViewById(R.id.finishretake_button);

        // The button label reflects whether a photo is currently shown.
        if(imageView.getDrawable() == null)
            finishretake_button.setText("Take");
        else
            finishretake_button.setText("Retake");

        Button finishfinish_button = (Button) findViewById(R.id.finishfinish_button);
        finishfinish_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // AUTO_TIME defaults to 0 if the setting is absent. Any value other than 0 or 1
                // makes the tap do nothing.
                if (Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0) == 0) {
                    Toast.makeText(FinishOutletActivity.this, "Please set the time Automatically", Toast.LENGTH_SHORT).show();
                } else if (Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0) == 1) {
                    Log.w("FinishOutletActivity", "posExsited:" + PosActivity.posExsited);
                    DbHandler db = new DbHandler(getApplicationContext());
                    FileHandler fh = new FileHandler();
                    if(db.open()){
                        // The photo is stored only outside test mode, when PosActivity.posExsited
                        // is true and a photo is shown. This runs before the GPS check, so a tap
                        // that then stops at the GPS prompt has already stored it.
                        if(!DriverActivity.test && PosActivity.posExsited && imageView.getDrawable() != null){
                            storeImage(db , fh);
                        }

                        GPSHandler gpsHandler = new GPSHandler((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                        Location location = null;
                        // With GPS off, the dialog offers the location settings screen and return
                        // leaves the visit untouched, so finish must be tapped again.
                        if (!gpsHandler.IsEnable()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FinishOutletActivity.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        } else {
                            try {
                                // An exception from GetLocation is logged and handled the same way
                                // as having no location.
                                location = gpsHandler.GetLocation();
                            } catch (Exception e) { Log.w("FinishOutletActivity", "GetLocation", e);}

                            if (location != null) {
                                GPSLattOut = String.valueOf(location.getLatitude());
                                GPSLongOut = String.valueOf(location.getLongitude());
                            }

                            // tbVisit is updated first so the INSERT ... SELECT below copies the
                            // new time-out, coordinates and visited flag into tbVisitPush.
                            String query = "update tbVisit set visitVisited = 1, VisitTimeOut = '" +  db.getDateTime("HH:mm:ss")+ "', VisitGPSLattOut = '" + GPSLattOut + "', VisitGPSLongOut = '" +  GPSLongOut + "',VisitComment = '' where VisitId = '" +   VisitId + "'";
                            db.RowQuery(query).close();
                            query = "insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn,VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) " +
                                    "select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,tbVisit.VisitDate,tbVisit.VisitTimeIn,tbVisit.VisitTimeOut,tbVisit.VisitStatus,tbVisit.VisitStatusComment,tbVisit.VisitGPSLattIn,tbVisit.VisitGPSLattOut,tbVisit.VisitGPSLongIn,tbVisit.VisitGPSLongOut,tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,tbVisit.VisitVisited,tbVisit.VisitBarcodeReason from tbVisit where tbVisit.VisitId = '" + VisitId + "'";
                            db.RowQuery(query).close();

                            // Counts visits on this route still marked VisitVisited = 0 that have
                            // a matching status row. When none remain, a tbRouteWorking row with
                            // today's date records that the route has ended.
                            Cursor s = db.RowQuery("select count(*) from tbVisit inner join tbVisitStatus  on VisitStatusId = VisitStatus where (VisitVisited = 0) and VisitRoute = " + RouteId );
                            if(s.getInt(0) == 0)
                                db.RowQuery("insert into tbRouteWorking (RouteId,RouteEndingDate) values (" + RouteId + ",'" +  db.getDateTime("MM/dd/yyyy") + "')").close();
                            s.close();
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing RouteActivity in the task
                            // to the front and finishes the activities above it, including this
                            // one.
                            DriverActivity.VisitInProgress = false;
                            Intent intent = new Intent(FinishOutletActivity.this  ,RouteActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            FinishOutletActivity.this.startActivityForResult(intent,0);
                        }
                    }
                }
            }
        });

        finishretake_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCamera();
            }
        });


        Button finishoutletback_button = (Button) findViewById(R.id.finishoutletback_button);
        finishoutletback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        Button review_button = (Button) findViewById(R.id.review_button);
        review_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FinishOutletActivity.this,ReviewActivity.class);
                FinishOutletActivity.this.startActivityForResult(intent,0);
            }
        });
    }

    /**
     * The file name combines outlet name, a literal step 2, the date as yyyyMMdd and the visit id,
     * and it doubles as ImageId. The bitmap is saved as a JPEG under JTI/Camera_images/ and its
     * encoded bytes are stored in tbImage with an empty ImagePath. The insert goes through the
     * static DbHandler.db, which relies on the caller having opened the handler.
     */
    private void storeImage(DbHandler db , FileHandler fh){
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // File name: outlet name, step, date and visit id
        String filename = OutletName + "-step" + "2" + "-" + db.getDateTime("yyyyMMdd") + "-" + VisitId;
        // The image comment is whatever is in the comment field when finish is tapped.
        String imageComment = String.valueOf(((EditText)findViewById(R.id.cameracomment_editText)).getText());
        String outletId = String.valueOf(OutletActivity.OutletId);
        String path = "";
        String driverId = String.valueOf(LoginActivity.Driver.DriverId);
        String dateTime = db.getDateTime("yyyy-MM-dd") + " " + db.getDateTime("HH:mm:ss");
        fh.createFolderIfNotExistOnExternalSorage("JTI/Camera_images/");
        fh.bitmapToExternalSorage("JTI/Camera_images/" + filename + ".jpg",bitmap);
        byte[] imagebyte = fh.encodeToByte(bitmap);
        String[] columns = new String[]{"ImageId", "ImageComment", "ImageOutlet", "ImagePath", "ImageDriver","ImageDate"};
        ContentValues values = new ContentValues();
        values.put(columns[0], filename);
        values.put(columns[1], imageComment);
        values.put(columns[2], outletId);
        values.put(columns[3], path);
        values.put(columns[4], driverId);
        values.put(columns[5], dateTime);
        values.put("ImageByte", imagebyte);

        DbHandler.db.insert("tbImage", null, values);
    }

    void showCamera(){
        // Request code 111 ties the camera result to onActivityResult. If no app can handle the
        // intent, nothing happens.
        Intent image = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (image.resolveActivity(getPackageManager()) != null)
            FinishOutletActivity.this.startActivityForResult(image, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for code 111 replaces the photo; a cancelled capture keeps the
        // previous one. Without EXTRA_OUTPUT the capture intent returns a small bitmap in the
        // "data" extra.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            imageView.setImageBitmap(photo);
            finishretake_button.setText("Retake");
        }
    }
}
