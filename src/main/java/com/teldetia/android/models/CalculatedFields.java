/*
 * Gson-mapped set of server-computed event figures that can also travel in Parcels: taken,
 * pending-payment and checked-in/out counts, remaining capacity and two image URLs. Remaining
 * capacity is kept as a string and parsed on demand, so callers test hasDefinedAvailableTickets
 * before calling getAvailableTickets, which throws on text that is not an integer. The nested
 * EventLogo wraps a single image URL and is parcelled inside this object.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CalculatedFields implements Parcelable
{
    @SerializedName("spots_taken")
    private int soldTickets;

    /**
     * Raw text parsed only when read: "12" yields 12, while non-numeric text fails the check.
     */
    @SerializedName("spaces_remaining_considering_tickets")
    private String availableTickets;

    @SerializedName("spots_taken_pending_payment")
    private int pendingPayments;

    @SerializedName("registrations_checked_in_count")
    private int registrationCheckedIn;

    @SerializedName("registrations_checked_out_count")
    private int registrationCheckedOut;

    @SerializedName("image_thumbnail")
    private EventLogo imageThumbnail;

    @SerializedName("image_large")
    private EventLogo imageLarge;

    /**
     * Tests whether the capacity text parses as an int by trying the parse and catching the
     * failure. A null value also ends in the catch, because Integer.parseInt(null) throws
     * NumberFormatException.
     */
    public boolean hasDefinedAvailableTickets()
    {
        try
        {
            Integer.parseInt(availableTickets);
            return true;
        } catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Throws NumberFormatException whenever hasDefinedAvailableTickets would return false, for
     * example for null or "abc".
     */
    public int getAvailableTickets()
    {
        return Integer.parseInt(availableTickets);
    }

    public int getPendingPayments()
    {
        return pendingPayments;
    }

    public int getRegistrationCheckedIn()
    {
        return registrationCheckedIn;
    }

    public int getRegistrationCheckedOut()
    {
        return registrationCheckedOut;
    }

    /**
     * Null when the image object is absent, so views can tell that no thumbnail exists.
     */
    public String getImageThumbnail()
    {
        return imageThumbnail != null ? imageThumbnail.getImageUrl() : null;
    }

    public String getImageLarge()
    {
        return imageLarge != null ? imageLarge.getImageUrl() : null;
    }

    /**
     * The order here must match the Parcel constructor exactly. Both EventLogo objects are written
     * as nested parcelables, so a null image round-trips as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.soldTickets);
        dest.writeString(this.availableTickets);
        dest.writeInt(this.pendingPayments);
        dest.writeInt(this.registrationCheckedIn);
        dest.writeInt(this.registrationCheckedOut);
        dest.writeParcelable(this.imageThumbnail, 0);
        dest.writeParcelable(this.imageLarge, 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    protected CalculatedFields(Parcel in)
    {
        this.soldTickets = in.readInt();
        this.availableTickets = in.readString();
        this.pendingPayments = in.readInt();
        this.registrationCheckedIn = in.readInt();
        this.registrationCheckedOut = in.readInt();
        // Passing EventLogo's class loader lets readParcelable find the nested type when
        // unparcelling.
        this.imageThumbnail = in.readParcelable(EventLogo.class.getClassLoader());
        this.imageLarge = in.readParcelable(EventLogo.class.getClassLoader());
    }

    public static final Creator<CalculatedFields> CREATOR = new Creator<CalculatedFields>()
    {
        @Override
        public CalculatedFields createFromParcel(Parcel source)
        {
            return new CalculatedFields(source);
        }

        @Override
        public CalculatedFields[] newArray(int size)
        {
            return new CalculatedFields[size];
        }
    };

    /**
     * Static, so it can be created from a parcel without an outer instance.
     */
    public static class EventLogo implements Parcelable
    {
        @SerializedName("url")
        private String imageUrl;

        public String getImageUrl()
        {
            return imageUrl;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.imageUrl);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Reads the single URL string written by writeToParcel.
         */
        protected EventLogo(Parcel in)
        {
            this.imageUrl = in.readString();
        }

        public static final Creator<EventLogo> CREATOR = new Creator<EventLogo>()
        {
            @Override
            public EventLogo createFromParcel(Parcel source)
            {
                return new EventLogo(source);
            }

            @Override
            public EventLogo[] newArray(int size)
            {
                return new EventLogo[size];
            }
        };
    }
}
