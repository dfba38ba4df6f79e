/*
 * Shows a grid of game entries taken from a static list, with an optional native ad item spanning
 * a full row and a floating button that launches a random entry. onCreate copies instantApps into
 * the activity's own list, sets the grid to 7 columns in landscape or 5 in portrait, and starts
 * one native ad load unless ads were removed in preferences. A random launch opens http links in
 * MiniGameActivity and sends other values to the store, after a notice dialog the first time.
 * onConfigurationChanged rebuilds the adapter and layout manager for the new column count and
 * reattaches any ad already loaded.
 */
package com.ralbetix.gamelauncher.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.util.DebugLogger;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import app.adapter.AppAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SeeAllActivity extends BaseAdActivity {
    /**
     * Read only in onCreate, which adds its entries to apps, so changes made to it later do not
     * reach a screen that is already open.
     */
    public static List<InstantApp> instantApps = new ArrayList<>();
    /**
     * Static, so its value is shared by every instance; onCreate and onConfigurationChanged set 7
     * for landscape and 5 for portrait, and leave it unchanged for any other orientation value.
     */
    public static int spanCount = 5;
    protected RecyclerView recyclerView;
    // The native ad item spans the whole row.
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // With spanCount 5, the ad position takes all 5 columns and each other position takes
            // 1. The adapter field is read on each call, so this follows whichever adapter is
            // current.
            if (adapter.getAdIndex() == position) {
                return spanCount;
            } else {
                return 1;
            }
        }
    };
    private AdLoader adLoader;
    /**
     * Keeps the last loaded ad so that onConfigurationChanged can hand it to the adapter it
     * rebuilds.
     */
    private Object nativeAd;
    private List<NativeAd> nativeAds = new ArrayList<>();
    private List<Object> apps = new ArrayList<>();
    private Random random = new Random();
    private FloatingActionButton fab;
    private AppAdapter adapter;
    private GameLauncherPrefs adSettings;
    /**
     * If true while ads are enabled, onResume skips the interstitial once and clears the flag.
     */
    private boolean skipResumeCheck;
    private void loadNativeAds() {

        DebugLogger.log("loadNativeAds");
        String adUnitId = getResources().getString(R.string.native_ad_unit_id);

        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        // The listener passes the ad on only when the loader has stopped loading and an adapter
        // exists, with true as the second argument, unlike the false used after rotation.
        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(final NativeAd ad) {
                DebugLogger.log("onNativeAdLoaded");
                nativeAd = ad;
                if (!adLoader.isLoading()) {
                    if (adapter != null) {
                        if (nativeAd != null) {
                            adapter.setNativeAd(nativeAd, true);
                        }
                    }
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Log the failure.
                super.onAdFailedToLoad(error);

                // nativeAd keeps its previous value and the adapter is not told of the failure.
                Log.v("MainActivity", error.toString());
            }
        }).build();
        // Requests a single ad.
        adLoader.loadAds(new AdRequest.Builder().build(), 1);

    }
    public void openApp(){
        // Picks one entry at random; an empty list has none to pick, since nextInt(0) throws.
        // Every element is cast to InstantApp, so the list must hold only that type.
        if (apps.isEmpty()) return;
        int index = random.nextInt(apps.size());
        // Any link containing "http" counts as a web game; anything else is used as a package id,
        // so "com.example.game" becomes the details URL with id=com.example.game and launch=true.
        if(((InstantApp) apps.get(index)).getOpenLink().contains("http")){
            Intent intent = new Intent(this, MiniGameActivity.class);
            intent.putExtra("url",((InstantApp) apps.get(index)).getOpenLink());
            intent.putExtra("orientation",((InstantApp) apps.get(index)).getOrientation());
            startActivity(intent);
        }else{
            // Until the notice is accepted, the dialog is shown instead of the store. Its agree
            // button calls openApp again, which draws a fresh random index and may pick a
            // different entry.
            if(!adSettings.isBoredButtonNotice()){
                showBoredDialog();
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details").buildUpon().
                        appendQueryParameter("id", ((InstantApp) apps.get(index)).getOpenLink())
                        .appendQueryParameter("launch", "true").build());
                // Restricts the intent to the store app; when it is absent, startActivity throws
                // ActivityNotFoundException and a toast is shown instead.
                intent.setPackage("com.android.vending");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    Toast.makeText(this, getString(R.string.google_play_store_not_installed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    public void showBoredDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog supplies its own container.
        View dialogView = inflater.inflate(R.layout.bored_button_notice_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(dialogView);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        Button buttonUpdate = dialogView.findViewById(R.id.buttonUpdate);
        TextView textViewCancel = dialogView.findViewById(R.id.textViewCancel);
        TextView textViewTitle = dialogView.findViewById(R.id.textViewTitle);
        TextView textViewMessage = dialogView.findViewById(R.id.textViewMessage);
        textViewTitle.setText(getResources().getString(R.string.bored_button_title));
        // The message string is parsed as HTML so its markup renders as styled text.
        textViewMessage.setText(Html.fromHtml(getResources().getString(R.string.bored_button_message)));
        buttonUpdate.setText(getResources().getString(R.string.agree_continue));
        textViewCancel.setText(getResources().getString(R.string.go_back));
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before openApp runs again, so the repeated call does not show
                // this dialog a second time.
                adSettings.setBoredButtonNotice(true);
                dialog.dismiss();
                openApp();
            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 7;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 5;
        }

        // A new adapter over the same apps list; it must be assigned before the layout is set,
        // because spanSizeLookup reads this field to find the ad position.
        adapter = new AppAdapter(this, apps, 0);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // Reattaches an ad that was already loaded, so the rebuilt grid keeps it.
        if (nativeAd != null)
            adapter.setNativeAd(nativeAd, false);

        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all);

        // spanCount is static and may still hold a value from another instance, so it is set here
        // from the current orientation.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 7;
        } else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 5;
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adSettings = new GameLauncherPrefs(this);
        // Loading starts before recyclerView and adapter are set; the loaded listener's null check
        // on adapter covers an ad arriving with no adapter assigned yet.
        if (!adSettings.isAdRemoved())
            loadNativeAds();
        recyclerView = findViewById(R.id.recyclerview);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        // apps belongs to this instance, so each screen starts from the static list's contents at
        // creation time.
        apps.addAll(instantApps);


        adapter = new AppAdapter(this, apps, 0);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        recyclerView.setAdapter(adapter);
        fab = findViewById(R.id.fab);
        // The random-launch button shows only when the title differs, ignoring case, from the
        // installed apps string and the bored-button preference is on.
        if (!getIntent().getStringExtra("title").equalsIgnoreCase(getString(R.string.installed_apps)) && adSettings.isBoredButton()) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume after onCreate, so an interstitial can appear as soon
        // as the screen opens.
        if(!adSettings.isAdRemoved() && !skipResumeCheck){
            showInterstitial(this);
        }else{
            skipResumeCheck = false;
        }
    }
}
