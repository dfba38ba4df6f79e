/*
 * Base class for fragments that show a native ad. loadNativeAds asks the Google Mobile Ads
 * AdLoader for one native ad using the unit id from resources. A loaded ad is handed to the
 * subclass's showNativeAd, while a failure is only logged. Subclasses also supply refreshData to
 * rebuild their list.
 */
package ui.fragments;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.util.DebugLogger;

abstract public class NativeAdFragment  extends Fragment {
    /**
     * Holds the loader from the most recent call; each call replaces it.
     */
    private AdLoader adLoader;

    /**
     * Needs the fragment to be attached, because getResources and getActivity depend on the host;
     * loadAds with a count of 1 requests one ad per call.
     */
    protected void loadNativeAds() {
        DebugLogger.log("loadNativeAds");

        String adUnitId = getResources().getString(R.string.native_ad_unit_id);
        (adLoader = new AdLoader
                .Builder(getActivity(), adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        DebugLogger.log("onNativeAdLoaded");
                        showNativeAd(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load changes no view; the subclass just never receives
                        // showNativeAd.
                        super.onAdFailedToLoad(error);
                        DebugLogger.log("native ad error:" + error.toString());
                    }
                })
                .build())
                .loadAds(new AdRequest.Builder().build(), 1);
    }

    /**
     * Called for each loaded ad; implementations must cope with their list not being ready yet.
     */
    public abstract void showNativeAd(NativeAd nativeAd);

    public abstract void refreshData();
}
