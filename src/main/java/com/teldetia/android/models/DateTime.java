/*
 * Gson-mapped event date slot with an id, name, start and end timestamps, a sold-ticket count and
 * nested CalculatedFields, parcelled so it can be handed between screens. The pretty getters
 * format the raw timestamps through Utils.convertDate on each call and never store the result.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.teldetia.android.utils.Utils;
import com.google.gson.annotations.SerializedName;

public class DateTime implements Parcelable
{
    @SerializedName("DTT_ID")
    private int id;

    @SerializedName("DTT_EVT_start")
    private String eventStart;

    @SerializedName("DTT_EVT_end")
    private String eventEnd;

    @SerializedName("DTT_name")
    private String daytimeName;

    @SerializedName("DTT_sold")
    private int soldTicketCount;

    /**
     * Per-slot computed figures. This is null when the response lacks the field, since Gson leaves
     * it unset.
     */
    @SerializedName("_calculated_fields")
    private CalculatedFields extraData;

    public int getId()
    {
        return id;
    }

    public String getDaytimeName()
    {
        return daytimeName;
    }

    public String getEventStart()
    {
        return eventStart;
    }

    public String getEventEnd()
    {
        return eventEnd;
    }

    public int getSoldTicketCount()
    {
        return soldTicketCount;
    }

    /**
     * Formats on every call, while getEventStart keeps the raw value that is also parcelled.
     */
    public String getEventStartPretty()
    {
        return Utils.convertDate(eventStart);
    }

    public String getEventEndPretty()
    {
        return Utils.convertDate(eventEnd);
    }

    public CalculatedFields getExtraData()
    {
        return extraData;
    }

    /**
     * Field order must mirror the Parcel constructor. extraData is nested with writeParcelable, so
     * a null value comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeString(this.eventStart);
        dest.writeString(this.eventEnd);
        dest.writeString(this.daytimeName);
        dest.writeInt(this.soldTicketCount);
        dest.writeParcelable(this.extraData, 0);

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    protected DateTime(Parcel in)
    {
        this.id = in.readInt();
        this.eventStart = in.readString();
        this.eventEnd = in.readString();
        this.daytimeName = in.readString();
        this.soldTicketCount = in.readInt();
        // CalculatedFields' class loader is needed to locate the nested type when unparcelling.
        this.extraData = in.readParcelable(CalculatedFields.class.getClassLoader());
    }

    public static final Creator<DateTime> CREATOR = new Creator<DateTime>()
    {
        @Override
        public DateTime createFromParcel(Parcel source)
        {
            return new DateTime(source);
        }

        @Override
        public DateTime[] newArray(int size)
        {
            return new DateTime[size];
        }
    };
}
