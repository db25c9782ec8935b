/*
 * Gson-mapped event record, parsed from JSON keys such as EVT_ID and datetimes, that also travels
 * between Android components as a Parcelable. Several getters index a list or dereference the
 * description without guarding, so each has a matching has-check that callers should run first.
 * Display values are derived rather than stored: the nested Description turns HTML into plain
 * text, image URLs come from the calculated fields, and the location comes from the first venue.
 * writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Event implements Parcelable {

    @SerializedName("EVT_ID")
    private int id;

    @SerializedName("EVT_name")
    private String name;

    @SerializedName("EVT_desc")
    private Description description;

    /**
     * Carried only by updateFrom and the parcel; getImageUrl and getImageThumbnailUrl take their
     * URLs from extraData instead.
     */
    @SerializedName("featured_image_url")
    private String imageUrl;

    @SerializedName("datetimes")
    private List<DateTime> dateTimes;

    @SerializedName("venues")
    private List<EventVenue> venues;

    @SerializedName("_calculated_fields")
    private CalculatedFields extraData;

    public int getId() {
        return id;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(name);
    }

    public String getName() {
        return name;
    }

    public boolean hasDescription() {
        return description != null && !TextUtils.isEmpty(description.getPrettyDescription());
    }

    /**
     * Precondition: hasDescription(). A null description throws here, and an empty rendered text
     * yields null.
     */
    public String getDescription() {
        return description.getPrettyDescription();
    }

    /**
     * Both image URLs are null when the calculated-fields block is absent.
     */
    public String getImageUrl() {
        return extraData != null ? extraData.getImageLarge() : null;
    }

    public String getImageThumbnailUrl() {
        return extraData != null ? extraData.getImageThumbnail() : null;
    }

    /**
     * True only for a non-empty list whose first entry is non-null; getFirstDateTime relies on
     * this check because it indexes the list directly.
     */
    public boolean hasFirstDateTime() {
        return hasDateTimes() && dateTimes.get(0) != null;
    }

    public DateTime getFirstDateTime() {
        return dateTimes.get(0);
    }

    /**
     * Same check for the last entry; with a single datetime, first and last are the same object.
     */
    public boolean hasLastDateTime() {
        return hasDateTimes() && dateTimes.get(dateTimes.size() - 1) != null;
    }

    public DateTime getLastDateTime() {
        return dateTimes.get(dateTimes.size() - 1);
    }

    public boolean hasVenue() {
        return venues != null && !venues.isEmpty();
    }

    public EventVenue getFirstVenue() {
        return venues.get(0);
    }

    public boolean hasDateTimes() {
        return dateTimes != null && !dateTimes.isEmpty();
    }

    public List<DateTime> getDateTimes() {
        return dateTimes;
    }

    /**
     * Only the first venue counts; it is a location when it has a name or when its composed
     * address (street, second line, city) is non-empty.
     */
    public boolean hasDefinedLocation() {
        return hasVenue()
                && (!TextUtils.isEmpty(getFirstVenue().getName())
                || !TextUtils.isEmpty(getFirstVenue().getAddress()));
    }

    /**
     * Precondition: hasVenue(), because getFirstVenue indexes the list and the null return only
     * covers a null first entry. Prefers the composed address, e.g. address "Main St 1" and city
     * "Town" give "Main St 1, Town"; with no address parts it falls back to the venue name.
     */
    public String getLocation() {
        EventVenue venue = getFirstVenue();
        if (venue == null) {
            return null;
        }

        return !TextUtils.isEmpty(venue.getAddress())
                ? venue.getAddress()
                : venue.getName();
    }

    /**
     * Copies every field by reference, so lists and nested objects are then shared with the source
     * event; a null event throws.
     */
    public void updateFrom(Event event) {
        id = event.id;
        name = event.name;
        description = event.description;
        imageUrl = event.imageUrl;
        dateTimes = event.dateTimes;
        venues = event.venues;
        extraData = event.extraData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; a null list is written as a -1 marker that
        // createTypedArrayList reads back as null.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.description, 0);
        dest.writeString(this.imageUrl);
        dest.writeTypedList(this.dateTimes);
        dest.writeTypedList(this.venues);
        dest.writeParcelable(this.extraData, 0);
    }

    protected Event(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readParcelable(Description.class.getClassLoader());
        this.imageUrl = in.readString();
        this.dateTimes = in.createTypedArrayList(DateTime.CREATOR);
        this.venues = in.createTypedArrayList(EventVenue.CREATOR);
        this.extraData = in.readParcelable(CalculatedFields.class.getClassLoader());
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public static class Description implements Parcelable {

        @SerializedName("rendered")
        private String prettyDescription;

        /**
         * Html.fromHtml strips the markup so callers get plain text; a null or empty source
         * returns null, which hasDescription treats as no description.
         */
        public String getPrettyDescription() {
            return !TextUtils.isEmpty(prettyDescription)
                    ? Html.fromHtml(prettyDescription).toString()
                    : null;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.prettyDescription);
        }

        protected Description(Parcel in) {
            this.prettyDescription = in.readString();
        }

        public static final Creator<Description> CREATOR = new Creator<Description>() {
            @Override
            public Description createFromParcel(Parcel source) {
                return new Description(source);
            }

            @Override
            public Description[] newArray(int size) {
                return new Description[size];
            }
        };
    }
}
