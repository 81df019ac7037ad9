/*
 * Drives the whole flow on Robolectric and prints what it sees instead of asserting. Presplash's
 * permission request is answered with every permission granted, and the splash intent it starts is
 * used to build splash. The main looper is then pumped until splash starts MainActivity, and that
 * intent builds MainActivity, whose pages are printed one by one. Each stage takes the Intent
 * captured by the shadow of the activity before it, so the stages must run in this order.
 */
package com.dratedor.dadawakazi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as a user does, against the listing stand-in in stubs/server (start it
 * first, see README.md), and prints what each page shows. Surefire's default includes skip it:
 * mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        presplash first = Robolectric.setupActivity(presplash.class);
        first.findViewById(R.id.ndioNNcX).performClick();
        System.out.println("presplash asks: " + shadowOf(first).getNextStartedActivity().getAction());
        // Granting in the shadow application as well makes later permission checks pass, not only
        // this one callback.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Every entry is granted, so RuntimePermissionsActivity calls onPermissionsGranted with
        // request code 20.
        first.onRequestPermissionsResult(20, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent toSplash = shadowOf(first).getNextStartedActivity();
        System.out.println("presplash opens: " + toSplash.getComponent().getShortClassName());
        Thread.sleep(200); // presplash prepares the folders on a thread of its own

        splash loading = Robolectric.buildActivity(splash.class, toSplash).setup().get();
        Intent toMain = null;
        // Polls for up to 20 seconds; idling the main looper is what delivers the LongThread
        // reports to splash's handler, which starts MainActivity after the last one.
        for (long end = System.currentTimeMillis() + 20000; toMain == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            toMain = shadowOf(loading).getNextStartedActivity();
        }
        // Returns instead of failing, so an unreachable server ends the run quietly.
        if (toMain == null) {
            System.out.println("splash opened nothing: is the stand-in in stubs/server running?");
            return;
        }
        System.out.println("splash opens: " + toMain.getComponent().getShortClassName() + " list=" + toMain.getStringArrayListExtra("list"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ViewPager pager = main.findViewById(R.id.container);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Switching without smooth scrolling and then idling lets the pager create the page's
            // fragment before it is looked up by its tag.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            View page = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.container + ":" + i).getView();
            System.out.println("page " + i + ": jina=" + text(page, R.id.jina) + "| namba=" + text(page, R.id.namba)
                    + "| sehemu=" + text(page, R.id.sehemu) + "| maelezo=" + text(page, R.id.maelezo)
                    + "| maelezo1=" + text(page, R.id.maelezo1) + "| image set="
                    + (((ImageView) page.findViewById(R.id.mainphotoxbbx)).getDrawable() != null));
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
