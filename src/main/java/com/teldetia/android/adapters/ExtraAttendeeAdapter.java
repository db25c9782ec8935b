/*
 * Binds Registration items to list rows that show the attendee name, ticket option, a price or
 * free label and a three-state check-in icon. getView inflates a row only when no recycled view is
 * passed in, and otherwise reuses the ViewHolder stored in the view's tag. Taps on the check-in
 * icon, and row taps when the adapter is set as the list's item click listener, go to the
 * ExtraAttendeeListListener with the matching Registration.
 */
package com.teldetia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetia.android.R;
import com.teldetia.android.adapters.listeners.ExtraAttendeeListListener;
import com.teldetia.android.app.Const;
import com.teldetia.android.models.Registration;

import java.util.List;

public class ExtraAttendeeAdapter extends ArrayAdapter<Registration> implements
        AdapterView.OnItemClickListener, Const {

    private Context mContext;

    private LayoutInflater mInflater;

    private ExtraAttendeeListListener mListener;

    public ExtraAttendeeAdapter(Context context, ExtraAttendeeListListener listener, List<Registration> list) {
        super(context, R.layout.list_item_attendee, list);
        mContext = context.getApplicationContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
    }

    public void setData(List<Registration> list) {
        // Auto-notify is paused so clear and addAll don't each redraw the list. The final
        // notifyDataSetChanged redraws once and, in ArrayAdapter, turns auto-notify back on.
        setNotifyOnChange(false);
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_attendee, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Registration registration = getItem(position);

        // Every field is set on each bind, because a recycled row still shows the values of the
        // item it held before.
        holder.parentView.setBackgroundResource(R.drawable.extra_attendee_selector);
        holder.name.setText(registration.getName());
        holder.ticketName.setText(registration.getPriceOption());
        holder.registrationPrice.setText(registration.isTicketPaid() ?
                mContext.getString(R.string.ticket_price_format, registration.getTicketPrettyPrice())
                : mContext.getString(R.string.ticket_price_free));

        // Never checked in shows the undefined icon. Otherwise the current state picks check_in or
        // check_out.
        holder.checkIn.setImageResource(registration.isNeverCheckedIn() ? R.drawable.check_undefined
                : registration.isCheckedIn() ? R.drawable.check_in : R.drawable.check_out);

        // A new listener on each bind captures this position's registration, so a recycled row
        // reports its current item.
        holder.checkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onChangeCheckStatus(registration);
            }
        });

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An id of -1 is ignored. Any other id is used as the item index, which works because
        // ArrayAdapter's item id is its position.
        if (id != -1) {
            mListener.onItemClick(getItem((int) id));
        }
    }

    private static class ViewHolder {

        private final View parentView;

        private final TextView name;
        private final TextView ticketName;
        private final TextView registrationPrice;
        private final ImageView checkIn;

        public ViewHolder(View view) {
            parentView = view;
            name = view.findViewById(R.id.attendee_name);
            ticketName = view.findViewById(R.id.attendee_ticket);
            registrationPrice = view.findViewById(R.id.attendee_reg_price);
            checkIn = view.findViewById(R.id.attendee_check_in);
        }
    }
}
