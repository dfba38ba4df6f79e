/*
 * Loads an AdMob app-open ad and shows it whenever the app process returns to the foreground. The
 * constructor subscribes to activity callbacks, which keep currentActivity on the latest started
 * or resumed activity. It also subscribes to the process lifecycle, whose ON_START calls
 * showAdIfAvailable. A loaded ad stays in appOpenAd until it is dismissed or fails to show.
 * Dismissal clears the showing flag, re-enables ads through BaseAdActivity and starts the next
 * load, so an ad can be ready for the next return.
 */
package com.ralbetix.gamelauncher.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ralbetix.gamelauncher.AppMain;
import com.ralbetix.gamelauncher.activity.BaseAdActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {


	private final AppMain app;
	private AppOpenAd.AppOpenAdLoadCallback loadCallback;
	private Activity currentActivity;
	/**
	 * Static, so every instance shares it; it becomes true only once the ad is on screen, not when
	 * show is called.
	 */
	private static boolean isShowingAd = false;
	private AppOpenAd appOpenAd = null;


	public AppOpenManager(AppMain app) {
		this.app = app;
		this.app.registerActivityLifecycleCallbacks(this);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	private AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	/**
	 * Call only after appOpenAd holds a loaded ad, as onAdLoaded does.
	 */
	private void setFullScreenContentCallback(){
		appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				appOpenAd = null;
				isShowingAd = false;
				BaseAdActivity.setAdsEnabled(true);
				loadAd();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Dropped, so the next loadAd fetches a new ad instead of keeping this one.
				appOpenAd = null;
			}

			@Override
			public void onAdShowedFullScreenContent() {
				isShowingAd = true;
			}
		});
	}

	public void loadAd() {

		// Skips a new request while a loaded ad is still held.
		if (isAdAvailable()) {
			return;
		}

		loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
			// A failed load is ignored; the next attempt comes from showAdIfAvailable on the next
			// foreground return.
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {

			}

			@Override
			public void onAdLoaded(AppOpenAd ad) {
				appOpenAd = ad;
				setFullScreenContentCallback();
			}


		};
		AdRequest request = buildAdRequest();
		AppOpenAd.load(app, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, 1, loadCallback);
	}

	public boolean isAdAvailable() {
		return appOpenAd != null;
	}

	public void showAdIfAvailable() {

		// If an ad is already showing or none is loaded, the else branch starts a load so one may
		// be ready next time.
		if (!isShowingAd && isAdAvailable()) {
			Log.d("AppOpenManager", "Will show ad.");
			appOpenAd.show(currentActivity);
		} else {
			Log.d("AppOpenManager", "Can not show ad.");
			loadAd();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Any destroyed activity clears the reference until the next start or resume sets it
		// again.
		currentActivity = null;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		showAdIfAvailable();
		Log.d("AppOpenManager", "onStart");
	}
}
