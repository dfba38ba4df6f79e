/*
 * Describes one launchable app entry: id, name, open link, icon reference, category, an
 * orientation value, a loaded icon drawable and a favorite flag. It can be parceled, for example
 * inside AppCategory's list. The parcel constructor and writeToParcel share one field order
 * covering the five strings and then the favorite byte.
 */
package com.ralbetix.gamelauncher.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

public class InstantApp implements Parcelable {

    /**
     * Parcelable's required factory, also passed to createTypedArrayList when AppCategory reads
     * its app list.
     */
    public static final Creator<InstantApp> CREATOR = new Creator<InstantApp>() {
        @Override
        public InstantApp createFromParcel(Parcel source) {
            return new InstantApp(source);
        }

        @Override
        public InstantApp[] newArray(int size) {
            return new InstantApp[size];
        }
    };
    private String appId;
    private String name;
    private String openLink;
    private String icon;
    private String category;
    private int orientation;
    /**
     * A copy built from a parcel starts with this field null.
     */
    private Drawable iconDrawable;
    /**
     * transient only keeps the flag out of Java serialization; it is still written to and read
     * from the parcel.
     */
    private transient boolean favorite;

    @Keep
    public InstantApp() {
    }

    protected InstantApp(Parcel in) {
        this.appId = in.readString();
        this.name = in.readString();
        this.openLink = in.readString();
        this.icon = in.readString();
        this.category = in.readString();
        // Read last because writeToParcel writes it last; the five strings before it must keep
        // their order.
        this.favorite = in.readByte() != 0;
        // The icon drawable is not written to the parcel, so it is not read back.
    }

    public String getAppId() {
        return appId;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getName() {
        return name;
    }

    public String getOpenLink() {
        return openLink;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenLink(String openLink) {
        this.openLink = openLink;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.name);
        dest.writeString(this.openLink);
        dest.writeString(this.icon);
        dest.writeString(this.category);
        // Writes 1 or 0; the parcel constructor treats any nonzero byte as true.
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }
}
