package com.melvifen.boremenot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One game card: what the grids show and what the web player receives as a parcel.
 */
public class CardContainer implements Parcelable {
    public String name;
    public String link;
    public String imageurl;
    public String type;
    public String packageName;

    /**
     * The sixth value is passed as null by every caller, and nothing reads it.
     */
    public CardContainer(String name, String link, String imageurl, String type, String packageName, Object unused) {
        this.name = name;
        this.link = link;
        this.imageurl = imageurl;
        this.type = type;
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the reads in createFromParcel: name, link, imageurl, type, packageName.
        // A change on one side only shifts every later value into the wrong field.
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(imageurl);
        dest.writeString(type);
        dest.writeString(packageName);
    }

    public static final Creator<CardContainer> CREATOR = new Creator<CardContainer>() {
        @Override
        public CardContainer createFromParcel(Parcel in) {
            // Reads in writeToParcel's order; the sixth value is never written, so it is always
            // null here.
            return new CardContainer(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), null);
        }

        @Override
        public CardContainer[] newArray(int size) {
            return new CardContainer[size];
        }
    };
}
