/*
 * Shows Event rows in a RecyclerView on top of BaseAdapter. It reports empty or non-empty lists to
 * an EventListListener and passes row taps to it. Each row gets logo images, a name with an
 * id-based fallback, a date line and a venue line. The date shown depends on mCurrentEventType,
 * which the two-argument setData and animateTo overloads store before delegating, so later
 * one-argument calls keep using the last type. updateEvent refreshes one event in place by id.
 */
package com.teldetia.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teldetia.android.R;
import com.teldetia.android.adapters.listeners.EventListListener;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.EventVenue;
import com.teldetia.android.utils.AnimationUtils;
import com.teldetia.android.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * Adapter responsible for displaying events items.
 */
public class EventAdapter extends BaseAdapter<Event, RecyclerView.ViewHolder> {

    private Context mContext;
    private EventListListener mListener;
    /**
     * Read once when the adapter is built. refreshUserLogoThumbnailUrl replaces it without
     * notifying, so only rows bound afterwards use the new value.
     */
    String mUserAppLogoThumbnailUrl = UserManager.getInstance().getUserLogoThumbnailUrl();
    /**
     * Passed to Utils.filterDateTimeByDate on every bind. It stays null until one of the overloads
     * that take a type sets it.
     */
    private String mCurrentEventType;

    public EventAdapter(Context context, EventListListener listener) {
        // Only the application context is kept, with a fallback to the app instance when given
        // null.
        mContext = (context != null) ? context.getApplicationContext() : TeldeTiaApp.getInstance().getApplicationContext();
        mListener = listener;
    }

    @Override
    public void setData(List<Event> data) {
        super.setData(data);
        // The listener is told after the base class has stored the list. A null list leaves the
        // stored rows as they were.
        if (data == null || data.isEmpty()) {
            mListener.onEmptyDataSet();
        } else {
            mListener.onDataSet();
        }
    }

    /**
     * Set data using current event type.
     *
     * @param data events list.
     * @param eventType event type
     */
    public void setData(List<Event> data, String eventType) {
        mCurrentEventType = eventType;
        setData(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view;
        switch (viewType) {
            case DEFAULT_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_event, parent, false);
                vh = new ViewHolder(view);
                break;
            case PROGRESS_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_progress, parent, false);
                vh = new ProgressView(view);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof ViewHolder)) return;

        ViewHolder viewHolder = (ViewHolder) holder;
        final Event event = getData().get(position);

        viewHolder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLightItem(holder.getAdapterPosition());
                mListener.onItemClick(event);
            }
        });

        // The app logo placeholder, the user's logo thumbnail URL and the event's own thumbnail
        // URL are all handed to AnimationUtils together with both image views.
        AnimationUtils.loadDrawableWithAnimation(viewHolder.eventLogo,
                viewHolder.eventPic,
                R.drawable.app_logo_thumbnail,
                mUserAppLogoThumbnailUrl,
                event.getImageThumbnailUrl());

        /*Event name*/
        viewHolder.eventName.setText(event.hasName() ? event.getName() :
                mContext.getString(R.string.event_name_format, event.getId()));

        /*Event daytime*/
        String eventStartDate = null;
        String eventEndDate = null;
        // A DateTime matched for the current event type is used first. Otherwise the event's first
        // DateTime is used when it has one.
        DateTime dateTime = Utils.filterDateTimeByDate(event, mCurrentEventType);
        if (dateTime != null) {
            eventStartDate = dateTime.getEventStartPretty();
            eventEndDate = dateTime.getEventEndPretty();
        } else {
            if (event.hasFirstDateTime()) {
                eventStartDate = event.getFirstDateTime().getEventStartPretty();
            }
            if (event.hasFirstDateTime()) {
                eventEndDate = event.getFirstDateTime().getEventEndPretty();
            }
        }
        // The date line needs both a start and an end. If either is null or empty the line is
        // hidden, so a recycled row shows no stale date.
        if (!TextUtils.isEmpty(eventStartDate) && !TextUtils.isEmpty(eventEndDate)) {
            viewHolder.eventDate.setVisibility(View.VISIBLE);
            viewHolder.eventDate.setText(createDateTime(eventStartDate, eventEndDate));
        } else {
            viewHolder.eventDate.setVisibility(View.GONE);
        }

        /*Event venue*/
        EventVenue venue = null;
        if (event.hasVenue()) {
            venue = event.getFirstVenue();
        }

        // A venue name is shown only when the address is empty, and a non-empty address is shown
        // instead of the name. With no venue, or with neither name nor address, the line is
        // hidden.
        if (venue == null) {
            viewHolder.eventAddress.setVisibility(View.GONE);
        } else {
            if (venue.hasName() && TextUtils.isEmpty(venue.getAddress())) {
                viewHolder.eventAddress.setVisibility(View.VISIBLE);
                viewHolder.eventAddress.setText(venue.getName());
            } else if (!TextUtils.isEmpty(venue.getAddress())) {
                viewHolder.eventAddress.setVisibility(View.VISIBLE);
                viewHolder.eventAddress.setText(venue.getAddress());
            } else {
                viewHolder.eventAddress.setVisibility(View.GONE);
            }
        }

        // The background is set in both branches on every bind, so a recycled row does not keep
        // another row's highlight.
        int colorRes = getSelectedPosition() == position ? R.color.list_item_high_lighted : R.color.background_color;
        viewHolder.parentView.setBackgroundColor(ContextCompat.getColor(mContext, colorRes));
    }

    public void refreshUserLogoThumbnailUrl(String userLogoThumbnailUrl) {
        mUserAppLogoThumbnailUrl = userLogoThumbnailUrl;
    }

    /**
     * Animate data updates.
     *
     * @param data events list.
     */
    public void animateTo(List<Event> data) {
        // An empty or null list only notifies the listener and leaves the current rows untouched.
        if (data == null || data.isEmpty()) {
            mListener.onEmptyDataSet();
        } else {
            mListener.onDataSet();
            applyAnimation(data);
        }
    }

    /**
     * Animate data updates.
     *
     * @param data events list.
     * @param eventType event type
     */
    public void animateTo(List<Event> data, String eventType) {
        mCurrentEventType = eventType;
        animateTo(data);
    }

    /**
     * Update specific event.
     *
     * @param event event model.
     */
    public void updateEvent(Event event) {
        // Finds the first row with the same id, copies the new values into that stored Event
        // through updateFrom, and rebinds just that row. Without a match nothing changes.
        if (event == null) return;
        List<Event> data = getData();
        int id = event.getId();
        int count = data.size();
        for (int i = 0; i < count; i++) {
            Event eventModelFromList = data.get(i);
            if (eventModelFromList.getId() == id) {
                eventModelFromList.updateFrom(event);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Generate data string from start and end date.
     *
     * @param startDate start date string
     * @param endDate end date string
     * @return data.
     */
    private String createDateTime(String startDate, String endDate) {
        // Both strings are parsed first. If either fails to parse, the raw strings go into the
        // full event_date_format.
        Date eventStartDate = Utils.convertToDateInFormat(startDate);
        Date eventEndDate = Utils.convertToDateInFormat(endDate);
        if (eventStartDate == null || eventEndDate == null) {
            return mContext.getString(R.string.event_date_format, startDate, endDate);
        }
        String startDay = Utils.retrieveDayFromDate(eventStartDate);
        String endDay = Utils.retrieveDayFromDate(eventEndDate);
        // When retrieveDayFromDate gives the same day for both dates, the line is shortened to
        // that one day plus the start and end times. Different days keep the full start and end
        // strings.
        if (startDay.equals(endDay)) {
            String startTime = Utils.retrieveTimeFromDate(eventStartDate);
            String endTime = Utils.retrieveTimeFromDate(eventEndDate);
            return mContext.getString(R.string.event_date_format_simplified, startDay, startTime, endTime);
        } else {
            return mContext.getString(R.string.event_date_format, startDate, endDate);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View parentView;
        private final ImageView eventPic;
        private final ImageView eventLogo;
        private final TextView eventName;
        private final TextView eventAddress;
        private final TextView eventDate;

        /**
         * Each child view is looked up once here, so binding does not search the row again.
         */
        public ViewHolder(View v) {
            super(v);
            parentView = v;
            eventPic = v.findViewById(R.id.event_pic);
            eventLogo = v.findViewById(R.id.event_logo);
            eventName = v.findViewById(R.id.event_name);
            eventAddress = v.findViewById(R.id.event_address);
            eventDate = v.findViewById(R.id.event_date);
        }
    }
}
