/*
 * Static helpers shared across the app: URL and Link-header normalisation, Base64 login:password
 * tokens, text, transaction and date filters over events and registrations, date parsing and
 * formatting, conversion of date slots into display holders, and screen-size checks. The date
 * filters share one scheme: a public method maps a query constant to a Condition, and a private
 * overload tests that Condition against each DateTime of an event, with today bounded by local
 * midnight and 23:59:59. All date strings are parsed and formatted with shared static
 * SimpleDateFormat instances in Locale.US and the device's default time zone.
 */
package com.teldetia.android.utils;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.teldetia.android.app.Const;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.models.CalculatedFields;
import com.teldetia.android.models.DateTime;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.holders.EventInfoHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class Utils {
    /**
     * Joins login and password with a colon before encoding, e.g. "user" and "pass" give
     * "user:pass".
     */
    private static final String AUTH_TOKEN_FORMAT = "%1$s:%2$s";
    private static final String WEB_URL_FORMAT = "https://%1$s";
    private static final String WEB_URL_FORMAT_SIMPLIFIED = "%1$s";

    private static final Pattern SCHEME_PATTERN = Pattern.compile("^(https?)://.*$");
    /**
     * Server timestamps: year-month-day, a literal T, then 24-hour time to the second, with no
     * zone or fraction.
     */
    private static final SimpleDateFormat INPUT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * Display form with a 12-hour clock and AM/PM marker; convertToDateInFormat parses this form
     * back.
     */
    private static final SimpleDateFormat OUTPUT_DATE_FORMAT = new SimpleDateFormat("EEE, MMM dd, yyyy - hh:mm aa", Locale.US);
    private static final SimpleDateFormat OUTPUT_DAY_FORMAT = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);
    private static final SimpleDateFormat OUTPUT_TIME_FORMAT = new SimpleDateFormat("hh:mm aa", Locale.US);
    @SuppressWarnings("SpellCheckingInspection")
    public static String getAppVersion() {
        return String.format("%s.%s", "2.33", 46);
    }

    private Utils() {
    }

    /**
     * Null or empty gives false; otherwise OkHttp's parser decides, which accepts only absolute
     * http or https URLs.
     */
    public static boolean isWebUrlValid(String link) {
        if (TextUtils.isEmpty(link)) return false;
        return HttpUrl.parse(link) != null;
    }

    // Extracts the link from a Link header; returns null when both links are the same
    public static String getLinkFromHeader(String stringUrl) {
        // Empty or null input gives an empty string rather than null.
        if (TextUtils.isEmpty(stringUrl)) return "";

        // Only the first two comma-separated entries are compared; a single entry is returned
        // normalised.
        String linkArr[] = stringUrl.split(",");
        if (linkArr.length == 1)
            return getApiUrl(stringUrl);
        else {
            String firstUrl = getApiUrl(linkArr[0]);
            String secondUrl = getApiUrl(linkArr[1]);

            if (firstUrl != null || secondUrl != null) {
                if (firstUrl.equals(secondUrl))
                    return null;
                else return firstUrl;
            }
        }

        return null;
    }

    private static String getApiUrl(String link) {
        // Keeps the text before the first semicolon and strips angle brackets, so "<host/p2>;
        // rel=next" becomes "host/p2" before the scheme and slash are added.
        return getWebFormatUrl(link.split(";")[0].trim().replace("<", "").replace(">", ""));
    }

    public static String getWebFormatUrl(String link) {
        if (TextUtils.isEmpty(link)) return "";

        if (SCHEME_PATTERN.matcher(link.trim()).matches())
            link = String.format(WEB_URL_FORMAT_SIMPLIFIED, link.trim());
        else link = String.format(WEB_URL_FORMAT, link.trim());
        // A slash is appended only when the link does not already end with one.
        return (link.endsWith("/") ? link : link + "/");
    }

    public static String convertToAuthToken(String login, String pwd) {
        // Both parts must be non-empty, else null; getBytes uses the platform default charset and
        // NO_WRAP keeps the output on one line, e.g. "user:pass" encodes to "dXNlcjpwYXNz".
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(pwd))
            return Base64.encodeToString(String.format(AUTH_TOKEN_FORMAT, login, pwd).getBytes(), Base64.NO_WRAP);
        return null;
    }

    /**
     * A null source gives a new empty list and an empty query gives a copy of the whole list, so
     * the result is a new list. Matching is a case-insensitive substring test on the mapped text
     * using default-locale lowercasing, and items whose text is null are dropped; e.g. "conf"
     * matches "Tech Conference".
     */
    private static <T> List<T> filter(List<T> source, String query, Mapper<T> mapper) {
        if (source == null) return new ArrayList<>();
        if (TextUtils.isEmpty(query))
            return new ArrayList<>(source);

        String text;
        List<T> result = new ArrayList<>();
        for (T t : source) {
            text = mapper.map(t);
            if (text != null && text.toLowerCase().contains(query.toLowerCase()))
                result.add(t);
        }

        return result;
    }

    public static List<Event> filterByName(List<Event> source, String query) {
        return filter(source, query, new Mapper<Event>() {
            @Override
            public String map(Event event) {
                return event.getName();
            }
        });
    }

    /**
     * Matches only the text returned by getName.
     */
    public static List<Registration> filterByNameOrSurname(List<Registration> source, String query) {
        return filter(source, query, new Mapper<Registration>() {
            @Override
            public String map(Registration registration) {
                return registration.getName();
            }
        });
    }

    /**
     * Keeps entries whose transaction id equals the given one exactly, in source order; null
     * entries are skipped.
     */
    public static List<Registration> filterByTransactionId(List<Registration> source, int transactionId) {
        if (source == null || source.isEmpty()) return new ArrayList<>();

        List<Registration> result = new ArrayList<>();
        for (Registration registration : source)
            if (registration != null && registration.getTransactionId() == transactionId)
                result.add(registration);

        return result;
    }

    /**
     * Recognises only the three event constants; any other query returns the source list itself,
     * not a copy.
     */
    public static List<Event> filterByDate(List<Event> source, String query) {
        if (source == null) return new ArrayList<>();
        switch (query) {
            // Today: the slot spans the current moment, or its start or end falls strictly between
            // local midnight and 23:59:59.
            case Const.EVENTS_TODAY:
                return filterByDate(source, new Condition() {
                    @Override
                    public boolean isTrue(Date eventStart, Date eventEnd, Date todayStart, Date todayEnd) {
                        return isTodayInInterval(eventStart, eventEnd)
                                || isDateInInterval(eventStart, todayStart, todayEnd)
                                || isDateInInterval(eventEnd, todayStart, todayEnd);
                    }
                });
            // Upcoming: starts after 23:59:59 today, so a slot starting later today is not
            // upcoming.
            case Const.EVENTS_UPCOMING:
                return filterByDate(source, new Condition() {
                    @Override
                    public boolean isTrue(Date eventStart, Date eventEnd, Date todayStart, Date todayEnd) {
                        return eventStart.after(todayEnd);
                    }
                });
            // Past: ended before local midnight, so a slot that ended this morning is not past but
            // matches today through its end time.
            case Const.EVENTS_PAST:
                return filterByDate(source, new Condition() {
                    @Override
                    public boolean isTrue(Date eventStart, Date eventEnd, Date todayStart, Date todayEnd) {
                        return eventEnd.before(todayStart);
                    }
                });
            default:
                return source;
        }
    }

    /**
     * Each event is added at most once, on its first DateTime that satisfies the condition; events
     * without DateTimes are skipped. The day bounds are computed once per call, so every slot is
     * judged against the same day.
     */
    private static List<Event> filterByDate(List<Event> source, Condition condition) {
        if (source == null) return new ArrayList<>();
        if (condition == null) return new ArrayList<>(source);

        Date todayMorning = getTodayMorning();
        Date todayEvening = getTodayEvening();
        List<Event> matchingEvents = new ArrayList<>();
        List<DateTime> dates;
        for (Event event : source) {
            dates = event.getDateTimes();
            if (dates == null || dates.isEmpty())
                continue;

            for (DateTime date : dates) {
                if (condition.isTrue(convertToDate(date.getEventStart()),
                        convertToDate(date.getEventEnd()),
                        todayMorning,
                        todayEvening)) {
                    matchingEvents.add(event);
                    break;
                }
            }
        }

        return matchingEvents;
    }

    /**
     * Same query rules as filterByDate, but returns the first matching DateTime of a single event,
     * or null when none matches or the query is not one of the constants.
     */
    public static DateTime filterDateTimeByDate(Event event, String query) {
        if (event == null) return null;
        switch (query) {
            case Const.EVENTS_TODAY:
                return filterDateTimeByDate(event, new Condition() {
                    @Override
                    public boolean isTrue(Date eventStart, Date eventEnd, Date todayStart, Date todayEnd) {
                        return isTodayInInterval(eventStart, eventEnd)
                                || isDateInInterval(eventStart, todayStart, todayEnd)
                                || isDateInInterval(eventEnd, todayStart, todayEnd);
                    }
                });
            case Const.EVENTS_UPCOMING:
                return filterDateTimeByDate(event, new Condition() {
                    @Override
                    public boolean isTrue(Date eventStart, Date eventEnd, Date todayStart, Date todayEnd) {
                        return eventStart.after(todayEnd);
                    }
                });
            case Const.EVENTS_PAST:
                return filterDateTimeByDate(event, new Condition() {
                    @Override
                    public boolean isTrue(Date eventStart, Date eventEnd, Date todayStart, Date todayEnd) {
                        return eventEnd.before(todayStart);
                    }
                });
            default:
                return null;
        }
    }

    private static DateTime filterDateTimeByDate(Event event, Condition condition) {
        if (event == null || condition == null)
            return null;

        Date todayMorning = getTodayMorning();
        Date todayEvening = getTodayEvening();
        // Slots are checked in list order, so the earliest listed match wins.
        List<DateTime> dates = event.getDateTimes();
        if (dates == null || dates.isEmpty())
            return null;

        for (DateTime date : dates) {
            if (condition.isTrue(convertToDate(date.getEventStart()),
                    convertToDate(date.getEventEnd()),
                    todayMorning,
                    todayEvening)) {
                return date;
            }
        }

        return null;
    }

    /**
     * Keeps slots that are running at this instant or that start after it, in list order; a slot
     * that has already ended, or starts or ends exactly now, is left out.
     */
    public static List<DateTime> getTodayAndFutureDateTimes(Event event) {
        List<DateTime> result = new ArrayList<>();
        if (event == null)
            return result;

        List<DateTime> dates = event.getDateTimes();
        if (dates == null || dates.isEmpty())
            return result;

        Date now = Calendar.getInstance().getTime();
        Date startDate;
        Date endDate;
        for (DateTime date : dates) {
            startDate = convertToDate(date.getEventStart());
            endDate = convertToDate(date.getEventEnd());
            if (startDate.before(now) && endDate.after(now)) {
                result.add(date);
            } else if (startDate.after(now) && endDate.after(now)) {
                result.add(date);
            }
        }

        return result;
    }

    /**
     * Compares against the current instant, not against midnight.
     */
    private static boolean isTodayInInterval(Date startDate, Date endDate) {
        Date todayDate = Calendar.getInstance().getTime();
        return isDateInInterval(todayDate, startDate, endDate);
    }

    /**
     * Both bounds are exclusive: a date equal to either end counts as outside.
     */
    private static boolean isDateInInterval(Date date, Date startDate, Date endDate) {
        return date.after(startDate) && date.before(endDate);
    }

    /**
     * Local midnight of the current day in the default time zone.
     */
    private static Date getTodayMorning() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Formatted with the server timestamp pattern, so the time part reads T00:00:00.
     */
    public static String getTodayMorningAsString() {
        return INPUT_DATE_FORMAT.format(getTodayMorning());
    }

    /**
     * Ends at 23:59:59.000, so anything within the last second's milliseconds falls after it.
     */
    private static Date getTodayEvening() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static String getTodayEveningAsString() {
        return INPUT_DATE_FORMAT.format(getTodayEvening());
    }

    /**
     * Converts a server timestamp to the display form; any parse failure, including null input, is
     * printed and gives null.
     */
    public static String convertDate(String dateString) {
        try {
            Date date = INPUT_DATE_FORMAT.parse(dateString);
            return OUTPUT_DATE_FORMAT.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the string cannot be parsed, after printing the exception.
     */
    public static Date convertToDate(String dateString) {
        try {
            return INPUT_DATE_FORMAT.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the display form back to a Date, or null on failure.
     */
    public static Date convertToDateInFormat(String dateString) {
        try {
            return OUTPUT_DATE_FORMAT.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String retrieveDayFromDate(Date date) {
        return OUTPUT_DAY_FORMAT.format(date);
    }

    public static String retrieveTimeFromDate(Date date) {
        return OUTPUT_TIME_FORMAT.format(date);
    }

    /**
     * Null input gives an immutable empty list; otherwise one holder per DateTime, in order. When
     * available tickets are defined, capacity is available plus sold, e.g. 30 available and 20
     * sold give 50; otherwise capacity and available count are both Const.INVALID_COUNT_VALUE.
     */
    public static List<EventInfoHolder> convertToEventInfo(List<DateTime> dateTimes) {
        if (dateTimes == null)
            return Collections.emptyList();

        List<EventInfoHolder> result = new ArrayList<>();
        CalculatedFields fields;
        EventInfoHolder.Builder builder;
        for (DateTime dateTime : dateTimes) {
            fields = dateTime.getExtraData();
            // Without extra data only the DateTime is set, leaving every count at the builder's
            // default.
            if (fields == null) {
                result.add(new EventInfoHolder.Builder()
                        .setDateTime(dateTime)
                        .build());
                continue;
            }

            builder = new EventInfoHolder.Builder()
                    .setDateTime(dateTime)
                    .setCapacity(fields.hasDefinedAvailableTickets() ? fields.getAvailableTickets() + dateTime.getSoldTicketCount() : Const.INVALID_COUNT_VALUE)
                    .setApprovedCount(dateTime.getSoldTicketCount())
                    .setAvailableCount(fields.hasDefinedAvailableTickets() ? fields.getAvailableTickets() : Const.INVALID_COUNT_VALUE)
                    .setPendingPayment(fields.getPendingPayments())
                    .setCheckedIn(fields.getRegistrationCheckedIn())
                    .setCheckedOut(fields.getRegistrationCheckedOut());

            result.add(builder.build());
        }

        return result;
    }

    /**
     * Updates in place only the first entry with the same id, through updateFrom; with no match
     * the list is left unchanged.
     */
    public static void updateEventInList(Event event, List<Event> source) {
        if (event == null || source == null || source.isEmpty()) return;
        int eventId = event.getId();
        for (Event e : source) {
            if (e.getId() != eventId) continue;
            e.updateFrom(event);
            return;
        }
    }

    /**
     * Tablet means the large or xlarge size class.
     */
    public static boolean isTablet() {
        // Masks the size class out of screenLayout; small and normal screens give false.
        boolean xlarge = ((TeldeTiaApp.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((TeldeTiaApp.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static boolean isLargeResolution() {
        // True only above mdpi (160 dpi), so mdpi and lower densities give false.
        return TeldeTiaApp.getInstance().getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Picks the text that filter searches in.
     */
    private interface Mapper<T> {
        String map(T o);
    }

    /**
     * Receives a slot's parsed start and end together with today's bounds.
     */
    private interface Condition {
        boolean isTrue(Date eventStart, Date eventEnd, Date todayStart, Date todayEnd);
    }
}
