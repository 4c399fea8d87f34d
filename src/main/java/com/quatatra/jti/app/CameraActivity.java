/*
 * Lets a driver photograph something with the device camera app, preview it, and save it with a
 * comment. The capture button starts the system camera with request code 222, and onActivityResult
 * puts the returned bitmap into the image view. The send button reads that bitmap back from the
 * view, writes it to external storage, inserts a row into tbImage with the file path and the image
 * bytes, and then finishes with an "iscapture" extra of true. The back button finishes with the
 * flag's current value and saves nothing.
 */
package com.quatatra.jti.app;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;
import com.quatatra.jti.app.Outlet.OutletActivity;

public class CameraActivity extends MainActivity
{
    ImageView imageView;
    /**
     * Set to true only after a tbImage insert and sent back to the caller under the "iscapture"
     * extra.
     */
    boolean iscapture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        imageView = (ImageView)findViewById(R.id.imageView);
        final Button cameracapturebutton = (Button) findViewById(R.id.cameracapture_button3);
        cameracapturebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is started only if some app handles the capture intent; otherwise the
                // tap does nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null)
                    startActivityForResult(takePictureIntent, 222);
            }
        });

        final Button camerasendbutton = (Button) findViewById(R.id.camerasend_button2);
        camerasendbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Nothing can be saved until a photo has been captured and shown in the view.
                if(imageView.getDrawable()==null)
                    return;

                DbHandler dbhandler = new DbHandler(getApplicationContext());
                FileHandler filehandler = new FileHandler();

                // All saving depends on the database opening; if it fails, the tap does nothing
                // and the screen stays open.
                if (dbhandler.open())
                {
                    // The cast holds because the view's only image source is setImageBitmap in
                    // onActivityResult.
                    Bitmap img = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

                    int DriverId = LoginActivity.Driver.DriverId;

                    // For driver 7 this gives "D7_" followed by the yyyyMMdd_HHmmss timestamp; the
                    // same id is the row key and the file name.
                    String id = "D"+DriverId+"_"+dbhandler.getDateTime("yyyyMMdd_HHmmss");

                    String filename = "JTI/Camera_images/"+id+".jpg";
                    // The path returned by the file handler is what goes into the ImagePath
                    // column.
                    String path = filehandler.bitmapToExternalSorage(filename, img);

                    EditText comment_edittext = (EditText)findViewById(R.id.cameracomment_editText);
                    String comment = String.valueOf(comment_edittext.getText());

                    String outletid="";
                    // If reading the outlet id throws, the ImageOutlet column is stored as an
                    // empty string.
                    try {
                        outletid = String.valueOf(OutletActivity.OutletId);
                    }catch (Exception ex){}

                    // The image is kept twice, as the file on storage and as bytes in the
                    // ImageByte column.
                    byte[] bytearray = filehandler.encodeToByte(img);

                    String DriverIdS = String.valueOf(DriverId);
                    // Two separate getDateTime calls are joined into "yyyy-MM-dd HH:mm:ss".
                    String Date = dbhandler.getDateTime("yyyy-MM-dd")+" "+dbhandler.getDateTime("HH:mm:ss");
                    String[] columns = {"ImageId", "ImageComment", "ImageOutlet", "ImagePath", "ImageDriver", "ImageDate"};
                    ContentValues values = new ContentValues();
                    values.put(columns[0], id);
                    values.put(columns[1], comment);
                    values.put(columns[2], outletid);
                    values.put(columns[3], path);
                    values.put(columns[4], DriverIdS);
                    values.put(columns[5], Date);
                    values.put("ImageByte", bytearray);
                    // The insert goes through the static DbHandler.db, not through the local
                    // dbhandler instance.
                    DbHandler.db.insert("tbImage", null, values);

                    iscapture = true;
                    Intent data = new Intent();
                    data.putExtra("iscapture",iscapture);
                    setResult(RESULT_OK,data);
                    finish();
                }
            }
        });

        final Button cameraback = (Button) findViewById(R.id.cameraback_button);
        cameraback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent data = new Intent();
                data.putExtra("iscapture",iscapture);
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 222 matches the capture request; the camera app returns its bitmap in the "data" extra.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            imageView.setImageBitmap(imageBitmap);
        }
    }

}
