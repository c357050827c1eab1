/*
 * Carries a message type, a key and a list of News across a Parcel. The Parcel constructor reads
 * the three fields back in the same order that writeToParcel writes them.
 */
package com.melnorix.bsitaiwan.Custom;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnorix.bsitaiwan.Entity.News;

import java.util.ArrayList;

/**
 * The message an Api sends with T.sendBroadcast and a Receiver reads back.
 */
public class BroadCastData implements Parcelable {

    public int messageType = -1;
    public String key = null;
    public ArrayList<News> newses = null;

    public BroadCastData() {
    }

    @SuppressWarnings("unchecked")
    protected BroadCastData(Parcel in) {
        // The read order must match the write order in writeToParcel, or every later field is
        // misread.
        messageType = in.readInt();
        key = in.readString();
        // The list goes through Java serialization, so every News in it must be Serializable; a
        // null list comes back as null.
        newses = (ArrayList<News>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageType);
        dest.writeString(key);
        dest.writeSerializable(newses);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable types need this static CREATOR, which rebuilds an instance from a Parcel.
     */
    public static final Creator<BroadCastData> CREATOR = new Creator<BroadCastData>() {
        @Override
        public BroadCastData createFromParcel(Parcel in) {
            return new BroadCastData(in);
        }

        @Override
        public BroadCastData[] newArray(int size) {
            return new BroadCastData[size];
        }
    };
}
