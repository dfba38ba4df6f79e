/*
 * A small parcelable setting that holds whether in-house ads should be shown and when that setting
 * was last updated, stored as a string. The parcel constructor reads the flag byte and then the
 * string, in the same order writeToParcel writes them.
 */
package com.ralbetix.gamelauncher.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

public class InHouseAdProviderInfo implements Parcelable {
    public static final Creator<InHouseAdProviderInfo> CREATOR = new Creator<InHouseAdProviderInfo>() {
        @Override
        public InHouseAdProviderInfo createFromParcel(Parcel source) {
            return new InHouseAdProviderInfo(source);
        }

        @Override
        public InHouseAdProviderInfo[] newArray(int size) {
            return new InHouseAdProviderInfo[size];
        }
    };
    private boolean showInHouseAds;
    private String lastUpdateDate;

    @Keep
    public InHouseAdProviderInfo() {
    }

    protected InHouseAdProviderInfo(Parcel in) {
        // Any nonzero byte reads back as true; writeToParcel writes only 1 or 0.
        this.showInHouseAds = in.readByte() != 0;
        this.lastUpdateDate = in.readString();
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public boolean isShowInHouseAds() {
        return showInHouseAds;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setShowInHouseAds(boolean showInHouseAds) {
        this.showInHouseAds = showInHouseAds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.showInHouseAds ? 1 : 0));
        dest.writeString(this.lastUpdateDate);
    }


}
