// Stands in for Google Mobile Ads' LoadAdError: the error of a failed ad load (loads never fail in this stand-in).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
