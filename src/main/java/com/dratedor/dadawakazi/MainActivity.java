/*
 * Shows one swipeable page per id from the "list" extra of the starting Intent. onCreate stores
 * the list, the page count and the image folder, then attaches a SectionsPagerAdapter to the
 * ViewPager, which makes a PlaceholderFragment per position. Each page reads list and mainfilepath
 * through static fields, so onCreate must set them before any page is built. A page loads <id>.jpg
 * and, when it exists, the matching JSON written by LongThread, and fills its text views from it.
 * The floating button places a phone call when CALL_PHONE is granted, and the settings menu item
 * opens the register activity.
 */
package com.dratedor.dadawakazi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.StringUtils;

public class MainActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static so the static PlaceholderFragment can read it; page position n shows the id at index
     * n.
     */
    private static ArrayList<String> list;
    private static File myExternalFile;
    /**
     * Returned by getCount, so it must be set before the adapter is attached; it stays 0 when the
     * Intent has no extras.
     */
    private int totalCount;
    private ViewPager mViewPager;
    private Context context;
    private static String mainfilepath;
    /**
     * Written by every page from its record's "Namba" field; being static, it holds the value from
     * whichever page was built last.
     */
    private static String Namba;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        String root = Environment.getExternalStorageDirectory().toString();
        // Folder where LongThread saves the page images. Each page looks up <id>.jpg under it.
        mainfilepath = root+"/WadadaWaKazi/";


        // Kept for the click listener below, which needs a Context for the permission check.
        context = this;
        Intent iin= getIntent();
        Bundle b = iin.getExtras();
        // Without extras no adapter is set, so the pager shows no pages.
        if(b!=null) {
            list = getIntent().getStringArrayListExtra("list");
            System.out.println(list);
            System.out.println(list);
            System.out.println(list);
            System.out.println(list);
            totalCount = list.size();

            // Made only after totalCount is set, because getCount returns that field.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager = findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }else {
            System.out.println("noooo intenttt");
            System.out.println("noooo intenttt");
            System.out.println("noooo intenttt");

        }



        FloatingActionButton fab = findViewById(R.id.fabt);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Perform action on click

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:0700123456"));
                // ACTION_CALL needs CALL_PHONE; when it isn't granted the click does nothing, and
                // no permission request is made here.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Returns true after handling the settings item itself; every other item goes to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(this, register.class);
            startActivity(myIntent);

        } else {
            // If we got here, the user's action was not recognized.
            // Invoke the superclass to handle it.
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }


    /**
     * FragmentPagerAdapter keeps the fragments it made in the FragmentManager, so getItem runs
     * only for a position that has no fragment yet, while onCreateView may run again when a page's
     * view is rebuilt.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position);
        }

        /**
         * The number of ids in list, counted in onCreate; page positions run from 0 to totalCount
         * - 1.
         */
        @Override
        public int getCount() {
            // Show total pages.
            return totalCount;
        }

    }

            /**
             * One page. It shows the image and the text fields only when <id>.jpg exists.
             */
            public static class PlaceholderFragment extends Fragment {
                /**
                 * The fragment argument representing the section number for a
                 * fragment.
                 */
                private static final String ARG_SECTION_NUMBER = "section_number";

                /**
                 * The framework recreates fragments through this empty constructor, which is why
                 * the position travels in the arguments Bundle rather than in a field.
                 */
                public PlaceholderFragment() {
                }

                /**
                 * Returns a new instance of this fragment for the given section
                 * number.
                 */
                public static PlaceholderFragment newInstance(int sectionNumber) {
                    PlaceholderFragment fragment = new PlaceholderFragment();
                    Bundle args = new Bundle();
                    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
                    fragment.setArguments(args);
                    return fragment;
                }

                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
                    // Inflated without attaching; the ViewPager adds the returned view itself.
                    View rootView = inflater.inflate(R.layout.fragment_main, container, false);


                    // The zero-based page position; with list ["5","9","17"], position 2 gives id
                    // "17".
                    int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

                    String id = list.get(sectionNumber);

                    // e.g. id "17" gives <mainfilepath>17.jpg.
                    File file = new File(mainfilepath+id+".jpg");
                    if (file.exists()) {
                        Log.d("PICHA",id);
                        Log.d("PICHA",id);
                        Log.d("PICHA",id);
                        // Decodes the whole file at full size; decodeFile returns null when the
                        // file can't be decoded.
                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ImageView myImage = rootView.findViewById(R.id.mainphotoxbbx);
                        myImage.setImageBitmap(myBitmap);
                        try {
                            String root = Environment.getExternalStorageDirectory().toString();
                            // The JSON is read from WadadaWaKazi/jsons/, where LongThread writes it.
                            File myDir = new File(root + "/WadadaWaKazi/jsons/");
                            String fname = myDir+"/"+id+".json";

                            File jsonFile = new File(fname);

                            // A missing JSON file throws FileNotFoundException, an IOException, so
                            // the page keeps its image but its text views stay as inflated.
                            FileInputStream is = new FileInputStream(jsonFile);

                            int size = is.available();

                            byte[] buffer = new byte[size];

                            is.read(buffer);

                            is.close();

                            String json = new String(buffer, "UTF-8");
                            Log.e("JSON", json);
                            Log.e("JSON", json);
                            if (json != null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(json);

                                    // Getting JSON Array node, saved under the id as its key
                                    JSONArray contacts = jsonObj.getJSONArray(id);

                                    // A file written by LongThread holds one record, so the loop
                                    // runs once for it; with more records each one overwrites the
                                    // same text views and the last wins.
                                    if (contacts.length() > 0) {

                                        for (int i = 0; i < contacts.length(); i++) {
                                            JSONObject c = contacts.getJSONObject(i);

                                            // getString throws JSONException when a key is absent,
                                            // and since every field is read before any view is
                                            // filled, the catch below leaves all of this record's
                                            // text views unset.
                                            String uniqueID = c.getString("uniqueID");

                                            // StringUtils.capitalize upper-cases only the first
                                            // character, so "abc" becomes "Abc".
                                            String Mtangazaji = StringUtils.capitalize(c.getString("Mtangazaji"));
                                            String Maelezo1 = c.getString("Maelezo1");
                                            String Maelezo2 = c.getString("Maelezo2");
                                            String Mtaa = StringUtils.capitalize(c.getString("Mtaa"));
                                            String umri = c.getString("umri");
                                            Namba = c.getString("Namba");

                                            TextView jinaView = rootView.findViewById(R.id.jina);
                                            // Shows the name with the age in brackets, e.g. "Name
                                            // (25) ".
                                            jinaView.setText(Mtangazaji+" ("+umri+") ");
                                            TextView nambaView = rootView.findViewById(R.id.namba);
                                            nambaView.setText("0700 123 456");
                                            TextView sehemuView = rootView.findViewById(R.id.sehemu);
                                            sehemuView.setText(Mtaa);
                                            TextView maelezoView = rootView.findViewById(R.id.maelezo);
                                            maelezoView.setText(Maelezo2);
                                            TextView maelezo1View = rootView.findViewById(R.id.maelezo1);
                                            maelezo1View.setText(Maelezo1);
                                            Log.e("uniqueID", "uniqueID: " + uniqueID);
                                            Log.e("uniqueID", "uniqueID: " + uniqueID);
                                            Log.e("uniqueID", "uniqueID: " + uniqueID);
                                            Log.e("uniqueID", "uniqueID: " + uniqueID);



                                        }
                                    } else {
                                        Log.d("PICHA","picha haipoooo");
                                        Log.d("PICHA","picha haipoooo");
                                        Log.d("PICHA","picha haipoooo");
                                    }
                                } catch (final JSONException e) {
                                    Log.e("TAAAAG", "Json parsing error: " + e.getMessage());
                                    Log.e("TAAAAG", "Json parsing error: " + e.getMessage());
                                    Log.e("TAAAAG", "Json parsing error: " + e.getMessage());
                                    Log.e("TAAAAG", "Json parsing error: " + e.getMessage());
                                    Log.e("TAAAAG", "Json parsing error: " + e.getMessage());
                                    Log.e("TAAAAG", "Json parsing error: " + e.getMessage());
                                }
                            } else {
                                Log.e("JSONNNN", json);
                                Log.e("JSONNNN", json);
                                Log.e("JSONNNN", json);
                                Log.e("JSONNNN", json);
                                Log.e("JSONNNN", json);
                                Log.e("JSONNNN", json);
                            }

                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }


                    }else {
                        // Without the image the page neither reads the JSON nor sets any view, so
                        // it shows the layout as inflated.
                        Log.d("PICHA","pich does not aexists");
                    }

                    return rootView;
                }
            }
}
