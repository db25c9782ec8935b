/*
 * Holds a price as delivered in JSON, a raw float plus a formatted text that may carry HTML, and
 * lets it travel between Android components as a Parcelable by writing and reading both fields in
 * the same order.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RegistrationPrice implements Parcelable {

    @SerializedName("raw")
    private float price;

    @SerializedName("pretty")
    private String prettyPrice;

    /**
     * Returns the formatted text with HTML markup and entities resolved through Html.fromHtml, and
     * null when the stored text is null or empty.
     */
    public String getPrettyPrice() {
        return !TextUtils.isEmpty(this.prettyPrice) ? Html.fromHtml(this.prettyPrice).toString() : null;
    }

    public float getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.price);
        dest.writeString(this.prettyPrice);
    }

    public static final Parcelable.Creator<RegistrationPrice> CREATOR = new Parcelable.Creator<RegistrationPrice>() {
        @Override
        public RegistrationPrice createFromParcel(Parcel source) {
            return new RegistrationPrice(source);
        }

        @Override
        public RegistrationPrice[] newArray(int size) {
            return new RegistrationPrice[size];
        }
    };

    protected RegistrationPrice(Parcel in) {
        this.price = in.readFloat();
        this.prettyPrice = in.readString();
    }
}
