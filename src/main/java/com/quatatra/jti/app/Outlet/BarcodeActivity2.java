/*
 * Full-screen camera scanner that hands the first barcode it reads back to the caller. onCreate
 * builds the detector and camera source. The surface callback starts the camera once the preview
 * surface exists, asking for the camera permission first if needed, and onRequestPermissionsResult
 * starts it after a grant. The detector's processor posts each non-empty detection to the UI
 * thread, which shows the value, plays a tone and finishes with it under the BarcodeScanResult
 * extra. onDestroy releases the tone generator, camera source and detector.
 */
package com.quatatra.jti.app.Outlet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.quatatra.jti.app.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class BarcodeActivity2 extends AppCompatActivity {

    private SurfaceView surfaceView;
    private TextView barcodeText;
    /**
     * Last decoded value; it is written only inside the posted runnable, on the UI thread.
     */
    private String barcodeData;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    /**
     * Matched in onRequestPermissionsResult to pick out the camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSION =  201;
    private ToneGenerator toneGen1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode2);
        // Plays the confirmation beep on a scan; released in onDestroy.
        toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC , ToneGenerator.MAX_VOLUME);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        barcodeText = (TextView) findViewById(R.id.barcode_text);
        initialiseDetectorsAndSources();
    }


    private void initialiseDetectorsAndSources() {
        // Accepts every barcode format the detector supports, so any symbology in frame can end
        // the scan.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // Requests a 1920x1080 preview with autofocus; frames go to barcodeDetector.
        cameraSource = new CameraSource.Builder(this,barcodeDetector).setRequestedPreviewSize(1920,1080).setAutoFocusEnabled(true).build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Starting waits for surfaceCreated because the camera draws into this surface's
                // holder.
                if(ActivityCompat.checkSelfPermission(BarcodeActivity2.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                     startCamera();
                }else{
                    // The answer arrives in onRequestPermissionsResult; if permission is denied,
                    // the screen stays open with no preview.
                    ActivityCompat.requestPermissions(BarcodeActivity2.this, new
                            String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                    // Only stops the preview when the surface goes away; releasing happens in
                    // onDestroy.
                    cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no barcode are ignored, so scanning continues until one is found.
                if(barcodes.size()!=0){
                    // Detections arrive off the UI thread; posting to the view runs the rest where
                    // views can be changed and finish called.
                    barcodeText.post(new Runnable() {
                        @Override
                        public void run() {
                            // When several codes are in frame, only the first item is used.
                            barcodeData = barcodes.valueAt(0).displayValue;
                            barcodeText.setText(barcodeData);
                            toneGen1.startTone(ToneGenerator.TONE_CDMA_PIP,150);

                            Intent returnIntent = new Intent();
                            // A value that is blank after trimming ends the scan with
                            // RESULT_CANCELED, which BarcodeActivity reports as no barcode.
                            if(barcodeText.getText()!=null && !barcodeText.getText().toString().trim().isEmpty()){
                                returnIntent.putExtra("BarcodeScanResult", barcodeData);
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            } else {
                                setResult(RESULT_CANCELED, returnIntent);
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the camera once the permission asked for in surfaceCreated is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, an empty result or any other request code leaves the camera off.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    /**
     * Starts the preview on the surface; if the camera can't be opened the screen closes with
     * RESULT_CANCELED.
     */
    private void startCamera() {
        try {
            cameraSource.start(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the tone generator, camera and detector; none of them may be used after this.
        toneGen1.release();
        cameraSource.release();
        barcodeDetector.release();
    }
}
