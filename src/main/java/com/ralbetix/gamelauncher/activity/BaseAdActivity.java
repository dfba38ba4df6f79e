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

import d5.a_2;
import d5.b_2;
import d5.c_2;

import j4.f_2;
import j4.k_2;
import j4.m_2;
import j4.q_2;

import m2.g_2;

import nl.dionsegijn.konfetti.KonfettiView;

import ra.d_2;

import v2.i_2;
import v2.y_2;

/**
 * Base for screens that use interstitial and rewarded ads. An earned reward is handled in
 * onResume, which plays the unlock animation for the app passed to unlockApp.
 */
public class BaseAdActivity extends AppCompatActivity {


    private u4.a_2 interstitialAd;
    private b_2 rewardedAd;
    private AppAdapter app;
    private boolean rewardEarned;
    /**
     * Static, so the value is shared by every activity in the process, not held per instance.
     */
    public static boolean adsEnabled;

    public static boolean isAdsEnabled() {
        boolean ads = adsEnabled;
        return ads;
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
        f_2 adRequest = new f_2.a_2().d();

        u4.a_2.a(activity, getResources().getString(R.string.interstitial), adRequest,
                new u4.b_2() {
                    @Override
                    public void a(m_2 adError) {
                        // Handle the error.
                        DebugLogger.log("onAdFailedToLoad:" + adError.c());
                        interstitialAd = null;
                    }

                    @Override
                    public void b(u4.a_2 ad) {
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
        f_2 adRequest = new f_2.a_2().d();
        b_2.a(this, getResources().getString(R.string.rewarded_ad_unit), adRequest, new c_2() {
            @Override
            public void a(m_2 adError) {
                // Handle the error and log it
                DebugLogger.log("onAdFailedToLoad:" + adError.c());
                rewardedAd = null;
            }

            @Override
            public void b(b_2 ad) {
                rewardedAd = ad;
                setRewardedCallbacks();
                DebugLogger.log("RewardedAd onAdLoaded");
            }
        });
    }

    public void setInterstitialCallbacks() {
        interstitialAd.b(new k_2() {
            @Override
            public void a() {
                DebugLogger.log("The ad was dismissed.");
            }

            @Override
            public void b(j4.a_2 adError) {
                DebugLogger.log("The ad failed to show.");
            }

            @Override
            public void c() {
                // An ad is dropped once shown, so each one is shown at most once. Showing again
                // needs a new load.
                interstitialAd = null;
                DebugLogger.log("The ad was shown.");
            }
        });
    }

    public void setRewardedCallbacks() {
        rewardedAd.b(new k_2() {
            @Override
            public void a() {
                DebugLogger.log("Ad was dismissed.");
            }

            @Override
            public void b(j4.a_2 adError) {
                DebugLogger.log("Ad failed to show.");
            }

            @Override
            public void c() {
                DebugLogger.log("Ad was shown.");
                // Cleared once shown. hasRewardedAd turns false until loadRewardedAd succeeds
                // again.
                rewardedAd = null;
            }
        });
    }


    protected void showInterstitial(Activity mActivity) {
        // Show the ad if it's ready, otherwise just log it.
        if (interstitialAd != null) {
            interstitialAd.c(mActivity);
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

        lottieView.p();
        lottieView.f(new Animator.AnimatorListener() {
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
                .q(unlockedApp.getIconDrawable() == null ? unlockedApp.getIcon() : unlockedApp.getIconDrawable())
                .g()
                .T(R.drawable.ic_place_holder)
                .i0(new g_2<>(new i_2(), new y_2(64)))
                .B0(imgIcon);

        tvAppName.setText(unlockedApp.getName());
        konfettiView.a()
                .a(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .h(0.0, 359.0)
                .k(1f, 10f)
                .i(true)

                .l(5000L)
                .b(ra.c_2.c_3.a, ra.c_2.a_2.b)
                .c(new d_2(12, 5f), new d_2(16, 6f))
                .j(width, height)
                .d(500);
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
            rewardedAd.c(this, new q_2() {
                @Override
                public void a(a_2 rewardItem) {
                    // Handle the reward.
                    DebugLogger.log("The user earned the reward.");
                    rewardItem.v();
                    rewardItem.l();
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
