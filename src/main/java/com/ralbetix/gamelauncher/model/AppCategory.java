/*
 * A named group of InstantApp entries that can be passed through a Parcel. The list is parceled
 * with InstantApp.CREATOR, so each entry round-trips by InstantApp's own write and read order.
 */
package com.ralbetix.gamelauncher.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

public class AppCategory implements Parcelable{
    /**
     * Parcelable requires this static CREATOR field; it rebuilds one instance from a parcel or
     * allocates a typed array.
     */
    public static final Creator<AppCategory> CREATOR = new Creator<AppCategory>() {
        @Override
        public AppCategory createFromParcel(Parcel source) {
            return new AppCategory(source);
        }

        @Override
        public AppCategory[] newArray(int size) {
            return new AppCategory[size];
        }
    };
    private String name;
    private List<InstantApp> apps;


    @Keep
    public AppCategory() {
    }

    protected AppCategory(Parcel in) {
        this.name = in.readString();
        // Reads in the same order writeToParcel writes: name first, then the list.
        this.apps = in.createTypedArrayList(InstantApp.CREATOR);
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.apps);
    }

    public List<InstantApp> getApps() {
        return apps;
    }

    public String getName() {
        return name;
    }

    public void setApps(List<InstantApp> apps) {
        this.apps = apps;
    }

    public void setName(String name) {
        this.name = name;
    }
}
