package com.renlerel.dp.videostatus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.feed.ProfileFragment;

/**
 * Hosts the login form (ProfileFragment); the form ends this screen with RESULT_OK once logged in.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Login");
        // On recreation the fragment manager restores the form itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new ProfileFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back, so leaving this way never finishes with RESULT_OK.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
