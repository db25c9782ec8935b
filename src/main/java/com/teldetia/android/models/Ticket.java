/*
 * Describes a ticket parsed from JSON, with an id, a name, a nested price object and the list of
 * DateTime entries it applies to, and flattens it into a Parcel for passing between components.
 * The getters hide the nested TicketPrice and fall back when it is missing. The constructor that
 * takes a Parcel must read the fields in exactly the order writeToParcel wrote them.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ticket implements Parcelable {

    @SerializedName("TKT_ID")
    private int id;

    @SerializedName("TKT_name")
    private String name;

    @SerializedName("TKT_price")
    private TicketPrice ticketPrice;

    @SerializedName("datetimes")
    private List<DateTime> dateTimes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Yields 0 rather than failing when the JSON carried no TKT_price object.
     */
    public float getTicketPrice() {
        return ticketPrice != null ? ticketPrice.getTicketPrice() : 0;
    }

    public String getTicketPrettyPrice() {
        return ticketPrice != null ? ticketPrice.getPrettyPrice() : null;
    }

    public List<DateTime> getDateTimes() {
        return dateTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        // The nested price is written with its own class name so readParcelable can rebuild it,
        // and a null price round-trips as null.
        dest.writeParcelable(this.ticketPrice, flags);
        dest.writeTypedList(this.dateTimes);
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    protected Ticket(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        // TicketPrice's class loader is needed to resolve the class name stored by
        // writeParcelable.
        this.ticketPrice = in.readParcelable(TicketPrice.class.getClassLoader());
        // Rebuilds the list through DateTime.CREATOR; a list written as null comes back as null
        // rather than empty.
        this.dateTimes = in.createTypedArrayList(DateTime.CREATOR);
    }

    /**
     * Same raw-plus-formatted price pair as RegistrationPrice, here filled from the TKT_price
     * object.
     */
    public static class TicketPrice implements Parcelable {

        @SerializedName("raw")
        private float ticketPrice;

        @SerializedName("pretty")
        private String prettyPrice;

        public float getTicketPrice() {
            return ticketPrice;
        }

        public String getPrettyPrice() {
            return !TextUtils.isEmpty(this.prettyPrice) ? Html.fromHtml(this.prettyPrice).toString() : null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.ticketPrice);
            dest.writeString(this.prettyPrice);
        }

        public static final Parcelable.Creator<TicketPrice> CREATOR = new Parcelable.Creator<TicketPrice>() {
            @Override
            public TicketPrice createFromParcel(Parcel source) {
                return new TicketPrice(source);
            }

            @Override
            public TicketPrice[] newArray(int size) {
                return new TicketPrice[size];
            }
        };

        protected TicketPrice(Parcel in) {
            this.ticketPrice = in.readFloat();
            this.prettyPrice = in.readString();
        }
    }
}
