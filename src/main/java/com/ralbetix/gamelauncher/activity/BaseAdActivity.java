package com.ralbetix.gamelauncher.activity;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.util.DebugLogger;

import app.adapter.AppAdapter;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.bumptech.glide.load.MultiTransformation;

import nl.dionsegijn.konfetti.KonfettiView;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Base for screens that use interstitial and rewarded ads. An earned reward is handled in
 * onResume, which plays the unlock animation for the app passed to unlockApp.
 */
public class BaseAdActivity extends AppCompatActivity {


    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private AppAdapter app;
    private boolean rewardEarned;
    /**
     * Static, so the value is shared by every activity in the process, not held per instance.
     */
    public static boolean adsEnabled;

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static void setAdsEnabled(boolean value) {
        adsEnabled = value;
    }

    public boolean hasRewardedAd() {
        return rewardedAd != null;
    }

    /**
     * Loading is asynchronous. interstitialAd stays null until the success callback runs. Returns
     * this so calls can be chained.
     */
    public BaseAdActivity loadInterstitialAd(final Activity activity) {
        DebugLogger.log("BaseActivity loadInterstitialAd");
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, getResources().getString(R.string.interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error.
                        DebugLogger.log("onAdFailedToLoad:" + adError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // Callbacks can only be attached once an ad object exists, so this happens
                        // inside the load callback.
                        setInterstitialCallbacks();
                        DebugLogger.log("onAdLoaded");
                    }
                });
        return this;
    }

    public void loadRewardedAd() {
        // Skips the request while an ad is already held, so at most one loaded rewarded ad is
        // kept.
        if (rewardedAd != null) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getResources().getString(R.string.rewarded_ad_unit), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the error and log it
                DebugLogger.log("onAdFailedToLoad:" + adError.getMessage());
                rewardedAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                setRewardedCallbacks();
                DebugLogger.log("RewardedAd onAdLoaded");
            }
        });
    }

    public void setInterstitialCallbacks() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                DebugLogger.log("The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                DebugLogger.log("The ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // An ad is dropped once shown, so each one is shown at most once. Showing again
                // needs a new load.
                interstitialAd = null;
                DebugLogger.log("The ad was shown.");
            }
        });
    }

    public void setRewardedCallbacks() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                DebugLogger.log("Ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                DebugLogger.log("Ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                DebugLogger.log("Ad was shown.");
                // Cleared once shown. hasRewardedAd turns false until loadRewardedAd succeeds
                // again.
                rewardedAd = null;
            }
        });
    }


    protected void showInterstitial(Activity activity) {
        // Show the ad if it's ready, otherwise just log it.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        } else {
            DebugLogger.log("The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Uses the adapter stored by unlockApp. It shows the unlocked overlay with confetti, then
     * after 5 seconds unlocks the app, requests the next rewarded ad and hides the overlay.
     */
    public void showPremiumUnlockedAnimation() {
        final InstantApp unlockedApp = app.getSelectedApp();
        if (unlockedApp == null)
            DebugLogger.log("showPremiumAppUnlockedAnimation app==null");
        final View layout = findViewById(R.id.layoutGameUnlocked);
        final ImageView imgIcon = layout.findViewById(R.id.imageViewIcon);
        TextView tvAppName = layout.findViewById(R.id.textViewAppName);
        final LottieAnimationView lottieView = layout.findViewById(R.id.lottieView);

        lottieView.playAnimation();
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                DebugLogger.log("onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLogger.log("onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLogger.log("onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                DebugLogger.log("onAnimationRepeat");
            }
        });

        KonfettiView konfettiView = findViewById(R.id.viewKonfetti);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // The confetti origin is the screen centre. A 1080x1920 screen gives 540, 960.
        width = width / 2;
        height = height / 2;
        Glide.with(this)
                .load(unlockedApp.getIconDrawable() == null ? unlockedApp.getIcon() : unlockedApp.getIconDrawable())
                .centerCrop()
                .placeholder(R.drawable.ic_place_holder)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(64)))
                .into(imgIcon);

        tvAppName.setText(unlockedApp.getName());
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 10f)
                .setFadeOutEnabled(true)

                .setTimeToLive(5000L)
                .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                .addSizes(new Size(12, 5f), new Size(16, 6f))
                .setPosition(width, height)
                .burst(500);
        layout.setVisibility(View.VISIBLE);
        // The rewarded ad reload waits until here, because the previous ad was cleared when shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //unlock current context app
                app.onGameUnlocked();
                loadRewardedAd();
                layout.setVisibility(View.GONE);
            }
        }, 5000);

    }

    /**
     * Does nothing but log when no ad is loaded. Callers can check hasRewardedAd first.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            // Enable ads in order to show the rewarded ad
            setAdsEnabled(true);
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    DebugLogger.log("The user earned the reward.");
                    rewardItem.getType();
                    rewardItem.getAmount();
                    // Only sets a flag. The unlock itself waits for onResume, after the ad has
                    // closed and this activity is back in front.
                    rewardEarned = true;
                }
            });

        } else {
            DebugLogger.log("The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Stores the adapter so the later unlock animation knows which app to unlock.
     */
    public void unlockApp(AppAdapter appAdapter) {
        this.app = appAdapter;
        showRewardedAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloads so a rewarded ad can be ready when the user asks for it.
        loadRewardedAd();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requires both an earned reward and an adapter. The flag is reset so the animation plays
        // once per reward.
        if (rewardEarned && app != null) {
            showPremiumUnlockedAnimation();
            rewardEarned = false;
        }
    }
}
