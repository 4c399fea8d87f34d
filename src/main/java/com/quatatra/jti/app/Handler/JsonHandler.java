/*
 * Performs a blocking HTTP GET with the Apache DefaultHttpClient and returns the response body as
 * one string, or an empty string if the request throws.
 */
package com.quatatra.jti.app.Handler;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class JsonHandler{
    String link = "http://graph.facebook.com/sampleuser";
    String apiurl = "http://203.0.113.10:803/api/Main/";


    public static String GET(String apiUrl, String querystring) {
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // The query string is appended as is, so it must already include any leading '?' and
            // URL encoding.
            HttpGet httpget = new HttpGet(apiUrl + querystring);
            HttpResponse httpResponse = httpclient.execute(httpget);
            // recieve response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if (inputStream != null) {
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line =   null;
                    // Lines are joined without their line breaks, so a multi-line body comes back
                    // as a single line.
                    while ((line = bufferedReader.readLine()) != null)
                        result = result + line;
                }
            } 
        } catch (Exception e) {
            // Only the log entry records a failure; the caller just sees an empty or partial
            // result.
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return result;
    }
}
