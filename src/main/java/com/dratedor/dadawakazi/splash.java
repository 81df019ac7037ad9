package com.dratedor.dadawakazi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the adverts listing, saves each record and its image with one LongThread per record, then
 * opens MainActivity with the thread numbers as the "list" of pages.
 */
public class splash extends AppCompatActivity {
    private static final String TAG = "SPLASH";
    private final ArrayList<String> list = new ArrayList<>();
    private int completed = 0;

    /**
     * Counts the "Thread Completed" messages; "what" is the thread number. When every record's
     * thread has reported, MainActivity opens.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, msg.obj + " " + msg.what);
            completed++;
            if (completed == list.size()) {
                Intent myIntent = new Intent(splash.this, MainActivity.class);
                myIntent.putStringArrayListExtra("list", list);
                startActivity(myIntent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final String server = getString(R.string.server_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Scanner scanner = new Scanner(new URL(server + "mtu.json").openStream(), "UTF-8");
                    JSONArray mtu = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("mtu");
                    scanner.close();
                    // The list is complete before any thread can report.
                    for (int i = 0; i < mtu.length(); i++) {
                        list.add("" + i);
                    }
                    for (int i = 0; i < mtu.length(); i++) {
                        String uniqueID = mtu.getJSONObject(i).getString("uniqueID");
                        new Thread(new LongThread(mtu.getJSONObject(i), i, uniqueID,
                                server + "images/" + uniqueID + ".jpg", handler)).start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Listing not read: " + e);
                }
            }
        }).start();
    }
}
