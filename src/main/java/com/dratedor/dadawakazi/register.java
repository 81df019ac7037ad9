/*
 * Only inflates activity_register when created; it keeps no state and reads nothing from the
 * intent that starts it.
 */
package com.dratedor.dadawakazi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Register screen, opened from MainActivity's settings item.
 */
public class register extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }
}
