/*
 * Carries a transaction id and its payment method from JSON and can be passed through a Parcel,
 * writing the id before the nested payment method and reading them back in that order.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Transaction implements Parcelable {

    @SerializedName("TXN_ID")
    private int id;

    @SerializedName("payment_method")
    private PaymentMethod paymentMethod;

    public int getId() {
        return id;
    }

    /**
     * Exposes only the payment method's name, returning null when the JSON had no payment_method
     * object.
     */
    public String getPaymentMethodName() {
        return paymentMethod != null ? paymentMethod.getName() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.paymentMethod, flags);
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    protected Transaction(Parcel in) {
        this.id = in.readInt();
        // PaymentMethod's class loader resolves the class name written by writeParcelable; a
        // method written as null comes back as null.
        this.paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
    }
}
