/*
 * Gson-mapped attendee record holding an id, full name and email, which can also be passed between
 * Android components as a Parcelable.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Attendee implements Parcelable
{
    @SerializedName("ATT_ID")
    private int id;

    @SerializedName("ATT_full_name")
    private String fullname;

    @SerializedName("ATT_email")
    private String email;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return fullname;
    }

    public String getEmail()
    {
        return email;
    }

    /**
     * Writes id, name, then email. The Parcel constructor must read them in the same order, or the
     * fields shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeString(this.fullname);
        dest.writeString(this.email);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel and is reached through CREATOR.
     */
    protected Attendee(Parcel in)
    {
        this.id = in.readInt();
        this.fullname = in.readString();
        this.email = in.readString();
    }

    /**
     * The Parcelable contract requires this so Android can recreate single instances and typed
     * arrays.
     */
    public static final Creator<Attendee> CREATOR = new Creator<Attendee>()
    {
        @Override
        public Attendee createFromParcel(Parcel source)
        {
            return new Attendee(source);
        }

        @Override
        public Attendee[] newArray(int size)
        {
            return new Attendee[size];
        }
    };
}
