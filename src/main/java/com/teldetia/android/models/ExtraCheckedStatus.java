/*
 * Per-registration check-in state: a map from datetime id to a status string, read from JSON and
 * also passed between components as a Parcelable. The query methods look up one datetime's string
 * and hand it to CheckedStatus to classify, and setCheckedStatus writes a new string for one
 * datetime. A null map means no data, which answers not checked in, not checked out, and never
 * checked in.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ExtraCheckedStatus implements Parcelable {

    @SerializedName("datetime_checkin_stati")
    private Map<Integer, String> checkedStatus = new HashMap<>();

    public boolean isCheckedInFor(int datetimeId) {
        if (checkedStatus == null) {
            return false;
        }

        // A datetime with no entry passes null to CheckedStatus.
        return CheckedStatus.isCheckedIn(checkedStatus.get(datetimeId));
    }

    public boolean isCheckedOutFor(int datetimeId) {
        if (checkedStatus == null) {
            return false;
        }

        return CheckedStatus.isCheckedOut(checkedStatus.get(datetimeId));
    }

    public boolean isNeverCheckedInFor(int datetimeId) {
        if (checkedStatus == null) {
            return true;
        }

        return CheckedStatus.isNeverCheckedIn(checkedStatus.get(datetimeId));
    }

    /**
     * Creates the map on first write if it is null, then replaces any earlier entry for the
     * datetime with CheckedStatus.IN's value when checkedIn reports checked in, otherwise OUT's; a
     * null checkedIn throws.
     */
    public void setCheckedStatus(CheckedIn checkedIn, int datetimeId) {
        if (checkedStatus == null) {
            checkedStatus = new HashMap<>();
        }

        checkedStatus.put(datetimeId, checkedIn.isCheckedIn() ? CheckedStatus.IN.value : CheckedStatus.OUT.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel format: entry count, then key and value pairs; the constructor below reads them
        // in the same order. A missing map is written as -1 and read back as missing.
        if (checkedStatus == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(checkedStatus.size());

        for (Map.Entry<Integer, String> statusEntry : checkedStatus.entrySet()) {
            dest.writeInt(statusEntry.getKey());
            dest.writeString(statusEntry.getValue());
        }
    }

    /**
     * The field initializer has already created an empty map before this body runs, so a
     * non-negative count fills it, while a -1 count sets it to null and the loop body never
     * executes.
     */
    protected ExtraCheckedStatus(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            checkedStatus = null;
        }

        for (int i = 0; i < size; i++) {
            Integer key = in.readInt();
            String val = in.readString();

            checkedStatus.put(key, val);
        }
    }

    public static final Parcelable.Creator<ExtraCheckedStatus> CREATOR = new Parcelable.Creator<ExtraCheckedStatus>() {
        @Override
        public ExtraCheckedStatus createFromParcel(Parcel source) {
            return new ExtraCheckedStatus(source);
        }

        @Override
        public ExtraCheckedStatus[] newArray(int size) {
            return new ExtraCheckedStatus[size];
        }
    };
}
