// Stands in for Google Mobile Ads' AdRequest: an ad request with nothing in it (no ad service here).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
