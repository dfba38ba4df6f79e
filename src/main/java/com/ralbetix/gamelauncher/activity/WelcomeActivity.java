package com.ralbetix.gamelauncher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

/**
 * Onboarding pager. Skip, or Next on the last page, ends the flow through completeWelcome, which
 * clears the first-launch flag.
 */
public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private PageAdapter pagerAdapter;
    private LinearLayout layoutDots;
    private Button btnSkip, btnNext;


    private int[] slideLayouts;
    private GameLauncherPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new GameLauncherPrefs(this);
        // The layout flags exist only from Lollipop on. Together with the transparent status bar
        // set in changeStatusBarColor, they let slides draw under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // let the content draw behind the status bar
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        layoutDots = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);

        // layouts of all welcome sliders
        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4,
                R.layout.welcome_slide6,
                R.layout.welcome_slide5
        };

        // adding bottom dots
        updateDots(0);

        changeStatusBarColor();

        // The adapter reads slideLayouts for its count and layouts, so the array must be assigned
        // before this point.
        pagerAdapter = new PageAdapter(btnNext);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeWelcome();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // past the last page the welcome flow is completed
                int current = offsetFromCurrent(1);
                // current is the index of the page after the visible one. It equals
                // slideLayouts.length only on the last page, so Next there finishes the flow. With
                // six slides that means current 6 while on page 5.
                if (current < slideLayouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    completeWelcome();
                }
            }
        });
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // changing the next button text and hiding skip on the last page
            if (position == slideLayouts.length - 1) {
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                // still pages are left
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Rebuilds every dot on each call. currentPage must be a valid index into slideLayouts and
     * into both color arrays, because it picks the colors as well as the active dot.
     */
    private void updateDots(int currentPage) {
        dotViews = new TextView[slideLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        layoutDots.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(colorsInactive[currentPage]);
            layoutDots.addView(dotViews[i]);
        }

        // Skips highlighting when there are no slides, so index 0 is never read from an empty
        // array.
        if (dotViews.length > 0)
            dotViews[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Index relative to the visible page. On page 2, an add of 1 gives 3.
     */
    private int offsetFromCurrent(int add) {
        return viewPager.getCurrentItem() + add;
    }

    private TextView[] dotViews;

    public class PageAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Button nextButton;

        public PageAdapter(Button nextButton) {
            this.nextButton = nextButton;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);

            // Only the last slide has the policy text and checkbox. Its checkbox drives the
            // enabled state and text color of the shared Next button.
            if (position == slideLayouts.length - 1) {
                /*
                We want the button enable only when user agrees with the policy statement
                 */
                TextView policyStatement = view.findViewById(R.id.textViewPolicy);
                policyStatement.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_statement)));
                CheckBox checkboxAgreement = view.findViewById(R.id.checkboxPolicy);

                checkboxAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        nextButton.setEnabled(isChecked);
                        nextButton.setTextColor(isChecked ? getResources().getColor(R.color.colorWhite) : getResources().getColor(R.color.colorTextSecondary));
                    }
                });
                // Tapping the policy text opens PrivacyActivity on top. The welcome flow is not
                // finished.
                policyStatement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(WelcomeActivity.this, PrivacyActivity.class);
                        startActivity(i);
                    }
                });
            }
            // The inflated view is both added to the container and returned as the page key.
            // isViewFromObject depends on that identity.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // A page matches only the exact view object that instantiateItem returned.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * The pref is written before navigating, so the welcome screen is not marked pending again.
     * finish removes this activity from the back stack. The extra tells the next screen it was
     * opened from here.
     */
    private void completeWelcome() {
        prefs.setFirstTimeLaunch(false);
        Intent intent = new Intent(this, ManageHiddenAppActivity.class);
        intent.putExtra("fromWelcomeScreen", true);
        startActivity(intent);
        finish();
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Transparent only works alongside FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, added above.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
