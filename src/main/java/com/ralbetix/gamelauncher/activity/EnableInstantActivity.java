/*
 * Shows a five-image guide in a ViewPager that advances by itself every two seconds, with a row of
 * dots marking the current image. Two buttons sit below it: one just closes the screen, and the
 * other records in GameLauncherPrefs that the guide was completed and then opens the store app.
 * onCreate wires everything up and starts a self-rescheduling Handler loop that moves the pager.
 * The pager's page-change listener then calls updateDots. The adapter and updateDots both read
 * imageIds, so imageIds must be assigned before updateDots(0) and setAdapter run.
 */
package com.ralbetix.gamelauncher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

public class EnableInstantActivity
extends AppCompatActivity {
    private Button buttonGoBack;
    private Button buttonOpenStore;
    private LinearLayout dotsLayout;
    /**
     * Only onPageSelected does any work: each page change made by setCurrentItem redraws the dot
     * row for the new position.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            EnableInstantActivity.this.updateDots(position);
        }
    };
    private ImagePagerAdapter imagePagerAdapter;
    private int[] imageIds;
    /**
     * Index of the page the timer shows next; it starts at 1 because page 0 is already on screen
     * when the pager is first attached.
     */
    private int currentPage = 1;
    private TextView[] dots;
    private GameLauncherPrefs prefs;
    private ViewPager viewPager;

    /**
     * Rebuilds every dot on each page change and highlights the dot at index selectedPage, which
     * must be below imageIds.length; imageIds must be set before the first call.
     */
    private void updateDots(int selectedPage) {
        this.dots = new TextView[this.imageIds.length];
        this.dotsLayout.removeAllViews();
        for (int i = 0; i < this.dots.length; ++i) {
            this.dots[i] = new TextView(this);
            // The HTML entity renders as a bullet character, one per image.
            this.dots[i].setText(Html.fromHtml("&#8226;"));
            this.dots[i].setTextSize(35.0f);
            // Every dot starts silver; only the selected one is recolored after the loop.
            this.dots[i].setTextColor(this.getResources().getColor(R.color.colorSilver));
            this.dotsLayout.addView(this.dots[i]);
        }
        // Guards against an empty image array, where indexing dots[selectedPage] would throw.
        if (this.dots.length > 0) {
            this.dots[selectedPage].setTextColor(this.getResources().getColor(R.color.colorTextPrimary));
        }
    }

    public void openPlayStore() {
        // The guide flag is saved before the store opens, so it is set whatever the user then does
        // in the store.
        this.prefs.setEnableInstantGuide(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps"));
        // Restricting the intent to the Play Store package makes the store app handle the link
        // rather than a browser or chooser.
        intent.setPackage("com.android.vending");
        this.startActivity(intent);
        // Finishing removes the guide from the back stack, so backing out of the store does not
        // return here.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_enable_instant);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Shows the up arrow, which arrives as android.R.id.home in onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.prefs = new GameLauncherPrefs(this);
        this.viewPager = this.findViewById(R.id.view_pager);
        this.dotsLayout = this.findViewById(R.id.layoutDots);
        this.buttonOpenStore = this.findViewById(R.id.buttonOpenStore);
        this.buttonGoBack = this.findViewById(R.id.buttonGoBack);
        this.imageIds = new int[]{R.drawable.guide_instnt0, R.drawable.guide_instnt1, R.drawable.guide_instnt2, R.drawable.guide_instnt3, R.drawable.guide_instnt4};
        // Draws the initial dot row for page 0, because the change listener is only registered
        // afterwards.
        this.updateDots(0);
        this.imagePagerAdapter = new ImagePagerAdapter();
        this.viewPager.setAdapter(this.imagePagerAdapter);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        // Consume all touches so the user cannot swipe the pager manually
        this.viewPager.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.buttonGoBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                EnableInstantActivity.this.finish();
            }
        });
        this.buttonOpenStore.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                EnableInstantActivity.this.openPlayStore();
            }
        });
        // Advance the guide every two seconds, wrapping around at the end
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                // This check is what ends the rescheduling chain, since the runnable is never
                // removed from the handler.
                if (EnableInstantActivity.this.isDestroyed()) return;
                // Trace with five images: currentPage goes 1, 2, 3, 4; after page 4 is shown it
                // becomes 5, equals the length and wraps to 0, giving the cycle 0→1→2→3→4→0 at
                // two-second steps.
                EnableInstantActivity.this.viewPager.setCurrentItem(EnableInstantActivity.this.currentPage);
                ++EnableInstantActivity.this.currentPage;
                if (EnableInstantActivity.this.currentPage == EnableInstantActivity.this.imageIds.length) {
                    EnableInstantActivity.this.currentPage = 0;
                }
                // Reschedules itself, so the loop runs until the activity is destroyed.
                handler.postDelayed(this, 2000L);
            }
        }, 2000L);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the screen, and super is still called afterwards for every item.
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds one ImageView per page on demand and uses that view itself as the page key. That is
     * why isViewFromObject compares by identity and destroyItem can cast the key back to a View.
     */
    public class ImagePagerAdapter
    extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView((View)object);
        }

        @Override
        public int getCount() {
            // The page count follows imageIds, matching the number of dots built in updateDots.
            return EnableInstantActivity.this.imageIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            ImageView imageView = new ImageView(viewGroup.getContext());
            // Glide loads the drawable resource into the view asynchronously, center-cropped to
            // fill it.
            Glide.with(viewGroup.getContext()).load(EnableInstantActivity.this.imageIds[position]).centerCrop().into(imageView);
            viewGroup.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
