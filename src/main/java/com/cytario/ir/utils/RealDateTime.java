/*
 * Starts a background request for the current Los Angeles time from worldtimeapi.org and writes
 * each line of the response to the error log, with nothing returned or stored. getRealDateTime
 * only starts the task. A non-200 reply is thrown as an IOException and printed by the same catch
 * as any other failure.
 */
package com.cytario.ir.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RealDateTime {

    public void getRealDateTime()
    {
        HTTPReqTask req = new HTTPReqTask();
        req.execute();
    }

    /**
     * Being static, the task holds no reference to the RealDateTime that started it.
     */
    private static class HTTPReqTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params)
        {
            HttpURLConnection client = null;
            try {

                URL url = new URL("http://worldtimeapi.org/api/timezone/America/Los_Angeles");
                client = (HttpURLConnection) url.openConnection();


                int responseCode = client.getResponseCode();


                if(responseCode == HttpURLConnection.HTTP_OK)
                {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(client.getInputStream()));

                    String line = "";
                    while((line = reader.readLine()) != null)
                    {

                        Log.e("data", line);

                    }
                } else
                {
                    // This lands in the catch below, so callers never see the failure.
                    throw new IOException("Invalid response from server: " + responseCode);
                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally{
                // Null when the URL or openConnection failed, so there is nothing to disconnect.
                if (client != null) {
                    client.disconnect();
                }
            }

            return null;
        }
    }

}
