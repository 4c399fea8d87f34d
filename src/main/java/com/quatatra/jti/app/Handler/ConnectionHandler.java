/*
 * Probes network reachability and shows progress and error feedback on the UI. isNetworkAvailable
 * asks ConnectivityManager for an active, connected network. The two probe methods add a blocking
 * HTTP request and count only a 200 response as success. checkConnectionAndHandleDialog posts a
 * progress dialog, probes, and posts a toast on failure, with all UI work routed through the
 * Handler.
 */
package com.quatatra.jti.app.Handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quatatra.jti.app.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionHandler {

    Context context;
    /**
     * Set only by the two-argument constructor; every method that posts UI work dereferences it,
     * so an instance built with just a Context must not call them.
     */
    Handler handler;

    public ConnectionHandler(Context context) {
        this.context = context;
    }

    public ConnectionHandler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    ProgressDialog waitingDialog;

    /**
     * Sticky result of isConnectionFlagTrueThenReCheck: it starts true and, once a probe fails,
     * stays false until a caller resets this public field.
     */
    public boolean connectionFlag = true;

    private static final String LOG_TAG = "ConnectionHandler";

    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns false when there is no active network, when an IOException such as a connect timeout
     * occurs, or when the status is anything but 200. It blocks, so it must run off the main
     * thread.
     */
    public boolean hasActiveInternetConnection() {
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL(GlobalOptionsHandler.PublicIP).openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(20000);
                urlc.connect();
                try {
                    return (urlc.getResponseCode() == 200);
                } finally {
                    urlc.disconnect();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error checking internet connection");
            }
        } else {
            Log.e(LOG_TAG, "No network available!");
        }
        return false;
    }

    /**
     * Runs the same probe against the admin_server_address string resource, but logs the
     * no-network case at debug level.
     */
    public boolean isAdminsServerRunning() {
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection)
                        (new URL(context.getString(R.string.admin_server_address)).openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(20000);
                urlc.connect();
                try {
                    return (urlc.getResponseCode() == 200);
                } finally {
                    urlc.disconnect();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error checking internet connection");
            }
        } else {
            Log.d(LOG_TAG, "No network available!");
        }
        return false;
    }

    /**
     * Posts the dialog before the blocking probe and leaves it showing on both outcomes, so the
     * caller must call closeWaitingDialog afterwards.
     */
    public boolean checkConnectionAndHandleDialog() {        
        showWaitingDialog();
        if (hasActiveInternetConnection()) {
            return true;
        } else {
            showErrorMessage();
            return false;
        }
    }

    public void showWaitingDialog() {
        handler.post(new Runnable() {
            public void run() {
                waitingDialog = ProgressDialog.show(context, "Connecting To The Server", "Please wait...", true);
            }
        });
    }
    
    public void showWaitingDialog(final String msg) {
        handler.post(new Runnable() {
            public void run() {
                waitingDialog = ProgressDialog.show(context, msg, "Please wait...", true);
            }
        });
    }

    /**
     * Posted to the same handler as the show methods, so it runs after an earlier show. Only the
     * most recently shown dialog is held and dismissed, and a show must come first.
     */
    public void closeWaitingDialog() {
        handler.post(new Runnable() {
            public void run() {
                waitingDialog.dismiss();
            }
        });
    }

    public boolean isConnectionFlagTrueThenReCheck() {
        if (connectionFlag) {
            connectionFlag = hasActiveInternetConnection();
        }
        return connectionFlag;
    }

    public void showErrorMessage() {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, "There's No Connection With The Server", Toast.LENGTH_LONG).show();
            }
        });
    }
}
