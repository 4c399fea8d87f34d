package com.quatatra.jti.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;

import java.io.IOException;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    ProgressBar progressBar;
    /**
     * Created on the thread that builds the activity, which is the main thread, so runnables
     * posted to it may update views.
     */
    Handler handler = new Handler();
    /**
     * Static, so one logcat capture is shared by every instance and subclass in the process; null
     * means none is running.
     */
    static Process process;
    public static boolean test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        TextView Copy_Right = (TextView) findViewById(R.id.tv_copyright);
        Copy_Right.setText(String.format("Copyrights %s", year));
        TextView Version = (TextView) findViewById(R.id.tv_version);
        Version.setText(getVersionName(this));

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        final Button enter_button = (Button)findViewById(R.id.enter_button);
        ImageView imageView = (ImageView)findViewById(R.id.imageView);
        progressBar.setProgress(0);
        // Posts 100 increments of 10, one every 25 ms, then enables the button, so entry unlocks
        // after about 2.5 seconds. setProgress clamps at the bar's max, so the bar stays full once
        // it gets there.
        new Thread(){
            public void run(){
                int i=0;
                while (i++<100){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressBar.getProgress()+10);
                        }
                    });
                    try{
                        Thread.sleep(25);
                    }catch(InterruptedException e){

                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        enter_button.setEnabled(true);
                    }
                });

            }
        }.start();
        enter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbHandler db = new DbHandler(getApplicationContext());
                try {
                    // An IOException here is rethrown as an Error, which leaves the click handler
                    // uncaught.
                    db.create();
                } catch (IOException e) {
                    throw new Error("Unable to create database");
                }
                FileHandler fh=new FileHandler();
                // The /JTI root is created first, and the image copy runs only after its target
                // folder exists.
                fh.createFolderIfNotExistOnExternalSorage("/JTI");
                fh.createFolderIfNotExistOnExternalSorage("/JTI/Cigarette_images");
                fh.createFolderIfNotExistOnExternalSorage("/JTI/Camera_images");
                fh.createFolderIfNotExistOnExternalSorage("/JTI/DataBases");
                fh.createFolderIfNotExistOnExternalSorage("/JTI/DataBases/Import");
                fh.createFolderIfNotExistOnExternalSorage("/JTI/DataBases/Export");
                fh.CopyFolderFromInternalToExternal(MainActivity.this,"Cigarette_images","/JTI/Cigarette_images");
                fh.createFolderIfNotExistOnExternalSorage("/JTI/Logs");
                if (process == null) {
                    try {
                        // Existing logcat processes are killed and the buffer is cleared, so the
                        // new file starts empty of older entries.
                        Runtime.getRuntime().exec(new String[]{"killall","logcat"});
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
                        // Writes timestamped lines to /JTI/Logs/Log.txt, keeping ActivityManager
                        // at warning and above and every other tag at error only.
                        String[] command = {"logcat", "-f", Environment.getExternalStorageDirectory()+"/JTI/Logs/Log.txt", "-v", "time", "ActivityManager:W", "*:E"};
                        process = Runtime.getRuntime().exec(command);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(v.getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The back key is ignored on this screen.
     */
    @Override
    public void onBackPressed(){
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try
        {
            Log.e("ExitLog","Date");
            // Nulling after destroy lets the next enter click start a fresh capture. The empty
            // catch makes sure super.onDestroy still runs.
            if (process != null) {
                process.destroy();
                process = null;
            }
        }
        catch(Exception e){}
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Disables the second menu item whenever the menu has items.
        if (menu != null && menu.size() > 0) menu.getItem(1).setEnabled(false);
        return true;
    }

    /**
     * Returns the manifest version name, or an empty string if the package lookup fails.
     */
    public static String getVersionName(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

}
