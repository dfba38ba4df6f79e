/*
 * Hosts three tabbed pages over AppMain's category lists, which NewHomeActivity fills before this
 * screen opens. onCreate sets the static column and icon size values for the current orientation
 * before the pages are built. onDestroy empties the shared lists unless the screen is only being
 * recreated for a configuration change.
 */
package com.ralbetix.gamelauncher.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralbetix.gamelauncher.AppMain;
import com.ralbetix.gamelauncher.R;

import ui.fragments.CategoryAppFragment;

/**
 * Shows the games NewHomeActivity put into AppMain's category lists in three tabs: all, instant
 * games and mini games.
 */
public class CategoryActivity extends BaseAdActivity {
    /**
     * Grid columns and the icon size divisor, 5 in portrait and 7 in landscape as in
     * SeeAllActivity.
     */
    public static int columnCount = 5;
    /**
     * Static, so the value set by the latest onCreate is what every reader sees until the next
     * one.
     */
    public static int iconSizeFactor = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // An orientation that is neither landscape nor portrait keeps the value from the previous
        // run.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 7;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 5;
        }
        iconSizeFactor = columnCount;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the starting intent's title extra; without one it is null.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The lists are filled again for the next category; a rotation keeps them for the new
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations()) {
            AppMain.getInstance().getCategoryInstantApps().clear();
            AppMain.getInstance().getCategoryMiniGames().clear();
        }
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            // Only the page in view is moved to resumed; neighbouring pages the pager keeps loaded
            // stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The page index 0 to 2 is passed on, in the same order as the titles in getPageTitle.
            return CategoryAppFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed by position, so the array must keep getCount entries in tab order: all,
            // instant, mini.
            int[] titles = {R.string.category_tab_all, R.string.tab_instant_game, R.string.tab_mini_game};
            return getString(titles[position]);
        }
    }
}
