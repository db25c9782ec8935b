/*
 * Gathers attendance figures for one DateTime (capacity, approved, available, pending payment,
 * checked in and checked out) into a Parcelable with no setters, built only through its Builder or
 * a Parcel. Getters hand the counts back as strings ready for display. Capacity and available
 * count may hold Const.INVALID_COUNT_VALUE to mean undefined, which callers test with the
 * has-methods before showing them.
 */
package com.teldetia.android.models.holders;

import android.os.Parcel;
import android.os.Parcelable;

import com.teldetia.android.app.Const;
import com.teldetia.android.models.DateTime;

public class EventInfoHolder implements Parcelable {

    private DateTime dateTime;
    private int capacity;
    private int approvedCount;
    private int availableCount;
    private int pendingPayment;
    private int checkedIn;
    private int checkedOut;

    /**
     * Private so that instances come only from Builder.build or from a Parcel.
     */
    private EventInfoHolder(DateTime dateTime, int capacity, int approvedCount, int availableCount,
                           int pendingPayment, int checkedIn, int checkedOut) {
        this.dateTime = dateTime;
        this.capacity = capacity;
        this.approvedCount = approvedCount;
        this.availableCount = availableCount;
        this.pendingPayment = pendingPayment;
        this.checkedIn = checkedIn;
        this.checkedOut = checkedOut;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    /**
     * A capacity equal to Const.INVALID_COUNT_VALUE means none was defined; getCapacity does not
     * check this and would return that value's text.
     */
    public boolean hasDefinedCapacity() {
        return capacity != Const.INVALID_COUNT_VALUE;
    }

    /**
     * Converts the count to text, so 12 becomes "12".
     */
    public String getCapacity() {
        return String.valueOf(capacity);
    }

    public String getApprovedCount() {
        return String.valueOf(approvedCount);
    }

    public boolean hasDefinedAvailableCount() {
        return availableCount != Const.INVALID_COUNT_VALUE;
    }

    public String getAvailableCount() {
        return String.valueOf(availableCount);
    }

    public String getPendingPayment() {
        return String.valueOf(pendingPayment);
    }

    public String getCheckedIn() {
        return String.valueOf(checkedIn);
    }

    public String getCheckedOut() {
        return String.valueOf(checkedOut);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract with the Parcel constructor: date time, capacity, approved,
        // available, pending, checked in, checked out.
        dest.writeParcelable(this.dateTime, 0);
        // Capacity and available count go through writeValue, which stores a type tag before the
        // int, so the reader must use readValue for these two and readInt for the rest.
        dest.writeValue(this.capacity);
        dest.writeInt(this.approvedCount);
        dest.writeValue(this.availableCount);
        dest.writeInt(this.pendingPayment);
        dest.writeInt(this.checkedIn);
        dest.writeInt(this.checkedOut);
    }

    protected EventInfoHolder(Parcel in) {
        this.dateTime = in.readParcelable(DateTime.class.getClassLoader());
        // readValue returns an Integer that is unboxed here; it cannot be null because
        // writeToParcel passed writeValue a primitive int field.
        this.capacity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.approvedCount = in.readInt();
        this.availableCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pendingPayment = in.readInt();
        this.checkedIn = in.readInt();
        this.checkedOut = in.readInt();
    }

    public static final Parcelable.Creator<EventInfoHolder> CREATOR = new Parcelable.Creator<EventInfoHolder>() {
        @Override
        public EventInfoHolder createFromParcel(Parcel source) {
            return new EventInfoHolder(source);
        }

        @Override
        public EventInfoHolder[] newArray(int size) {
            return new EventInfoHolder[size];
        }
    };

    /**
     * Collects the fields one setter call at a time and creates the holder in build; any value not
     * set keeps its Java default, 0 for counts and null for the date time.
     */
    public static class Builder {

        private DateTime dateTime;
        private int capacity;
        private int approvedCount;
        private int availableCount;
        private int pendingPayment;
        private int checkedIn;
        private int checkedOut;


        public Builder setDateTime(DateTime dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder setCapacity(int capacity) {
            this.capacity = capacity;
            return this;
        }

        public Builder setApprovedCount(int approvedCount) {
            this.approvedCount = approvedCount;
            return this;
        }

        public Builder setAvailableCount(int availableCount) {
            this.availableCount = availableCount;
            return this;
        }

        public Builder setPendingPayment(int pendingPayment) {
            this.pendingPayment = pendingPayment;
            return this;
        }

        public Builder setCheckedIn(int checkedIn) {
            this.checkedIn = checkedIn;
            return this;
        }

        public Builder setCheckedOut(int checkedOut) {
            this.checkedOut = checkedOut;
            return this;
        }

        public EventInfoHolder build() {
            return new EventInfoHolder(dateTime, capacity, approvedCount, availableCount, pendingPayment, checkedIn, checkedOut);
        }
    }
}
