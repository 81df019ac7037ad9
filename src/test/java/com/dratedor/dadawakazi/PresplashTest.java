/*
 * Runs presplash through its permission request: a tap on its button sends the request, and the
 * answer is handed straight to onRequestPermissionsResult. When all permissions are granted, it
 * stores a state row, starts splash and has the folders made on another thread. When one is
 * refused, it shows the message and starts nothing.
 */
package com.dratedor.dadawakazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PresplashTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The folders are made off the main thread, so this polls for up to 5 seconds (100 checks of
     * 50 ms) before asserting.
     */
    private static void assertFoldersAppear() throws InterruptedException {
        File jsons = new File(Environment.getExternalStorageDirectory(), "WadadaWaKazi/jsons");
        for (int i = 0; i < 100 && !jsons.isDirectory(); i++) {
            Thread.sleep(50);
        }
        assertTrue(jsons.isDirectory());
    }

    private static void assertStartsSplash(presplash activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(splash.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Only the fourth answer varies; RuntimePermissionsActivity needs every result granted, so a
     * single denial is enough to take the refusal path.
     */
    private static presplash tapAndAnswer(int answer) {
        presplash activity = Robolectric.setupActivity(presplash.class);
        activity.findViewById(R.id.ndioNNcX).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the permission request as a started activity with this action, so
        // finding it shows the request was sent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        activity.onRequestPermissionsResult(20, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, answer});
        return activity;
    }

    @Test
    public void grantSavesStatePreparesFoldersAndOpensSplash() throws Exception {
        presplash activity = tapAndAnswer(PackageManager.PERMISSION_GRANTED);

        assertStartsSplash(activity);
        SQLiteDatabase db = activity.openOrCreateDatabase("dadawakazi", 0, null);
        Cursor rows = db.rawQuery("SELECT state FROM newstate", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The newstate table must hold exactly one row, with state 5.
        assertEquals(5, rows.getInt(0));
        rows.close();
        assertFoldersAppear();
    }

    @Test
    public void refusalShowsMessageAndOpensNothing() {
        presplash activity = tapAndAnswer(PackageManager.PERMISSION_DENIED);

        // The toast text is the string id passed with the request, here runtime_permissions_txt.
        assertEquals(activity.getString(R.string.runtime_permissions_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void alreadyGrantedOpensSplashWithoutTapAndTapAgainWorks() throws Exception {
        // With the permissions granted before creation, presplash opens splash during setup, with
        // no tap and no result callback.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        presplash activity = Robolectric.setupActivity(presplash.class);

        assertStartsSplash(activity);
        assertFoldersAppear();

        activity.findViewById(R.id.ndioNNcX).performClick();
        assertStartsSplash(activity);
    }
}
