/*
 * Entry screen that gets storage, phone and network permissions, prepares the storage folders and
 * moves on to the splash activity. If WRITE_EXTERNAL_STORAGE is already granted when onCreate
 * runs, it starts the folder thread and opens splash at once. Otherwise the button asks for four
 * permissions through the parent's requestAppPermissions, and onPermissionsGranted, the parent's
 * callback, adds a row to a local SQLite table, starts the folder thread and opens splash. Opening
 * splash never waits for the folder thread to finish.
 */
package com.dratedor.dadawakazi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import java.io.File;

public class presplash extends RuntimePermissionsActivity {
    /**
     * Request code passed along with the permission request made by the button.
     */
    private static final int REQUEST_PERMISSIONS = 20;

    /**
     * Creates WadadaWaKazi and WadadaWaKazi/jsons, where LongThread writes its JSON files. A
     * Thread can be started only once, so each path runs it on a new Thread.
     */
    Thread preparefolders = new Thread() {
        @Override
        public void run() {

            String folder_main = "WadadaWaKazi";
            String jsons = "jsons";

            File f = new File(Environment.getExternalStorageDirectory(), folder_main);
            // mkdirs also makes any missing parent; the call is skipped when the folder already
            // exists.
            if (!f.exists()) {
                f.mkdirs();
            }
            String jsonsFolder = folder_main + "/" + jsons;

            File dir = new File(Environment.getExternalStorageDirectory(), jsonsFolder);
            try {

                // mkdir makes only the last folder and returns false if it already exists, so a
                // later run prints "Directory is not created" too.
                if (dir.mkdir()) {
                    System.out.println("Directory created");
                    System.out.println("Directory created");
                    System.out.println("Directory created");
                    System.out.println("Directory created");
                    System.out.println("Directory created");
                    System.out.println("Directory created");
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                    System.out.println("Directory is not created");
                    System.out.println("Directory is not created");
                    System.out.println("Directory is not created");
                    System.out.println("Directory is not created");
                    System.out.println("Directory is not created");
                    System.out.println("Directory is not created");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presplash);

        Button ndioButton = findViewById(R.id.ndioNNcX);

        ndioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Perform action on click

                presplash.super.requestAppPermissions(new
                                String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.INTERNET,
                                android.Manifest.permission.CALL_PHONE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);
            }
        });

        // Only the write permission is checked here; the other three are not re-checked on this
        // path.
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

            new Thread(preparefolders).start();

            Intent myIntent = new Intent(this, splash.class);
            // presplash is not finished, so it stays under splash on the back stack.
            startActivity(myIntent);
        }
    }


    @Override
    public void onPermissionsGranted(final int requestCode) {


        // MODE_PRIVATE opens the app's own database file, creating it on first use.
        SQLiteDatabase mydatabase = openOrCreateDatabase("dadawakazi",MODE_PRIVATE,null);
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS newstate(state INT);");
        // Runs on every grant, so each one adds another row to newstate.
        mydatabase.execSQL("INSERT INTO newstate VALUES(5);");
        mydatabase.close();



        // The same folder work as in onCreate, on a new Thread.
        new Thread(preparefolders).start();

        Intent myIntent = new Intent(this, splash.class);
        startActivity(myIntent);
    }


}
