/*
 * Data record for one in-house ad: identifiers, display text, media and thumbnail URLs, an action
 * label, an active flag, an impression count and the last impression date stored as a string. It
 * can be passed in a Parcel; the parcel constructor and writeToParcel use one fixed field order,
 * and every other member is a plain getter or setter.
 */
package com.ralbetix.gamelauncher.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

public class InHouseAd implements Parcelable {
    /**
     * Parcelable's required factory: createFromParcel delegates to the parcel constructor and
     * newArray allocates an empty array of the given size.
     */
    public static final Creator<InHouseAd> CREATOR = new Creator<InHouseAd>() {
        @Override
        public InHouseAd createFromParcel(Parcel source) {
            return new InHouseAd(source);
        }

        @Override
        public InHouseAd[] newArray(int size) {
            return new InHouseAd[size];
        }
    };
    private String inHouseAdId;
    private String appId;
    private String name;
    private String desc;
    private String mediaUrl;
    private String thumbnailUrl;
    private String actionLabel;
    private boolean active;
    private int impCount;
    private String lastImpDate;

    @Keep
    public InHouseAd() {
    }

    /**
     * Fields are read in the exact order writeToParcel writes them. A new field must go in at the
     * same place in both methods, or every later value is read from the wrong slot.
     */
    protected InHouseAd(Parcel in) {
        this.inHouseAdId = in.readString();
        this.appId = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.mediaUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.actionLabel = in.readString();
        // The flag travels as one byte; any nonzero byte reads back as true.
        this.active = in.readByte() != 0;
        this.impCount = in.readInt();
        this.lastImpDate = in.readString();
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getAppId() {
        return appId;
    }

    public String getDesc() {
        return desc;
    }

    public int getImpCount() {
        return impCount;
    }

    public String getInHouseAdId() {
        return inHouseAdId;
    }

    /**
     * The date is kept as a string; nothing here parses or checks its format.
     */
    public String getLastImpDate() {
        return lastImpDate;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImpCount(int impCount) {
        this.impCount = impCount;
    }

    public void setInHouseAdId(String inHouseAdId) {
        this.inHouseAdId = inHouseAdId;
    }

    public void setLastImpDate(String lastImpDate) {
        this.lastImpDate = lastImpDate;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inHouseAdId);
        dest.writeString(this.appId);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.actionLabel);
        // Writes true as 1 and false as 0, matching the readByte check in the parcel constructor.
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeInt(this.impCount);
        dest.writeString(this.lastImpDate);
    }
}
