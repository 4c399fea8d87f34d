/*
 * Lets the user photograph a point of sale for the current outlet visit and store one image per
 * outlet, POS and visit. The Capture button launches the system camera app. onActivityResult
 * places the returned bitmap in the ImageView, and the Save button later reads that bitmap back
 * from the ImageView. Save removes any earlier image row and file for the same outlet, POS and
 * visit, then writes the new JPEG to external storage and inserts a tbPOSImage row with both the
 * path and the encoded bytes. Every exit goes through closeactivity, which reports whether a save
 * happened.
 */
package com.quatatra.jti.app.Outlet;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.io.File;

public class PosCameraActivity extends MainActivity {

    ImageView imageView;
    /**
     * Stays false until a save completes, so leaving through Back reports "iscapture" = false to
     * the caller.
     */
    boolean iscapture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poscamera);

        imageView = (ImageView) findViewById(R.id.imageView);

        Button poscameracapture_button = (Button) findViewById(R.id.poscameracapture_button3);
        final DbHandler db = new DbHandler(getApplicationContext());
        final FileHandler fileHandler = new FileHandler();
        poscameracapture_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showcamera();
            }

        });
        Button poscamerasave_button2 = (Button) findViewById(R.id.poscamerasave_button2);
        poscamerasave_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // If nothing has been captured yet, Save does nothing and the screen stays open.
                if (imageView.getDrawable() == null)
                    return;
                if (db.open()) {

                    // The cast relies on onActivityResult having put a plain Bitmap into the
                    // ImageView through setImageBitmap.
                    Bitmap captureBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                    String id = String.valueOf(OutletActivity.VisitId);
                    String POSId = String.valueOf(PosActivity.PosId);
                    String outletId = String.valueOf(OutletActivity.OutletId);
                    // Builds the image id from the outlet name, the current date as yyyyMMdd and
                    // the POS name, for example outlet "Shop" and POS "Counter" give
                    // "Shop-step1-<yyyyMMdd>-Counter".
                    String imageId = OutletActivity.OutletName + "-step1-" + db.getDateTime("yyyyMMdd") + "-" + PosActivity.PosName;


                    // Looks up an image already stored for this outlet, POS and visit. If one
                    // exists, its file path and row are removed before the new one is written, so
                    // a retake replaces the old photo instead of adding a second one.
                    Cursor cursor = db.RowQuery("select POSImageId, POSImagePath from tbPOSImage where OutletId='" + outletId
                            + "' and POSId='" + POSId + "' and VisitId='" + id + "';");
                    if (cursor.getCount() != 0) {
                        String oldpath = cursor.getString(1);
                        Log.w("poscameraactivity", "oldimagepath= " + oldpath);
                        // The stored path is relative, so it is resolved against the external
                        // storage root, which matches how the new path is built below.
                        fileHandler.deleteFile(new File(Environment.getExternalStorageDirectory(), oldpath).getPath());
                        db.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]{cursor.getString(0)});

                    }

                    cursor.close();
                    fileHandler.createFolderIfNotExistOnExternalSorage("JTI/Camera_images/");
                    // The path stays relative to external storage. The same string is saved in the
                    // row, so a later retake can find the file and delete it.
                    String POSImagePath = "JTI/Camera_images/" + imageId + ".jpg";
                    fileHandler.bitmapToExternalSorage(POSImagePath, captureBitmap);
                    byte[] POSImageByte = fileHandler.encodeToByte(captureBitmap);

                    // add new image into database
                    Log.w("poscameraactivity", "newimagepath= " + POSImagePath);

                    ContentValues values = new ContentValues();
                    values.put("POSImageId", imageId);
                    values.put("OutletId", outletId);
                    values.put("POSId", POSId);
                    values.put("POSImagePath", POSImagePath);
                    values.put("VisitId", id);
                    values.put("POSImageByte", POSImageByte);

                    // Inserts through the static DbHandler.db field rather than the local db
                    // instance, after db.open() has succeeded above.
                    DbHandler.db.insert("tbPOSImage", null, values);

                    iscapture = true;
                    closeactivity();
                }
            }
        });

        Button poscameraback_button = (Button) findViewById(R.id.poscameraback_button);
        poscameraback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeactivity();
            }
        });
    }

    void showcamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no camera app can handle the intent, and in that case
        // the button does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            startActivityForResult(takePictureIntent, 100);

        }
    }

    void closeactivity() {
        Intent re = new Intent();
        re.putExtra("iscapture", iscapture);
        setResult(RESULT_OK, re);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches showcamera. The camera returns its image as a Bitmap in the
        // "data" extra, which is shown here and read back on Save.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            imageView.setImageBitmap(imageBitmap);
        }


    }
}
