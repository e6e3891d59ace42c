/*
 * Carries a push message's fields across an Intent by writing them to a Parcel and reading them
 * back in the same order through CREATOR.
 */
package com.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The content of a push message, handed on to DeepLinkActivity inside an Intent.
 */
public class NotificationPayload implements Parcelable {
    public String title;
    public String subText;
    public boolean isHidden;
    public String description;
    public String imageUrl;
    public int ttl;
    public long expiryDate;
    public String deeplinkUrl;
    public String timestamp;
    public NotificationExtras extras;

    public NotificationPayload() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field. isHidden travels as 1 or 0, and extras as a Serializable
     * map.
     */
    protected NotificationPayload(Parcel in) {
        title = in.readString();
        subText = in.readString();
        isHidden = in.readInt() != 0;
        description = in.readString();
        imageUrl = in.readString();
        ttl = in.readInt();
        expiryDate = in.readLong();
        deeplinkUrl = in.readString();
        timestamp = in.readString();
        extras = (NotificationExtras) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subText);
        dest.writeInt(isHidden ? 1 : 0);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeInt(ttl);
        dest.writeLong(expiryDate);
        dest.writeString(deeplinkUrl);
        dest.writeString(timestamp);
        dest.writeSerializable(extras);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the payload holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable types need this static CREATOR so Android can rebuild them from a Parcel, for
     * instance when the payload is read back out of an Intent.
     */
    public static final Creator<NotificationPayload> CREATOR = new Creator<NotificationPayload>() {
        @Override
        public NotificationPayload createFromParcel(Parcel in) {
            return new NotificationPayload(in);
        }

        @Override
        public NotificationPayload[] newArray(int size) {
            return new NotificationPayload[size];
        }
    };
}
