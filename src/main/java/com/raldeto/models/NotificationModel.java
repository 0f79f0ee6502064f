/*
 * A row of the ActiveAndroid "Notifications" table that can also travel inside a Parcel. All five
 * columns are strings. writeToParcel writes them in the order title, type, body, date, isRead, and
 * the private constructor reads them back in that same order, so the two must change together.
 */
package com.raldeto.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A received notification. isRead holds "0" until the notification is opened, then "1".
 */
@Table(name = "Notifications")
public class NotificationModel extends Model implements Parcelable {
    @Column(name = "title")
    public String title;
    @Column(name = "type")
    public String type;
    @Column(name = "body")
    public String body;
    @Column(name = "date")
    public String date;
    @Column(name = "isRead")
    public String isRead;

    /**
     * Leaves every column null.
     */
    public NotificationModel() {
    }

    public NotificationModel(String title, String type, String body, String date, String isRead) {
        this.title = title;
        this.type = type;
        this.body = body;
        this.date = date;
        this.isRead = isRead;
    }

    private NotificationModel(Parcel in) {
        // Java evaluates the arguments left to right. So the five reads land in the same order the
        // fields were written.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the five columns are written, not the row's database id. The copy rebuilt from the
        // parcel is therefore not tied to the stored row.
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(body);
        dest.writeString(date);
        dest.writeString(isRead);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors.
        return 0;
    }

    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel in) {
            return new NotificationModel(in);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
}
