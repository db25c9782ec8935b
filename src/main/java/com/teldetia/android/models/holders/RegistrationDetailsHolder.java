/*
 * Bundles what a registration detail view needs: the start text of a date time, the chosen
 * registration, the full registration list, and the date time and event ids, so they can be passed
 * as one Parcelable. Instances come from the Builder or from a Parcel; afterwards only the
 * selected registration can change, through setSelectedRegistration. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.teldetia.android.models.holders;

import android.os.Parcel;
import android.os.Parcelable;

import com.teldetia.android.models.Registration;

import java.util.List;

public class RegistrationDetailsHolder implements Parcelable {

    private String dateTimeStart;
    private Registration selectedRegistration;
    private List<Registration> allRegistrations;
    private int dateTimeId;
    private int eventId;

    /**
     * Stores the list reference as given, so later changes to the caller's list show through
     * getAllRegistrations.
     */
    private RegistrationDetailsHolder(String dateTimeStart, Registration selectedRegistration, List<Registration> allRegistrations,
                                      int dateTimeId, int eventId) {
        this.dateTimeStart = dateTimeStart;
        this.selectedRegistration = selectedRegistration;
        this.allRegistrations = allRegistrations;
        this.dateTimeId = dateTimeId;
        this.eventId = eventId;
    }

    public String getDateTimeStart() {
        return dateTimeStart;
    }

    public Registration getSelectedRegistration() {
        return selectedRegistration;
    }

    public List<Registration> getAllRegistrations() {
        return allRegistrations;
    }

    public int getDateTimeId() {
        return dateTimeId;
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * Replaces the selection; nothing checks that the new value is in allRegistrations.
     */
    public void setSelectedRegistration(Registration selectedRegistration) {
        this.selectedRegistration = selectedRegistration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dateTimeStart);
        dest.writeParcelable(this.selectedRegistration, flags);
        // writeTypedList flattens each Registration without its class name, so the reader must
        // rebuild them with Registration.CREATOR; a null list is written as a marker and read back
        // as null.
        dest.writeTypedList(this.allRegistrations);
        dest.writeInt(this.dateTimeId);
        dest.writeInt(this.eventId);
    }

    public static final Creator<RegistrationDetailsHolder> CREATOR = new Creator<RegistrationDetailsHolder>() {
        @Override
        public RegistrationDetailsHolder createFromParcel(Parcel in) {
            return new RegistrationDetailsHolder(in);
        }

        @Override
        public RegistrationDetailsHolder[] newArray(int size) {
            return new RegistrationDetailsHolder[size];
        }
    };

    protected RegistrationDetailsHolder(Parcel in) {
        this.dateTimeStart = in.readString();
        // Reads the single selected registration with the class loader so the class name stored by
        // writeParcelable resolves.
        this.selectedRegistration = in.readParcelable(Registration.class.getClassLoader());
        this.allRegistrations = in.createTypedArrayList(Registration.CREATOR);
        this.dateTimeId = in.readInt();
        this.eventId = in.readInt();
    }

    /**
     * Each setter returns the builder so calls can chain, and build hands over the current values,
     * leaving ints at 0 and references null if never set.
     */
    public static class Builder {

        private String dateTimeStart;
        private Registration selectedRegistration;
        private List<Registration> allRegistrations;
        private int dateTimeId;
        private int eventId;

        public Builder setDateTimeStart(String dateTimeStart) {
            this.dateTimeStart = dateTimeStart;
            return this;
        }

        public Builder setSelectedRegistration(Registration selectedRegistration) {
            this.selectedRegistration = selectedRegistration;
            return this;
        }

        public Builder setAllRegistrations(List<Registration> allRegistrations) {
            this.allRegistrations = allRegistrations;
            return this;
        }

        public Builder setDateTimeId(int dateTimeId) {
            this.dateTimeId = dateTimeId;
            return this;
        }

        public Builder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public RegistrationDetailsHolder build() {
            return new RegistrationDetailsHolder(dateTimeStart, selectedRegistration, allRegistrations, dateTimeId, eventId);
        }
    }
}
