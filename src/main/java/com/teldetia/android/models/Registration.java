/*
 * Gson-mapped registration that joins an attendee, ticket, transaction, event, prices, payment
 * code and per-datetime check-in state, and travels between components as a Parcelable. Getters
 * over the nullable nested objects fall back to 0, 0f or null instead of throwing. The check-in
 * methods without a datetime argument all use one static datetime id shared by every instance, so
 * setDateTimeId must be called before them. Payment codes are turned into localized text through
 * the app instance's resources, or into text and colour on a TextView. Equality and hashing use
 * only the id, the registration code and the attendee id.
 */
package com.teldetia.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldetia.android.R;
import com.teldetia.android.app.Const;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Registration implements Parcelable, Const {

    /**
     * Static, so one value serves every Registration at once; until setDateTimeId is called it is
     * 0, and the no-argument check-in methods look up that id.
     */
    private static transient int dateTimeId;
    /**
     * Codes matched against the STS_ID value in getPaymentStatusString and
     * setPaymentStatusForView; any other code maps to no text.
     */
    private static final transient String PAYMENT_STATUS_APPROVED = "RAP";
    private static final transient String PAYMENT_STATUS_CANCELLED = "RCN";
    private static final transient String PAYMENT_STATUS_DECLINED = "RDC";
    private static final transient String PAYMENT_STATUS_INCOMPLETE = "RIC";
    private static final transient String PAYMENT_STATUS_PENDING_PAYMENT = "RPP";
    private static final transient String PAYMENT_STATUS_NOT_APPROVED = "RNA";
    private static final transient String PAYMENT_STATUS_WAIT_LIST = "RWL";

    @SerializedName("REG_ID")
    private int id;

    @SerializedName("REG_code")
    private String registrationCode;

    @SerializedName("REG_date")
    private String registrationDate;

    @SerializedName("REG_final_price")
    private RegistrationPrice finalPrice;

    @SerializedName("REG_paid")
    private RegistrationPrice paidAmount;

    @SerializedName("attendee")
    private Attendee attendee;

    @SerializedName("transaction")
    private Transaction transaction;

    @SerializedName("ticket")
    private Ticket ticket;

    @SerializedName("_calculated_fields")
    private ExtraCheckedStatus checkedStatus;

    @SerializedName("STS_ID")
    private String paymentStatus;

    @SerializedName("event")
    private Event event;

    public int getId() {
        return id;
    }

    public Event getEvent() { return event; }

    public static void setDateTimeId(int dateTimeId) {
        Registration.dateTimeId = dateTimeId;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public String getRegistrationDate() {
        return Utils.convertDate(registrationDate);
    }

    /**
     * Missing price objects read as 0f, so a zero result can mean either no price data or a real
     * zero price.
     */
    public float getFinalPrice() {
        return finalPrice != null ? finalPrice.getPrice() : 0f;
    }

    public float getPaidAmount() {
        return paidAmount != null ? paidAmount.getPrice() : 0f;
    }

    /**
     * 0 stands for no attendee; the same fallback feeds hashCode.
     */
    public int getAttendeeId() {
        return attendee != null ? attendee.getId() : 0;
    }

    public String getName() {
        return attendee != null ? attendee.getName() : null;
    }

    public String getEmail() {
        return attendee != null ? attendee.getEmail() : null;
    }

    public String getPriceOption() {
        return ticket != null ? ticket.getName() : null;
    }

    public float getTicketPrice() {
        return ticket != null ? ticket.getTicketPrice() : 0f;
    }

    /**
     * Any non-zero ticket price counts as paid; a missing ticket or a price of exactly 0 does not.
     */
    public boolean isTicketPaid() {
        return ticket != null && ticket.getTicketPrice() != 0;
    }

    public String getTicketPrettyPrice() {
        return ticket != null ? ticket.getTicketPrettyPrice() : null;
    }

    public String getPaidPrettyAmount() {
        return paidAmount != null ? paidAmount.getPrettyPrice() : null;
    }

    public int getTransactionId() {
        return transaction != null ? transaction.getId() : 0;
    }

    public String getPaymentMethodName() {
        return transaction != null ? transaction.getPaymentMethodName() : null;
    }

    /**
     * A missing check-in block counts as never checked in, but as neither checked in nor checked
     * out, in this method and the ones below.
     */
    public boolean isNeverCheckedInFor(int datetimeId) {
        return checkedStatus == null || checkedStatus.isNeverCheckedInFor(datetimeId);
    }

    /**
     * Reads the static dateTimeId rather than an argument, so one call to setDateTimeId changes
     * the answer for every instance.
     */
    public boolean isNeverCheckedIn() {
        return checkedStatus == null || checkedStatus.isNeverCheckedInFor(dateTimeId);
    }

    public boolean isCheckedIn() {
        return checkedStatus != null && checkedStatus.isCheckedInFor(dateTimeId);
    }

    public boolean isCheckedInFor(int datetimeId) {
        return checkedStatus != null && checkedStatus.isCheckedInFor(datetimeId);
    }

    public boolean isCheckedOut() {
        return checkedStatus != null && checkedStatus.isCheckedOutFor(dateTimeId);
    }

    /**
     * Does nothing when the registration has no check-in block, so the change is not recorded;
     * otherwise it writes the status for the static dateTimeId.
     */
    public void setCheckedStatus(CheckedIn checkedIn) {
        if (checkedStatus != null) {
            checkedStatus.setCheckedStatus(checkedIn, dateTimeId);
        }
    }

    /**
     * True only when the ticket exists and lists at least one datetime; getDateTimes dereferences
     * the ticket directly, so run this check first.
     */
    public boolean hasDateTimes() {
        return ticket != null && ticket.getDateTimes() != null && !ticket.getDateTimes().isEmpty();
    }

    public List<DateTime> getDateTimes() {
        return ticket.getDateTimes();
    }

    public boolean hasSingleDateTime() {
        return hasDateTimes() && ticket.getDateTimes().size() == 1;
    }

    public DateTime getDateTimeById(int id) {
        // -1 means no datetime is selected
        if (id == INVALID_ID_VALUE) {
            return null;
        }

        if (!hasDateTimes()) {
            return null;
        }

        // Returns the first entry with a matching id and skips null entries; no match returns
        // null.
        for (DateTime dateTime : ticket.getDateTimes()) {
            if (dateTime != null && dateTime.getId() == id) {
                return dateTime;
            }
        }

        return null;
    }

    public DateTime getFirstDateTime() {
        return hasDateTimes() ? ticket.getDateTimes().get(0) : null;
    }

    /**
     * Never returns null: a missing or empty code becomes "", so the equals chains below never
     * receive null and simply fall through to no match.
     */
    public String getPaymentStatus() {
        return this.paymentStatus != null && !TextUtils.isEmpty(this.paymentStatus) ? this.paymentStatus : "";
    }

    /**
     * Resolves the text through the app instance's resources, e.g. "RAP" yields the
     * payment_status_approved string; an unrecognized or missing code returns "".
     */
    public String getPaymentStatusString() {
        if (getPaymentStatus().equals(PAYMENT_STATUS_APPROVED)) {
            return TeldeTiaApp.getInstance().getString(R.string.payment_status_approved);
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_CANCELLED)) {
            return TeldeTiaApp.getInstance().getString(R.string.payment_status_cancelled);
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_DECLINED)) {
            return TeldeTiaApp.getInstance().getString(R.string.payment_status_declined);
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_INCOMPLETE)) {
            return TeldeTiaApp.getInstance().getString(R.string.payment_status_incomplete);
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_PENDING_PAYMENT)) {
            return TeldeTiaApp.getInstance().getString(R.string.payment_status_pending_payment);
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_NOT_APPROVED)) {
            return TeldeTiaApp.getInstance().getString(R.string.payment_status_not_approved);
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_WAIT_LIST)) {
            return TeldeTiaApp.getInstance().getString(R.string.payment_status_wait_list);
        }

        return "";
    }

    /**
     * The view is made visible even for an unknown code, in which case its existing text and
     * colour stay as they were. Cancelled and declined share one colour, while incomplete, pending
     * payment, not approved and wait list all use the pending-payment colour.
     */
    public void setPaymentStatusForView(TextView statusView) {
        statusView.setVisibility(View.VISIBLE);

        if (getPaymentStatus().equals(PAYMENT_STATUS_APPROVED)) {
            statusView.setText(R.string.payment_status_approved);
            statusView.setTextColor(ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.payment_status_approved));
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_CANCELLED)) {
            statusView.setText(R.string.payment_status_cancelled);
            statusView.setTextColor(ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.payment_status_declined_cancelled_incomplete));
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_DECLINED)) {
            statusView.setText(R.string.payment_status_declined);
            statusView.setTextColor(ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.payment_status_declined_cancelled_incomplete));
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_INCOMPLETE)) {
            statusView.setText(R.string.payment_status_incomplete);
            statusView.setTextColor(ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.payment_status_pending_payment));
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_PENDING_PAYMENT)) {
            statusView.setText(R.string.payment_status_pending_payment);
            statusView.setTextColor(ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.payment_status_pending_payment));
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_NOT_APPROVED)) {
            statusView.setText(R.string.payment_status_not_approved);
            statusView.setTextColor(ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.payment_status_pending_payment));
        } else if (getPaymentStatus().equals(PAYMENT_STATUS_WAIT_LIST)) {
            statusView.setText(R.string.payment_status_wait_list);
            statusView.setTextColor(ContextCompat.getColor(TeldeTiaApp.getInstance(), R.color.payment_status_pending_payment));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; writeParcelable records each nested object's
        // class, so the constructor can restore it with the matching class loader.
        dest.writeInt(this.id);
        dest.writeString(this.registrationCode);
        dest.writeString(this.registrationDate);
        dest.writeParcelable(this.finalPrice, flags);
        dest.writeParcelable(this.paidAmount, flags);
        dest.writeParcelable(this.attendee, flags);
        dest.writeParcelable(this.transaction, flags);
        dest.writeParcelable(this.ticket, flags);
        dest.writeParcelable(this.checkedStatus, flags);
        dest.writeString(this.paymentStatus);
        dest.writeParcelable(this.event, flags);
    }

    protected Registration(Parcel in) {
        this.id = in.readInt();
        this.registrationCode = in.readString();
        this.registrationDate = in.readString();
        this.finalPrice = in.readParcelable(RegistrationPrice.class.getClassLoader());
        this.paidAmount = in.readParcelable(RegistrationPrice.class.getClassLoader());
        this.attendee = in.readParcelable(Attendee.class.getClassLoader());
        this.transaction = in.readParcelable(Transaction.class.getClassLoader());
        this.ticket = in.readParcelable(Ticket.class.getClassLoader());
        this.checkedStatus = in.readParcelable(ExtraCheckedStatus.class.getClassLoader());
        this.paymentStatus = in.readString();
        this.event = in.readParcelable(Event.class.getClassLoader());
    }

    public static final Parcelable.Creator<Registration> CREATOR = new Parcelable.Creator<Registration>() {
        @Override
        public Registration createFromParcel(Parcel source) {
            return new Registration(source);
        }

        @Override
        public Registration[] newArray(int size) {
            return new Registration[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Registration that = (Registration) o;

        if (id != that.id) return false;
        if (registrationCode != null ? !registrationCode.equals(that.registrationCode) : that.registrationCode != null)
            return false;
        return !(attendee != null ? attendee.getId() != that.getAttendeeId() : that.attendee != null);

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier mix; e.g. id 5, no code and attendee 7 give 31 * (31 * 5 +
        // 0) + 7 = 4812, and a missing attendee contributes 0.
        int result = id;
        result = 31 * result + (registrationCode != null ? registrationCode.hashCode() : 0);
        result = 31 * result + getAttendeeId();
        return result;
    }
}
