/*
 * Builds MainActivity from an intent whose "list" extra names saved records, after writing record
 * files and images into the WadadaWaKazi folder the way LongThread does. It then checks the pager
 * pages, the call button and the settings menu. Each page is reached through the fragment manager
 * once the main looper has been idled, so that the adapter has created it.
 */
package com.dratedor.dadawakazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Saves record id as LongThread does: jsons/<id>.json holding {"<id>":[record]}. */
    private static void saveRecord(File folder, String id, String name, String mtaa) throws Exception {
        // mkdirs only returns false when the folder already exists, so saving several records in a
        // row is harmless.
        new File(folder, "jsons").mkdirs();
        try (FileWriter file = new FileWriter(new File(folder, "jsons/" + id + ".json"))) {
            file.write("{\"" + id + "\":[{\"uniqueID\":\"u" + id + "\",\"Mtangazaji\":\"" + name
                    + "\",\"Maelezo1\":\"Kupika\",\"Maelezo2\":\"Uzoefu miaka 3\",\"Mtaa\":\"" + mtaa
                    + "\",\"umri\":\"25\",\"Namba\":\"0711000111\"}]}");
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static MainActivity withList(String... ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(ids)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling after setup lets the pager's fragments be created before a test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View page(MainActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position)
                .getView();
    }

    @Test
    public void pagesShowSavedRecordsAndSkipThoseWithoutImage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "WadadaWaKazi");
        saveRecord(folder, "0", "asha", "sinza");
        saveRecord(folder, "1", "rehema", "mbezi");
        // Only record 0 gets an image file, so it is the only page expected to show a picture and
        // text.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "0.jpg"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        MainActivity activity = withList("0", "1");

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
        View first = page(activity, 0);
        assertNotNull(((ImageView) first.findViewById(R.id.mainphotoxbbx)).getDrawable());
        // The expected strings fix the exact formatting: the name capitalised, followed by the age
        // in brackets and a space, and the street capitalised.
        assertEquals("Asha (25) ", text(first, R.id.jina));
        assertEquals("0700 123 456", text(first, R.id.namba));
        assertEquals("Sinza", text(first, R.id.sehemu));
        assertEquals("Uzoefu miaka 3", text(first, R.id.maelezo));
        assertEquals("Kupika", text(first, R.id.maelezo1));
        View second = page(activity, 1);
        // Record 1 was saved but has no 1.jpg, so its page keeps an empty image and an empty name.
        assertNull(((ImageView) second.findViewById(R.id.mainphotoxbbx)).getDrawable());
        assertEquals("", text(second, R.id.jina));
    }

    @Test
    public void withoutExtrasThePagerStaysEmpty() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Without the "list" extra no adapter is set at all, so getAdapter returns null rather
        // than an empty adapter.
        assertNull(((ViewPager) activity.findViewById(R.id.container)).getAdapter());
    }

    @Test
    public void callButtonCallsOnlyWithPermission() {
        // These tests need no records for the call button or the menu, so an empty list is used.
        MainActivity activity = withList();
        activity.findViewById(R.id.fabt).performClick();
        // Without CALL_PHONE the click starts nothing; after the grant the same click starts
        // ACTION_CALL for the number checked below.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.fabt).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0700123456", call.getDataString());
    }

    @Test
    public void settingsOpensRegister() {
        MainActivity activity = withList();

        shadowOf(activity).clickMenuItem(R.id.action_settings);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(register.class.getName(), started.getComponent().getClassName());
        // Building the started intent into register also checks that its layout inflates.
        assertNotNull(Robolectric.buildActivity(register.class, started).setup().get());
    }
}
