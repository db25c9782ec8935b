/*
 * Gson-mapped payment status holding an id and a status code, passed between components as a
 * Parcelable; fields are parcelled in the same order they are read back.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PaymentStatus implements Parcelable {

    /**
     * Only stored and parcelled; no getter exposes the id.
     */
    @SerializedName("STS_ID")
    private String paymentId;

    @SerializedName("STS_code")
    private String paymentStatus;

    /**
     * An empty code becomes null, so callers need only a null check.
     */
    public String getPaymentStatus() {
        return !TextUtils.isEmpty(paymentStatus) ? paymentStatus : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paymentId);
        dest.writeString(this.paymentStatus);
    }

    protected PaymentStatus(Parcel in) {
        this.paymentId = in.readString();
        this.paymentStatus = in.readString();
    }

    public static final Parcelable.Creator<PaymentStatus> CREATOR = new Parcelable.Creator<PaymentStatus>() {
        @Override
        public PaymentStatus createFromParcel(Parcel source) {
            return new PaymentStatus(source);
        }

        @Override
        public PaymentStatus[] newArray(int size) {
            return new PaymentStatus[size];
        }
    };
}
