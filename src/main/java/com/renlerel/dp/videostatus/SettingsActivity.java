package com.renlerel.dp.videostatus;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.feed.MenuFragment;

import b.b.k.l;
import b.m.a.r;

public class SettingsActivity extends l {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
            m().c(true);
            m().a("Settings");
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
            MenuFragment fragment = new MenuFragment();
            // Adds MenuFragment to the frameLayout container and commits it; this runs on every
            // onCreate, including recreation.
            r transaction = g().a();
            transaction.a(R.id.frameLayout, fragment, null, 1);
            transaction.a();


        }
    @Override
    public boolean q() {
        onBackPressed();
        return super.q();
    }
}
