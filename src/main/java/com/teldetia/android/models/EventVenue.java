/*
 * Gson-mapped venue that Event uses for its location text, also passed between components as a
 * Parcelable. getAddress joins the street, second address line and city into one comma-separated
 * string, while zip code, phone and URL are only stored and parcelled.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class EventVenue implements Parcelable {

    private static final String EMPTY_STRING = "";
    private static final String ADDRESS_SEPARATOR = ", ";
    /**
     * Evaluates to ", %1$s", so each optional part is prefixed with the separator.
     */
    private static final String ADDRESS_FORMAT = String.format("%s%s", ADDRESS_SEPARATOR, "%1$s");

    @SerializedName("VNU_ID")
    private int id;

    @SerializedName("VNU_name")
    private String name;

    @SerializedName("VNU_address")
    private String address;

    @SerializedName("VNU_address2")
    private String secondAddress;

    @SerializedName("VNU_city")
    private String city;

    @SerializedName("VNU_zip")
    private String zipCode;

    @SerializedName("VNU_phone")
    private String phone;

    @SerializedName("VNU_url")
    private String url;

    public String getName() {
        return name;
    }

    public boolean hasName() {
        return name != null && !name.isEmpty();
    }

    /**
     * Each non-empty part after the street is appended with a leading ", ", and a leading
     * separator is removed when the street is empty. Example: empty street, second line "Unit 4",
     * city "Town" builds ", Unit 4, Town" and returns "Unit 4, Town"; all parts empty gives "".
     */
    public String getAddress() {
        StringBuilder addressBuilder = new StringBuilder();

        addressBuilder.append(!TextUtils.isEmpty(address) ? address : EMPTY_STRING);
        addressBuilder.append(!TextUtils.isEmpty(secondAddress) ? String.format(ADDRESS_FORMAT, secondAddress) : EMPTY_STRING);
        addressBuilder.append(!TextUtils.isEmpty(city) ? String.format(ADDRESS_FORMAT, city) : EMPTY_STRING);

        // The substring is taken only when the text contains the separator, so it is at least two
        // characters long and cannot go out of range; a separator found only inside the street
        // text leaves the result unchanged.
        if (addressBuilder.toString().contains(ADDRESS_SEPARATOR)) {
            String firstSymbols = addressBuilder.substring(0, ADDRESS_SEPARATOR.length());
            if (firstSymbols.equals(ADDRESS_SEPARATOR)) {
                return addressBuilder.replace(0, ADDRESS_SEPARATOR.length(), "").toString();
            }
        }

        return addressBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor below.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.secondAddress);
        dest.writeString(this.city);
        dest.writeString(this.zipCode);
        dest.writeString(this.phone);
        dest.writeString(this.url);
    }

    protected EventVenue(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
        this.secondAddress = in.readString();
        this.city = in.readString();
        this.zipCode = in.readString();
        this.phone = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<EventVenue> CREATOR = new Parcelable.Creator<EventVenue>() {
        @Override
        public EventVenue createFromParcel(Parcel source) {
            return new EventVenue(source);
        }

        @Override
        public EventVenue[] newArray(int size) {
            return new EventVenue[size];
        }
    };
}
