/*
 * Shows Registration rows in a RecyclerView, built on BaseAdapter for storage, the selection
 * highlight and a trailing progress row. Each list replacement, whether direct through setData or
 * animated through animateTo, also tells the AttendeeListListener whether the new list is empty.
 * Row taps and taps on the check-in icon go to the same listener. setCheckedStatus updates one
 * attendee in place by id and rebinds only that row.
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
import com.teldetia.android.adapters.listeners.AttendeeListListener;
import com.teldetia.android.app.Const;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;

import java.util.List;

public class AttendeeAdapter extends BaseAdapter<Registration, RecyclerView.ViewHolder> implements Const {

    private Context mContext;
    private AttendeeListListener mListener;

    public AttendeeAdapter(Context context, AttendeeListListener listener) {
        // Only the application context is kept, so the adapter holds no activity reference. A null
        // argument falls back to the app instance.
        mContext = (context != null) ? context.getApplicationContext() : TeldeTiaApp.getInstance().getApplicationContext();
        mListener = listener;
    }


    @Override
    public void setData(List<Registration> data) {
        super.setData(data);
        // The listener is told after the base class has stored the list. BaseAdapter ignores a
        // null list, so the old rows stay while the listener still gets onEmptyDataSet.
        if (data == null || data.isEmpty()) {
            mListener.onEmptyDataSet();
        } else {
            mListener.onDataSet();
        }
    }

    /**
     * Refresh attendee status in list by given id.
     *
     * @param registration attendee model.
     * @param whoCheckedIn who checked in.
     */
    public void setCheckedStatus(Registration registration, CheckedIn whoCheckedIn) {
        if (registration != null && whoCheckedIn != null) {
            List<Registration> data = getData();
            int id = registration.getId();
            int count = getData().size();
            // Only the first row with a matching id is changed, and the stored item is mutated in
            // place rather than replaced. With no match, nothing is updated or notified.
            for (int i = 0; i < count; i++) {
                Registration item = data.get(i);
                if (item != null && item.getId() == id) {
                    item.setCheckedStatus(whoCheckedIn);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh = null;
        // BaseAdapter reports PROGRESS_VIEW only for the extra last position it adds while
        // loading; every other position is DEFAULT_VIEW.
        switch (viewType) {
            case DEFAULT_VIEW:
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_attendee, parent, false);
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
        // The progress row has nothing to bind.
        if (!(holder instanceof ViewHolder)) return;

        holder.itemView.setSelected(mSelectedPosition == position);
        final Registration registration = getData().get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the holder's current adapter position, because the bound
                // position can be stale after inserts or removals shift the row.
                highLightItem(holder.getAdapterPosition());
                mListener.onItemClick(registration);
            }
        });

        viewHolder.name.setText(registration.getName());

        viewHolder.ticketName.setText(registration.getPriceOption());

        // Unpaid tickets show the free label instead of a price.
        viewHolder.registrationPrice.setText(registration.isTicketPaid() ?
                mContext.getString(R.string.ticket_price_format, registration.getTicketPrettyPrice()) :
                mContext.getString(R.string.ticket_price_free));

        int imageResId;
        // A registration that was never checked in shows the undefined mark, one currently checked
        // in shows check_in, and every other state shows check_out.
        if (registration.isNeverCheckedIn()) {
            imageResId = R.drawable.check_undefined;
        } else if (registration.isCheckedIn()) {
            imageResId = R.drawable.check_in;
        } else {
            imageResId = R.drawable.check_out;
        }
        viewHolder.checkIn.setImageResource(imageResId);
        viewHolder.checkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onChangeCheckedStatus(registration);
            }
        });

        // With an empty payment status the view is hidden, so a recycled row shows no earlier status.
        if (!TextUtils.isEmpty(registration.getPaymentStatus())) {
            registration.setPaymentStatusForView(viewHolder.paymentStatus);
        } else {
            viewHolder.paymentStatus.setVisibility(View.GONE);
        }

        // The background is set on every bind in both branches, so a recycled row does not keep
        // another row's highlight.
        int colorRes = getSelectedPosition() == position ? R.color.list_item_high_lighted : R.color.background_color;
        viewHolder.parentView.setBackgroundColor(ContextCompat.getColor(mContext, colorRes));
    }

    public void animateTo(List<Registration> data) {
        // An empty or null list only notifies the listener, and the current rows are left as they
        // are.
        if (data == null || data.isEmpty()) {
            mListener.onEmptyDataSet();
        } else {
            mListener.onDataSet();
            applyAnimation(data);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View parentView;
        private final TextView name;
        private final ImageView checkIn;
        private final TextView registrationPrice;
        private final TextView paymentStatus;
        private final TextView ticketName;

        /**
         * Each child view is looked up once here, so later binds do not search the row again.
         */
        public ViewHolder(View v) {
            super(v);
            parentView = v;
            name = v.findViewById(R.id.attendee_name);
            ticketName = v.findViewById(R.id.attendee_ticket);
            registrationPrice = v.findViewById(R.id.attendee_reg_price);
            checkIn = v.findViewById(R.id.attendee_check_in);
            paymentStatus = v.findViewById(R.id.attendee_payment_status);
        }
    }
}
