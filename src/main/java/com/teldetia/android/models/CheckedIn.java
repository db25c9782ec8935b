/*
 * Gson-mapped check-in record pairing an id with an in/out flag. It is parcelable and is passed
 * alongside a Registration in the attendee listener callbacks.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckedIn implements Parcelable
{
    @SerializedName("CHK_ID")
    private int id;

    @SerializedName("CHK_in")
    private boolean isCheckedIn;

    /**
     * Builds a record from a flag alone, leaving id at its default of 0.
     */
    public CheckedIn(boolean isCheckedIn)
    {
        this.isCheckedIn = isCheckedIn;
    }


    public boolean isCheckedIn()
    {
        return isCheckedIn;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Copies only the registration's current checked-in flag, so the id of the result is 0.
     */
    public static CheckedIn createCheckInEntity(Registration registration)
    {
        return new CheckedIn(registration.isCheckedIn());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        // The flag is stored as a byte, 1 for true and 0 for false. The reader treats any non-zero
        // byte as true.
        dest.writeByte(this.isCheckedIn ? (byte) 1 : (byte) 0);
    }

    protected CheckedIn(Parcel in)
    {
        this.id = in.readInt();
        this.isCheckedIn = in.readByte() != 0;
    }

    public static final Creator<CheckedIn> CREATOR = new Creator<CheckedIn>()
    {
        @Override
        public CheckedIn createFromParcel(Parcel source)
        {
            return new CheckedIn(source);
        }

        @Override
        public CheckedIn[] newArray(int size)
        {
            return new CheckedIn[size];
        }
    };
}
