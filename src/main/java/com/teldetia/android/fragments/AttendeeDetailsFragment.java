/*
 * Shows one selected registration in a list header and the other registrations from the same
 * transaction as rows below it, and sends check-in or check-out requests for them. onCreateView
 * reads a RegistrationDetailsHolder from the arguments, takes the registration list from saved
 * state, from the holder or from an API fetch, then builds the header and the row adapter. mData
 * holds every registration, including the selected one, while the adapter always gets a copy of
 * mData without mSelectedItem. Tapping a row makes it the selected item, and status results flow
 * through mListener and into onCheckedStatusChanged.
 */
package com.teldetia.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.teldetia.android.R;
import com.teldetia.android.adapters.ExtraAttendeeAdapter;
import com.teldetia.android.adapters.listeners.ExtraAttendeeListListener;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.api.retrofit.Converter;
import com.teldetia.android.fragments.dialogs.ForceCheckDialog;
import com.teldetia.android.fragments.dialogs.InformationDialog;
import com.teldetia.android.fragments.empty.listeners.AttendeeDetailsEmptyListener;
import com.teldetia.android.fragments.listeners.AttendeeDetailsListener;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.holders.RegistrationDetailsHolder;
import com.teldetia.android.utils.OnCheckInListener;
import com.teldetia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the adapter's row listener, the check-in listener and the force-check dialog's
 * confirm listener, so this fragment is passed as the callback to both the adapter and the dialog.
 */
public class AttendeeDetailsFragment extends BaseFragment implements ExtraAttendeeListListener,
        OnCheckInListener, ForceCheckDialog.OnConfirmListener {

    /**
     * Caches the header's views once in onCreateView, so setUpAttendeeInfo can rebind them on
     * every selection or status change without looking them up again.
     */
    private static class ViewHolder {
        public final TextView email;
        public final TextView priceOption;
        public final TextView attendeePrice;
        public final TextView paymentType;
        public final TextView registrationCode;
        public final TextView registrationDate;
        public final TextView checkStatus;
        public final Button checkInBtn;

        public ViewHolder(View view) {
            email = view.findViewById(R.id.email_address);
            priceOption = view.findViewById(R.id.price_option);
            attendeePrice = view.findViewById(R.id.attendee_price);
            paymentType = view.findViewById(R.id.payment_type);
            registrationCode = view.findViewById(R.id.registration_code);
            registrationDate = view.findViewById(R.id.registration_date);
            checkStatus = view.findViewById(R.id.check_status);
            checkInBtn = view.findViewById(R.id.attendee_check);
        }
    }

    private ViewHolder mViewHolder;
    private ExtraAttendeeAdapter mAdapter;
    private AttendeeDetailsListener mListener;
    private Registration mSelectedItem;
    private ListView mListView;
    private View mInfoView;
    /**
     * Starts as an immutable empty list, so copies of it, indexOf and saving still work when
     * onCreateView returns the empty view early.
     */
    private List<Registration> mData = Collections.emptyList();
    /**
     * Copied from the holder in onCreateView and sent with every checkIn request.
     */
    private int mDateTimeId;

    /**
     * With a null holder, onCreateView later inflates the empty layout instead of the details.
     */
    public static AttendeeDetailsFragment newInstance() {
        return newInstance(null);
    }

    public static AttendeeDetailsFragment newInstance(RegistrationDetailsHolder registrationDetailsHolder) {
        AttendeeDetailsFragment fragment = new AttendeeDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRAS_REGISTRATION_HOLDER, registrationDetailsHolder);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * This older overload and the Context one below set the listener the same way. A host that
     * doesn't implement AttendeeDetailsListener gets an empty listener, so mListener calls need no
     * null checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (activity instanceof AttendeeDetailsListener) ?
                (AttendeeDetailsListener) activity : new AttendeeDetailsEmptyListener();
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (context instanceof AttendeeDetailsListener) ?
                (AttendeeDetailsListener) context : new AttendeeDetailsEmptyListener();
    }

    /**
     * Callbacks from API requests still in flight then reach the empty listener instead of the
     * detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = new AttendeeDetailsEmptyListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments Bundle always exists when the fragment is made through newInstance, but
        // the holder inside it may be null.
        RegistrationDetailsHolder holder = getArguments().getParcelable(EXTRAS_REGISTRATION_HOLDER);
        if (holder == null) {
            return inflater.inflate(R.layout.layout_empty_view, container, false);
        }
        mSelectedItem = holder.getSelectedRegistration();
        if (mSelectedItem == null) {
            return inflater.inflate(R.layout.layout_empty_view, container, false);
        }
        // getParcelableArrayList returns null when nothing was saved, for example while a fetch
        // was still running. That null leads to the fetch below.
        if (savedInstanceState != null) {
            mData = savedInstanceState.getParcelableArrayList(EXTRAS_REGISTRATION_LIST_ALL);
        } else {
            mData = holder.getAllRegistrations();
        }
        mDateTimeId = holder.getDateTimeId();
        Registration.setDateTimeId(mDateTimeId);
        View view = inflater.inflate(R.layout.fragment_attendee_details, container, false);
        mListView = view.findViewById(R.id.additional_attendee_list);

        // The header is inflated with the list as parent only for its layout params and is not
        // attached here. addHeaderView attaches it as a non-selectable header.
        View header = inflater.inflate(R.layout.fragment_attendee_details_header, mListView, false);
        mInfoView = header.findViewById(R.id.info_container);
        mViewHolder = new ViewHolder(header);
        // set event time
        TextView eventTime = header.findViewById(R.id.event_time);
        String time = Utils.retrieveTimeFromDate(Utils.convertToDateInFormat(holder.getDateTimeStart()));
        eventTime.setText(time);

        header.findViewById(R.id.attendee_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckInButtonClick();
            }
        });

        mListView.addHeaderView(header, null, false);
        setUpAttendeeInfo(mSelectedItem);

        // Neither saved state nor the holder supplied a list, so the fragment fetches this
        // transaction's registrations. The progress footer also marks the fetch as pending for
        // onSaveInstanceState.
        if (mData == null) {
            mData = Collections.emptyList();
            final View progressView = inflater.inflate(R.layout.layout_progress, mListView, false);
            mListView.addFooterView(progressView);
            getApiManager().getExtraRegistrationList(holder.getEventId(), holder.getDateTimeId(),
                    mSelectedItem.getTransactionId(), new Callbacks<List<Registration>>() {
                        @Override
                        public void onSuccess(List<Registration> list) {
                            // refreshAdapter removes the selected registration from the rows,
                            // while mData keeps it for saving and status lookups.
                            mData = list;
                            refreshAdapter(mData, mSelectedItem);
                            mListView.removeFooterView(progressView);
                        }

                        @Override
                        public void onError(ErrorResponse errorResponse) {
                            // On failure mData stays the empty list, so only the header shows.
                            InformationDialog.newInstance(Converter.getErrorMessage(errorResponse))
                                    .show(getFragmentManager(), INFO_TAG);
                            mListView.removeFooterView(progressView);
                        }
                    });
        } else {
            // Keeps only registrations that share the selected one's transaction ID, so the rows
            // list that transaction's other attendees.
            mData = Utils.filterByTransactionId(mData, mSelectedItem.getTransactionId());
        }
        // The copy lets the selected registration be removed by equals without changing mData.
        List<Registration> finalData = new ArrayList<>(mData);
        finalData.remove(mSelectedItem);

        mAdapter = new ExtraAttendeeAdapter(getActivity(), this, finalData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList needs an ArrayList, and mData may be another List type, such as
        // Collections.emptyList(). While the progress footer shows, the list is still being fetched
        // and nothing is saved, so the rebuilt view asks for it again.
        if (mListView == null || mListView.getFooterViewsCount() == 0) {
            outState.putParcelableArrayList(EXTRAS_REGISTRATION_LIST_ALL, new ArrayList<>(mData));
        }
    }

    /**
     * Binds the header from one registration. A paid ticket shows the ticket price and the paid
     * amount through payment_price_format, and an unpaid one shows the free string. If none of the
     * three status checks match, the status text keeps its previous value.
     */
    private void setUpAttendeeInfo(Registration selectedItem) {
        mViewHolder.email.setText(selectedItem.getEmail());
        mViewHolder.priceOption.setText(selectedItem.getPriceOption());
        String ticketPrice = selectedItem.isTicketPaid() ? getString(R.string.payment_price_format,
                selectedItem.getTicketPrettyPrice(), selectedItem.getPaidPrettyAmount()) :
                getString(R.string.ticket_price_free);
        mViewHolder.attendeePrice.setText(ticketPrice);
        mViewHolder.paymentType.setText(selectedItem.getPaymentMethodName());
        mViewHolder.registrationCode.setText(selectedItem.getRegistrationCode());
        mViewHolder.registrationDate.setText(selectedItem.getRegistrationDate());

        if (selectedItem.isNeverCheckedIn()) {
            mViewHolder.checkStatus.setText(R.string.check_undefined_display_status);
            mViewHolder.checkStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.check_undefined_status));
        } else if (selectedItem.isCheckedIn()) {
            mViewHolder.checkStatus.setText(R.string.check_in_display_status);
            mViewHolder.checkStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.check_in_status));
        } else if (selectedItem.isCheckedOut()) {
            mViewHolder.checkStatus.setText(R.string.check_out_display_status);
            mViewHolder.checkStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.check_out_status));
        }
        // A checked-in registration gets a check-out label on the check-out color. Any other state
        // gets a check-in label on the check-in color.
        mViewHolder.checkInBtn.setText(getString(selectedItem.isCheckedIn() ? R.string.btn_check_out :
                R.string.btn_check_in));
        mViewHolder.checkInBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), !selectedItem.isCheckedIn() ?
                R.color.check_in_status : R.color.check_out_status));
    }

    /**
     * Acts on whatever registration is selected at click time, which changes when a row is tapped.
     */
    private void onCheckInButtonClick() {
        onChangeCheckStatus(mSelectedItem);
    }

    @Override
    public void onItemClick(Registration selectedItem) {
        mSelectedItem = selectedItem;
        mListener.onItemSelected(selectedItem);
        mListView.smoothScrollToPosition(0);
        setUpAttendeeInfo(selectedItem);
        refreshAdapter(mData, mSelectedItem);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        mInfoView.startAnimation(animation);
    }

    @Override
    public void onChangeCheckStatus(final Registration registration) {
        mListener.onDataStartLoading();
        getApiManager().checkIn(registration.getId(), mDateTimeId, false, new Callbacks<CheckedIn>() {
            @Override
            public void onSuccess(CheckedIn checkedIn) {
                mListener.onDataLoaded();
                if (registration.isCheckedIn() == checkedIn.isCheckedIn()) {
                    showStatusMismatchInfoDialog(registration, checkedIn);
                }
                mListener.onCheckedStatusChanged(registration, checkedIn);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                if (errorResponse != null && errorResponse.isCheckInError()) {
                    mListener.onDataLoaded();
                    showForceCheckInDialog(registration, errorResponse, AttendeeDetailsFragment.this);
                } else {
                    mListener.onDataLoadingError(Converter.getErrorMessage(errorResponse));
                }
            }
        });
    }

    @Override
    public void onForceCheckCancel() {
        // no op
    }

    @Override
    public void onForceCheckConfirm(final Registration registration) {
        mListener.onDataStartLoading();
        getApiManager().checkIn(registration.getId(), mDateTimeId, true, new Callbacks<CheckedIn>() {
            @Override
            public void onSuccess(CheckedIn checkedIn) {
                mListener.onDataLoaded();
                mListener.onCheckedStatusChanged(registration, checkedIn);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                mListener.onDataLoadingError(Converter.getErrorMessage(errorResponse));
            }
        });
    }

    /**
     * Works on a copy, so mData keeps the selected registration while the rows exclude it by
     * equals.
     */
    private void refreshAdapter(List<Registration> registrations, Registration selectedItem) {
        List<Registration> listOfRegistration = new ArrayList<>(registrations);
        listOfRegistration.remove(selectedItem);
        mAdapter.setData(listOfRegistration);
    }

    @Override
    public void onCheckedStatusChanged(Registration registration, CheckedIn checkedIn) {
        // The selected registration lives in the header, so only the header is rebound. Any other
        // registration is updated in place, and the rows are rebuilt from mData.
        // mData holds its own copy of the registration (parcelled or fetched apart); it follows too.
        int index = mData.indexOf(registration);
        // indexOf matches by equals, so the copy in mData is found even when it is a different
        // object from registration. It is -1 when no equal registration is in mData.
        if (index >= 0) {
            mData.get(index).setCheckedStatus(checkedIn);
        }
        // Both branches match by equals, so a registration equal to the selected one rebinds the
        // header instead of the rows.
        if (mSelectedItem.equals(registration)) {
            mSelectedItem.setCheckedStatus(checkedIn);
            setUpAttendeeInfo(registration);
        } else {
            registration.setCheckedStatus(checkedIn);
            refreshAdapter(mData, mSelectedItem);
        }
    }
}
