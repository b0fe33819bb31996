/*
 * Sets up the home screen. The pager adapter creates the three pages and, in instantiateItem,
 * keeps references to the first two. onResume uses those references to refresh after a language
 * change, and showFollowing uses the first. A page-change listener switches the header between the
 * for-you/following switch and a title, and colours the active tab. Tab clicks move the pager. The
 * upload and profile tabs lead to LoginActivity when no one is logged in.
 */
package com.renlerel.dp.videostatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.databinding.HomeBinding;
import app.feed.CategoryFragment;
import app.feed.LatestFragment;
import app.feed.VideoListFragment;

/**
 * Home screen: a pager of the latest feed, trending and categories under a bottom tab bar.
 */
public class MainActivity extends AppCompatActivity {

    public HomeBinding binding;
    public App app;
    /**
     * Null until the pager instantiates page 0. It is also reassigned when a restored pager hands
     * back an existing fragment.
     */
    public LatestFragment latestFragment;
    public VideoListFragment trendingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (HomeBinding) DataBindingUtil.setContentView(this, R.layout.activity_main);
        app = App.instance;

        // With this behaviour, only the page on screen is resumed; the other pages stay in the
        // started state.
        binding.pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the latest feed and 1 is trending. Every other position gives
                // categories.
                if (position == 0) return new LatestFragment();
                if (position == 1) return new VideoListFragment();
                return new CategoryFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A restored pager hands back its old fragments without calling getItem.
                Object fragment = super.instantiateItem(container, position);
                // These casts depend on getItem's order: position 0 is a LatestFragment and 1 a
                // VideoListFragment.
                if (position == 0) latestFragment = (LatestFragment) fragment;
                if (position == 1) trendingFragment = (VideoListFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                // Three pages, matching getItem's mapping and the three tab labels coloured in
                // onPageSelected.
                return 3;
            }
        });
        // A limit of 2 keeps every page within two positions of the current one. With three pages,
        // all of them are created at start and none are destroyed while swiping, so the stored
        // fragment references stay valid.
        binding.pager.setOffscreenPageLimit(2);
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The for-you/following switch belongs to the home feed; other pages show a title.
                binding.homeTabs.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                binding.titleText.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                // Position 0 hides the title, so the "Categories" text it also receives there is
                // never seen. Position 1 shows "Trending" and position 2 shows "Categories".
                binding.titleText.setText(position == 1 ? "Trending" : "Categories");
                // The tab of the page that shows is the coloured one.
                int[] labels = {R.id.text_home, R.id.text_trending, R.id.text_categories};
                // labels[i] is the tab for page i. The matching one gets colorPrimary and the
                // other two get grey 0xFF757575.
                for (int i = 0; i < labels.length; i++) {
                    ((TextView) findViewById(labels[i])).setTextColor(i == position
                            ? getResources().getColor(R.color.colorPrimary) : 0xFF757575);
                }
            }
        });

        // Each tab is bound to its page index through pageClick.
        binding.homeTab.setOnClickListener(pageClick(0));
        binding.trendingTab.setOnClickListener(pageClick(1));
        binding.categoriesTab.setOnClickListener(pageClick(2));
        binding.foryouText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowing(false);
            }
        });
        binding.followingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowing(true);
            }
        });
        binding.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        binding.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        binding.uploadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in goes to the login form instead of the upload screen.
                startActivity(new Intent(MainActivity.this,
                        app.isLoggedIn() ? UploadActivity.class : LoginActivity.class));
            }
        });
        binding.profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, UserProfileActivity.class);
                    // Opens the logged-in user's own profile by passing their session id as
                    // "userid".
                    intent.putExtra("userid", app.getSessionUserId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        });

        // SplashActivity2 sets the linked video as current before it starts this screen.
        if (getIntent().getBooleanExtra("deeplink", false)) {
            // The player opens on top of this screen, so going back from it returns to the home
            // feed.
            startActivity(new Intent(this, VideoPlayerActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Content preference sets the flag: the feeds loaded so far reload their first page in the
        // chosen languages, as a pull-to-refresh does; feeds not loaded yet ask with them anyway.
        if (app.isLanguageUpdated()) {
            // The flag is cleared before refreshing, so a single language change causes only one
            // refresh, even across several resumes.
            app.setLanguageUpdated(false);
            // A non-null view means the latest feed has been created and shown, so there is a
            // loaded list to refresh.
            if (latestFragment != null && latestFragment.getView() != null) {
                latestFragment.refresh();
            }
            if (trendingFragment != null && trendingFragment.loaded) {
                trendingFragment.refresh();
            }
        }
    }

    /**
     * Returns a click listener that moves the pager to `page`. The parameter is final so the
     * anonymous class can capture it.
     */
    private View.OnClickListener pageClick(final int page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.pager.setCurrentItem(page);
            }
        };
    }

    /**
     * Marks the chosen side dark (0xFF212121) and the other grey, then passes the choice to the
     * latest feed. This relies on latestFragment being set, which the offscreen limit ensures once
     * the pager has started.
     */
    private void showFollowing(boolean following) {
        binding.foryouText.setTextColor(following ? 0xFF757575 : 0xFF212121);
        binding.followingText.setTextColor(following ? 0xFF212121 : 0xFF757575);
        latestFragment.setFollowing(following);
    }
}
