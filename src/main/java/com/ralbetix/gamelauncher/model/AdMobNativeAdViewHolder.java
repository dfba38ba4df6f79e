/*
 * Holds one native-ad row for a RecyclerView. The constructor finds the NativeAdView inside the
 * item layout and registers its media, headline, body, call-to-action, icon, star rating, price,
 * store and advertiser views on it, and getAdView hands back that prepared view.
 */
package com.ralbetix.gamelauncher.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralbetix.gamelauncher.R;

public class AdMobNativeAdViewHolder extends RecyclerView.ViewHolder {

    private NativeAdView adView;

    public AdMobNativeAdViewHolder(@NonNull View itemView) {
        super(itemView);
        // The asset views are searched inside this ad view, so the item layout must nest them
        // under R.id.adView.
        adView = itemView.findViewById(R.id.adView);

        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public NativeAdView getAdView() {
        return adView;
    }
}
