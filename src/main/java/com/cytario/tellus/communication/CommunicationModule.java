/*
 * Fetches the RSS news feed as text on a background thread and delivers it to a Task callback on
 * the main thread. loadRSSNewsFeed builds one Runnable that dismisses the dialog and passes the
 * stored content with an ErrorReport. The worker thread either stores the body through setValue or
 * flags the ErrorReport, then posts that Runnable through a main-looper Handler. The content field
 * is shared between the worker and the callback and keeps the last value set on this instance.
 */
package com.cytario.tellus.communication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.ErrorReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommunicationModule {
    private String content;

    /**
     * Callers get onTaskCompleted(body, errorReport, taskId) on the main thread once the feed has
     * been read, or failed with internetWorking or parsingError set; taskId is passed back unchanged.
     */
    public void loadRSSNewsFeed(final Activity activity, final ProgressDialog progressDialog, final Task task, final int taskId) {
        // Bound to the main looper, so the callback runs on the UI thread whichever thread called
        // this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        final ErrorReport errorReport = new ErrorReport();

        // Each of the three outcomes below posts this Runnable exactly once. On failure, getValue
        // returns whatever an earlier call stored, which is null on a fresh instance.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                task.onTaskCompleted(getValue(), errorReport, taskId);
            }
        };


        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no connection the request is never made, and only internetWorking is set to
                // false.
                if (Common.isInternetConnectionAvailable(activity)) {
                    InputStream inputStream;
                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(ConstantsSanDiego.URL_RSS_NEWS_FEED).openConnection();
                        // The same timeout governs connecting and reading, so a stalled server
                        // ends in an exception and takes the parsingError path.
                        urlConnection.setReadTimeout(TellUSAccelaManager.TIMEOUT_VALUE);
                        urlConnection.setConnectTimeout(TellUSAccelaManager.TIMEOUT_VALUE);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoInput(true);

                        //Connect to the website
                        urlConnection.connect();

                        //Read the response
                        inputStream = urlConnection.getInputStream();

                        // readLine strips line endings, so each line gets '\n' back and a
                        // non-empty body always ends with one.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line).append('\n');
                            }
                        } catch (IOException e) {
                            // A read failure mid-stream is only logged here, so the partial body
                            // is still delivered with no error flag set.
                            e.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        setValue(sb.toString());
                        handler.post(runnable);
                    } catch (Exception e) {
                        // Any exception while building the URL, connecting or opening the stream
                        // lands here and is reported as parsingError.
                        e.printStackTrace();
                        errorReport.parsingError = true;
                        handler.post(runnable);
                    }
                } else {
                    errorReport.internetWorking = false;
                    handler.post(runnable);
                }
            }
        }).start();


    }

    /**
     * Called from the main-thread Runnable after the worker has stored the body.
     */
    private String getValue() {
        return this.content;
    }

    private void setValue(String content) {
        this.content = content;
    }
}
