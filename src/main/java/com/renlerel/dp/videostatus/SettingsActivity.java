package com.renlerel.dp.videostatus;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.feed.MenuFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class SettingsActivity extends AppCompatActivity {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
            MenuFragment fragment = new MenuFragment();
            // Adds MenuFragment to the frameLayout container and commits it on the first
            // onCreate; a recreated activity gets the restored one back from its fragment manager.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.frameLayout, fragment);
                transaction.commit();
            }


        }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
