/*
 * Shows the activity_home layout and puts a HomeFragment into its container the first time the
 * activity is created.
 */
package com.alrotix.customer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrotix.customer.fragment.HomeFragment;

/**
 * The launcher: hosts the home screen.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // On recreation the fragment manager restores the fragment itself, so adding another here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new HomeFragment())
                    .commitNow();
        }
    }
}
