/*
 * Pairs one DateTime with the Event it belongs to so both can be handed to another component as a
 * single Parcelable. writeToParcel stores the date time first and the event second, and the Parcel
 * constructor reads them in that same order; changing the order on only one side would assign each
 * value to the wrong field.
 */
package com.teldetia.android.models.holders;

import android.os.Parcel;
import android.os.Parcelable;

import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Event;

public class EventDetailsHolder implements Parcelable{
    private DateTime dateTime;
    private Event event;

    /**
     * Stores both references as given; either may be null, which writeParcelable and
     * readParcelable carry through as null.
     */
    public EventDetailsHolder(DateTime dateTime, Event event) {
        this.dateTime = dateTime;
        this.event = event;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.dateTime, flags);
        dest.writeParcelable(this.event, flags);
    }

    public static final Creator<EventDetailsHolder> CREATOR = new Creator<EventDetailsHolder>() {
        @Override
        public EventDetailsHolder createFromParcel(Parcel source) {
            return new EventDetailsHolder(source);
        }

        @Override
        public EventDetailsHolder[] newArray(int size) {
            return new EventDetailsHolder[size];
        }
    };

    protected EventDetailsHolder(Parcel in) {
        this.dateTime = in.readParcelable(DateTime.class.getClassLoader());
        this.event = in.readParcelable(Event.class.getClassLoader());
    }
}
