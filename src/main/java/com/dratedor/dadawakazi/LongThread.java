/*
 * Saves one record and its image to external storage, then reports back through a Handler. run
 * wraps the JSONObject in an array under the key threadNo and writes it to
 * WadadaWaKazi/jsons/<threadNo>.json. It then starts a DownloadFile AsyncTask that streams
 * imageUrl to WadadaWaKazi/<threadNo>.jpg, and that task's onPostExecute sends a Message whose
 * what is threadNo. MainActivity reads the same paths and key for each id in its list, so threadNo
 * must equal that id as a decimal string.
 */
package com.dratedor.dadawakazi;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent a thread object
 * Has a Run method which defines all the work it's gonna do on another thread
 */
public class LongThread implements Runnable {
    public static final String TAG = "THREADER";
    /**
     * Names both output files and the JSON key: 17 gives jsons/17.json, 17.jpg and key "17".
     */
    int threadNo;
    /**
     * Target of the completion Message; only the five-argument constructor sets it, and
     * sendMessage needs it non-null.
     */
    Handler handler;
    String imageUrl;
    String x;
    JSONObject json;
    int mara = 0;

    public LongThread() {
    }

    public LongThread(JSONObject json, int threadNo, String x, String imageUrl, Handler handler) {
        this.threadNo = threadNo;
        this.handler = handler;
        this.imageUrl = imageUrl;
        this.x = x;
        this.json = json;
    }

    @Override
    public void run() {
        Log.i(TAG, "Starting Thread : " + threadNo);
        Log.i(TAG, "Starting Thread : " + json);
        // The completion message is sent by DownloadFile once the image download has ended.
        saveJsonAndDownloadImage(json, imageUrl, x, threadNo);
        Log.i(TAG, "Thread Completed " + threadNo);

    }

    /**
     * obtainMessage stores what and msg as the Message's what and obj, and sendToTarget queues it
     * on the handler's thread.
     */
    public void sendMessage(int what, String msg) {
        //Send a message to the handler
        Message message = handler.obtainMessage(what, msg);
        message.sendToTarget();
    }

    /**
     * Runs the JSON write first and the download second; both catch blocks fall through, so the
     * download starts even when building or writing the JSON failed.
     */
    private void saveJsonAndDownloadImage(JSONObject json, String url, String xz, int threadNo) {


        x = xz;

        try {
            JSONArray ja = new JSONArray();
            ja.put(json);
            JSONObject mainObj = new JSONObject();
            // For threadNo 17 this gives {"17":[{...}]}, the shape MainActivity reads back with
            // getJSONArray(id).
            mainObj.put("" + threadNo, ja);
            String jsonText = mainObj.toString();
            Log.e("JSON", "JSON: " + jsonText);
            Log.e("JSON", "JSON: " + jsonText);
            Log.e("JSON", "JSON: " + jsonText);
            Log.e("JSON", "JSON: " + jsonText);
            Log.e("JSON", "JSON: " + jsonText);
            Log.e("JSON", "JSON: " + jsonText);


            try {
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/WadadaWaKazi/");
                String filename = "jsons/" + threadNo + ".json";

                // WadadaWaKazi/jsons is made here too, as presplash may not have made it yet.
                new File(myDir, "jsons").mkdirs();
                // With append false an earlier file for the same threadNo is overwritten, not
                // extended; try-with-resources closes the writer even if write throws.
                try (FileWriter file = new FileWriter(myDir + "/" + filename, false)) {

                    file.write(jsonText);

                    file.flush();
                    file.close();
                }

            } catch (
                    IOException e
                    )

            {
                e.printStackTrace();
            }

        } catch (JSONException e) {
        }

        // execute returns at once and the download runs on a worker thread, so run logs "Thread
        // Completed" before the image is saved.
        new DownloadFile().execute(url);
    }

    /**
     * Inner, not static, so it reads threadNo and calls sendMessage of the LongThread that started
     * it.
     */
    class DownloadFile extends AsyncTask<String, Integer, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("PICHA","downloading picha");
        }

        @Override
        protected Long doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // -1 when the server sends no length; the value only feeds the progress percent.
                int lengthOfFile = connection.getContentLength();
                // download the file
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/WadadaWaKazi/");
                myDir.mkdirs();
                String fname = threadNo + ".jpg";
                File file = new File(myDir, fname);


                // The bytes come from a second request through openStream; the first connection
                // only supplied the length.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(file)) {

                    byte data[] = new byte[1024];
                    long total = 0;

                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Computed in long before the cast, so large files don't overflow int: 512
                        // bytes read of 2048 gives 25.
                        publishProgress((int) (total * 100 / lengthOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                }

            } catch (Exception e) {
                Log.d("PICHA","error>> "+e);
                Log.d("PICHA","error>> "+e);
                Log.d("PICHA","error>> "+e);
                Log.d("PICHA","error>> "+e);

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // The progress values are not read; each update only logs.
            Log.d("PICHA","downloading222222 picha");
        }

        @Override
        protected void onPostExecute(Long result) {
            // Also when the download failed, as doInBackground swallows its errors.
            sendMessage(threadNo, "Thread Completed");
        }
    }


}
