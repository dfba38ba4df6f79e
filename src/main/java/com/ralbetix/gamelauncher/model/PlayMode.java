/*
 * Holds one play mode's settings (mobile data, Bluetooth, brightness, screen rotation, auto sync
 * and sound), plus its id, name, description and its custom and selected flags. It can travel in a
 * Parcel between Android components. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. CREATOR is how the platform reaches that constructor when it rebuilds
 * single objects or arrays.
 */
package com.ralbetix.gamelauncher.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

public class PlayMode implements Parcelable {
    /**
     * The platform looks up this static field by name when unparcelling. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<PlayMode> CREATOR = new Creator<PlayMode>() {
        @Override
        public PlayMode createFromParcel(Parcel in) {
            return new PlayMode(in);
        }

        @Override
        public PlayMode[] newArray(int size) {
            return new PlayMode[size];
        }
    };
    private int id;
    private String name;
    private String description;
    private boolean mobileData;
    private boolean bluetooth;
    private int brightness;
    private boolean screenRotation;
    private boolean autoSync;
    private int sound;
    private boolean custom;
    private boolean selected;

    /**
     * Keep stops code shrinking from removing this empty constructor. It leaves every field at its
     * default (0, false, null) for callers that fill it through the setters.
     */
    @Keep
    public PlayMode() {
    }

    /**
     * Reads must follow writeToParcel's order field by field. Adding, removing or swapping a field
     * on one side only would shift every later read onto the wrong bytes.
     */
    protected PlayMode(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        // Booleans come back from single bytes, and any non-zero byte reads as true.
        mobileData = in.readByte() != 0;
        bluetooth = in.readByte() != 0;
        brightness = in.readInt();
        screenRotation = in.readByte() != 0;
        autoSync = in.readByte() != 0;
        sound = in.readInt();
        custom = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public String getDescription() {
        return this.description;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getSound() {
        return this.sound;
    }

    public boolean isAutoSync() {
        return this.autoSync;
    }

    public boolean isBluetooth() {
        return this.bluetooth;
    }

    public boolean isCustom() {
        return this.custom;
    }

    public boolean isMobileData() {
        return this.mobileData;
    }

    public boolean isScreenRotation() {
        return this.screenRotation;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobileData(boolean mobileData) {
        this.mobileData = mobileData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScreenRotation(boolean screenRotation) {
        this.screenRotation = screenRotation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    /**
     * Writes all eleven fields in the order the Parcel constructor reads them. The flags argument
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        // Each boolean is stored as byte 1 or 0, which the constructor turns back into a boolean
        // with != 0.
        dest.writeByte((byte) (mobileData ? 1 : 0));
        dest.writeByte((byte) (bluetooth ? 1 : 0));
        dest.writeInt(brightness);
        dest.writeByte((byte) (screenRotation ? 1 : 0));
        dest.writeByte((byte) (autoSync ? 1 : 0));
        dest.writeInt(sound);
        dest.writeByte((byte) (custom ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
