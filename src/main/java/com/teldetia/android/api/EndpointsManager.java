/*
 * Builds full request URLs for the REST server. Each URL is the base URL followed by a format
 * template; String.format then fills in the API version, the separator before the first query
 * parameter, ids, sort and paging values, and the authorization query is appended last. The
 * constructor reads the base URL from UserManager and falls back to a fixed host when none is
 * stored. The delimiter is recomputed whenever the base URL changes, and the authorization part is
 * read again from UserManager on every build, so credential changes take effect on the next URL.
 */
package com.teldetia.android.api;

import android.text.TextUtils;

import com.teldetia.android.app.Const;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EndpointsManager implements Const {
    /**
     * Fallback base used when UserManager has no endpoint URL, so the builders still produce a
     * well-formed URL.
     */
    private final static String DUMMY_BASE_URL = "https://google.com/";

    /**
     * The separators come in pairs: a template uses '?' to start the query when the base has none,
     * and '&' to join parameters.
     */
    private final static String SYMBOL_QUERY = "?";
    private final static String SYMBOL_AND = "&";

    /**
     * Source of the stored endpoint URL and the authorization settings. The constructor reads it
     * once; the authorization data is read again on every call.
     */
    private UserManager mUserManager;

    /**
     * Prepended to each template before formatting. Each template starts with %1$s, so the version
     * comes right after this base.
     */
    private String baseUrlValue;

    private String apiVersion;
    /**
     * Either '?' or '&', matching the current base URL. It fills the %2$s slot (%3$s for a single
     * event) that sits right before the first template parameter.
     */
    private String delimiter;
    /**
     * Holds the raw authorization string from the most recent build. Each call to
     * getStringQueryAuthorizationData overwrites it.
     */
    private String stringQueryAuthorizationData;


    // Events list
    private String EVENT_ENDPOINT = "%1$s/events/%2$d" +
            "%3$s" +
            "include=Datetime.*,Venue.*&" +
            "calculate=Datetime.spaces_remaining_considering_tickets" +
            ",Datetime.registrations_checked_in_count" +
            ",Datetime.registrations_checked_out_count" +
            ",Datetime.spots_taken_pending_payment,image_thumbnail,image_large&caps=read_admin";

    /**
     * Format arguments: %1$s version, %2$s delimiter, %3$s sort field, %4$s direction, %5$d
     * offset, %6$d page size. For example, offset 40 gives limit=40,<page size>, which is the page
     * that starts at item 40.
     */
    private String ALL_EVENT_LIST_ENDPOINT = "%1$s/events" +
            "%2$s" +
            "order_by[%3$s]=%4$s&" +
            "include=Datetime.*,Venue.*&" +
            "calculate=Datetime.spaces_remaining_considering_tickets" +
            ",Datetime.registrations_checked_in_count" +
            ",Datetime.registrations_checked_out_count" +
            ",Datetime.spots_taken_pending_payment,image_thumbnail,image_large&" +
            "limit=%5$d,%6$d&caps=read_admin";

    /**
     * Each where clause is a pair: the first entry gives the operator and the [1] entry gives the
     * value. Here the filter keeps events whose start is after %3$s, which the builder fills with
     * today's evening.
     */
    private String UPCOMING_EVENT_LIST_ENDPOINT = "%1$s/events" +
            "%2$s" +
            "where[Datetime.DTT_EVT_start][]=>&where[Datetime.DTT_EVT_start][1]=%3$s&" +
            "order_by[%4$s]=%5$s&" +
            "include=Datetime.*,Venue.*&" +
            "calculate=Datetime.spaces_remaining_considering_tickets" +
            ",Datetime.registrations_checked_in_count" +
            ",Datetime.registrations_checked_out_count" +
            ",Datetime.spots_taken_pending_payment,image_thumbnail,image_large&" +
            "limit=%6$d,%7$d&caps=read_admin";

    /**
     * The filter keeps events that end after %3$s (this morning) and start at or before %4$s (this
     * evening). %9$s is given the text "%3D", the encoded '=', as an argument, because writing it
     * directly in the template would be read as a format specifier. The resulting operator is
     * "<%3D", that is "<=".
     */
    private String TODAY_EVENT_LIST_ENDPOINT = "%1$s/events" +
            "%2$s" +
            "where[Datetime.DTT_EVT_end][]=>&where[Datetime.DTT_EVT_end][]=%3$s&where[Datetime.DTT_EVT_start][]=<%9$s&where[Datetime.DTT_EVT_start][]=%4$s&" +
            "order_by[%5$s]=%6$s&" +
            "include=Datetime.*,Venue.*&" +
            "calculate=Datetime.spaces_remaining_considering_tickets" +
            ",Datetime.registrations_checked_in_count" +
            ",Datetime.registrations_checked_out_count" +
            ",Datetime.spots_taken_pending_payment,image_thumbnail,image_large&" +
            "limit=%7$d,%8$d&caps=read_admin";

    /**
     * The filter keeps events that ended before %3$s, which the builder fills with this morning.
     * The remaining slots follow the same order as the upcoming template.
     */
    private String PAST_EVENT_LIST_ENDPOINT = "%1$s/events" +
            "%2$s" +
            "where[Datetime.DTT_EVT_end][]=<&where[Datetime.DTT_EVT_end][1]=%3$s&" +
            "order_by[%4$s]=%5$s&" +
            "include=Datetime.*,Venue.*&" +
            "calculate=Datetime.spaces_remaining_considering_tickets" +
            ",Datetime.registrations_checked_in_count" +
            ",Datetime.registrations_checked_out_count" +
            ",Datetime.spots_taken_pending_payment,image_thumbnail,image_large&" +
            "limit=%6$d,%7$d&caps=read_admin";

    // Registration list
    private String REGISTRATION_LIST_ENDPOINT = "%1$s/registrations" +
            "%2$s" +
            "where[Event.EVT_ID]=%3$d&where[Ticket.Datetime.DTT_ID]=%4$d&" +
            "%5$s&" +
            "order_by[%6$s]=%7$s&" +
            "group_by[]=REG_ID&" +
            "include=Attendee.*,Ticket.*,Ticket.Datetime.*,Transaction.Payment_Method.PMD_name,Status.STS_code&" +
            "calculate=datetime_checkin_stati&" +
            "limit=%8$d,%9$d&caps=read_admin&default_where_conditions=full_this_minimum_others";

    /**
     * Lists every registration on transaction %5$d for the given event and datetime, leaving out
     * status RIC. There is no limit clause, so the whole set comes back in one response.
     */
    private String EXTRA_REGISTRATION_ENDPOINT = "%1$s/registrations" +
            "%2$s" +
            "where[Event.EVT_ID]=%3$d&where[Ticket.Datetime.DTT_ID]=%4$d&where[STS_ID][0]=!=&where[STS_ID][1]=RIC&" +
            "where[Transaction.TXN_ID]=%5$d&" +
            "order_by[%6$s]=%7$s&" +
            "include=Attendee.*,Ticket.*,Transaction.Payment_Method.PMD_name&" +
            "calculate=datetime_checkin_stati&caps=read_admin&default_where_conditions=full_this_minimum_others";

    /**
     * Has no query part and no delimiter slot. getCheckInEndpoint adds the separator itself, only
     * when authorization data is appended.
     */
    private String CHECK_IN_ENDPOINT = "%1$s/registrations/%2$d/toggle_checkin_for_datetime/%3$d";

    /**
     * %3$s appears twice, so a single code is matched against either REG_code or REG_url_link
     * through the OR group.
     */
    private String REGISTRATION_CODE_ENDPOINT = "%1$s/registrations" +
            "%2$s" +
            "where[OR][REG_code]=%3$s&where[OR][REG_url_link]=%3$s&" +
            "include=Transaction.Payment_Method.PMD_name,Attendee.ATT_email,Attendee.ATT_full_name" +
            ",Event.EVT_ID,Ticket.TKT_name,Ticket.TKT_price,Ticket.Datetime.*,Status.STS_code&" +
            "calculate=datetime_checkin_stati&caps=read_admin&default_where_conditions=full_this_minimum_others";

    /**
     * Each "%%25" formats to "%25", the encoded '%' wildcard, so query "gala" becomes a LIKE on
     * %25gala%25. The fixed limit 0,200 returns at most the first 200 matches.
     */
    private String EVENT_SEARCH = "%1$s/events" +
            "%2$s" +
            "&where[EVT_name][]=LIKE&where[EVT_name][]=%%25%3$s%%25&" +
            "include=Datetime.*,Venue.*&" +
            "calculate=Datetime.spaces_remaining_considering_tickets" +
            ",Datetime.registrations_checked_in_count" +
            ",Datetime.registrations_checked_out_count" +
            ",Datetime.spots_taken_pending_payment,image_thumbnail,image_large&caps=read_admin&limit=0,200";

    /**
     * Combines a LIKE on the attendee's full name, the same RIC exclusion, the given sort and at
     * most 200 results. Sorting is grouped by REG_ID.
     */
    private String REGISTRATION_SEARCH = "%1$s/registrations" +
            "%2$s" +
            "where[Event.EVT_ID]=%3$d&where[Ticket.Datetime.DTT_ID]=%4$d&" +
            "where[Attendee.ATT_full_name][]=LIKE&where[Attendee.ATT_full_name][]=%%25%5$s%%25&" +
            "where[STS_ID][0]=!=&where[STS_ID][1]=RIC&" +
            "order_by[%6$s]=%7$s&" +
            "group_by[]=REG_ID&" +
            "include=Attendee.*,Ticket.*,Ticket.Datetime.*,Transaction.Payment_Method.PMD_name,Status.STS_code&" +
            "calculate=datetime_checkin_stati&caps=read_admin&limit=0,200&default_where_conditions=full_this_minimum_others";

    /**
     * Takes only the version, with no delimiter and no authorization query.
     */
    private String SITE_INFO = "%1$s/site_info";

    /**
     * An empty stored URL selects the fallback base. The delimiter is derived from whichever base
     * is chosen, so the two never disagree.
     */
    public EndpointsManager() {
        mUserManager = UserManager.getInstance();
        String urlValue = mUserManager.getEndpointUrl();
        baseUrlValue = !TextUtils.isEmpty(urlValue) ? Utils.getWebFormatUrl(urlValue) : DUMMY_BASE_URL;
        apiVersion = DEFAULT_API_VERSION;
        setDelimiter(baseUrlValue);
    }

    /**
     * Reads the authorization setting again on each call. It returns "&_authorization=" plus the
     * UTF-8 URL-encoded value, or "" when authorization is not needed, the value is empty, or
     * encoding fails. For example, a raw value of "a b" yields "&_authorization=a+b". The result
     * always starts with '&' because it is appended after the template's own parameters.
     */
    private String getStringQueryAuthorizationData() {
        stringQueryAuthorizationData = mUserManager.isNeededStringQueryAuthorization()
                ? mUserManager.getAuthStringQuery()
                : null;

        String encodedValue = null;
        if (!TextUtils.isEmpty(stringQueryAuthorizationData)) {
            try {
                encodedValue = URLEncoder.encode(stringQueryAuthorizationData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return !TextUtils.isEmpty(encodedValue) ? SYMBOL_AND + "_authorization=" + encodedValue : "";
    }

    public void setDelimiter(String url) {
        // A base that already has a query, such as ".../index.php?rest_route=/", gets '&'; a plain
        // path gets '?'.
        delimiter = url.contains(SYMBOL_QUERY) ? SYMBOL_AND : SYMBOL_QUERY;
    }

    public String getBaseUrlValue() {
        return baseUrlValue;
    }

    /**
     * Setting the base also recomputes the delimiter, which keeps the two consistent for every
     * builder that runs afterwards.
     */
    public void setBaseUrlValue(String baseUrlValue) {
        this.baseUrlValue = baseUrlValue;
        setDelimiter(baseUrlValue);
    }

    public String getSiteInfoEndpoint() {
        // Only the version is substituted, and no authorization query is added.
        return String.format(baseUrlValue.concat(SITE_INFO), apiVersion);
    }

    public String getEventEndpoint(int evtId) {
        // For evtId 42 with delimiter '?', this yields base + version + "/events/42?include=..."
        // followed by any authorization part.
        return String.format(baseUrlValue.concat(EVENT_ENDPOINT), apiVersion, evtId, delimiter).concat(getStringQueryAuthorizationData());
    }

    public String getAllEventListEndpoint(int offset, Const.SortingOptions sortingOptions) {
        String endpoint = baseUrlValue.concat(ALL_EVENT_LIST_ENDPOINT);
        EventsSortingData sortingData = new EventsSortingData(sortingOptions);
        // A new sorting object is created for each call, and it maps the option to the event field
        // and direction for %3$s and %4$s.
        return String.format(endpoint, apiVersion, delimiter, sortingData.getSortingField(),
                sortingData.getSortingType(), offset, DEFAULT_EVENT_ENTITY_LIMIT).concat(getStringQueryAuthorizationData());
    }

    public String getUpcomingEventListEndpoint(int offset, SortingOptions sortingOptions) {
        String endpoint = baseUrlValue.concat(UPCOMING_EVENT_LIST_ENDPOINT);
        EventsSortingData sortingData = new EventsSortingData(sortingOptions);
        // Today's evening string goes into %3$s, so "upcoming" starts after the end of today.
        return String.format(endpoint, apiVersion, delimiter, Utils.getTodayEveningAsString(), sortingData.getSortingField(),
                sortingData.getSortingType(), offset, DEFAULT_EVENT_ENTITY_LIMIT).concat(getStringQueryAuthorizationData());
    }

    public String getTodayEventListEndpoint(int offset, SortingOptions sortingOptions) {
        String endpoint = baseUrlValue.concat(TODAY_EVENT_LIST_ENDPOINT);
        EventsSortingData sortingData = new EventsSortingData(sortingOptions);
        // The arguments follow the slot order %3$s to %9$s: morning, evening, field, direction,
        // offset, the page size 20, and the encoded '='. This page size is set here, not taken
        // from DEFAULT_EVENT_ENTITY_LIMIT.
        return String.format(endpoint, apiVersion, delimiter, Utils.getTodayMorningAsString(),
                Utils.getTodayEveningAsString(), sortingData.getSortingField(), sortingData.getSortingType(),
                offset, 20, "%3D").concat(getStringQueryAuthorizationData());
    }

    public String getPastEventListEndpoint(int offset, SortingOptions sortingOptions) {
        String endpoint = baseUrlValue.concat(PAST_EVENT_LIST_ENDPOINT);
        EventsSortingData sortingData = new EventsSortingData(sortingOptions);
        return String.format(endpoint, apiVersion, delimiter, Utils.getTodayMorningAsString(), sortingData.getSortingField(),
                sortingData.getSortingType(), offset, DEFAULT_EVENT_ENTITY_LIMIT).concat(getStringQueryAuthorizationData());
    }

    public String getRegistrationListEndpoint(int evtId, int dateId, int offset, RegistrationStatus registrationStatus,
                                              SortingOptions sortingOptions) {
        String endpoint = baseUrlValue.concat(REGISTRATION_LIST_ENDPOINT);
        RegistrationSortingData sortingData = new RegistrationSortingData(sortingOptions);
        // The status fragment fills %5$s, and the template follows it with '&'. The page size
        // comes from DEFAULT_REGISTRATION_ENTITY_LIMIT.
        return String.format(endpoint, apiVersion, delimiter, evtId, dateId, getRegistrationStatusQuery(registrationStatus),
                sortingData.getSortingField(), sortingData.getSortingType(), offset, DEFAULT_REGISTRATION_ENTITY_LIMIT).concat(getStringQueryAuthorizationData());
    }

    public String getExtraRegistrationEndpoint(int evtId, int dateId, int txnId) {
        // The sort is fixed to attendee full name, ascending, so the caller passes only ids.
        return String.format(baseUrlValue.concat(EXTRA_REGISTRATION_ENDPOINT), apiVersion, delimiter,
                evtId, dateId, txnId, "Attendee.ATT_full_name", "ASC").concat(getStringQueryAuthorizationData());
    }

    public String getCheckInEndpoint(int regId, int dateId) {
        String endpoint = baseUrlValue.concat(CHECK_IN_ENDPOINT);

        // This local copy shadows the field, which getStringQueryAuthorizationData still updates.
        String stringQueryAuthorizationData = getStringQueryAuthorizationData();
        String params = stringQueryAuthorizationData;

        // The check-in template has no '?', so when the base has none either, the leading '&'
        // becomes '?'. URLEncoder turns any '&' inside the value into %26, so the replace touches
        // only that leading separator. The result looks like
        // ".../registrations/7/toggle_checkin_for_datetime/3?_authorization=...".
        if (!endpoint.contains(SYMBOL_QUERY) && !TextUtils.isEmpty(stringQueryAuthorizationData)) {
            params = stringQueryAuthorizationData.replace(SYMBOL_AND, SYMBOL_QUERY);
        }

        return String.format(endpoint, apiVersion, regId, dateId).concat(params);
    }

    public String getRegistrationCodeEndpoint(String regCode) {
        String endPoint = baseUrlValue.concat(REGISTRATION_CODE_ENDPOINT);
        // regCode fills both %3$s slots exactly as given.
        return String.format(endPoint, apiVersion, delimiter, regCode).concat(getStringQueryAuthorizationData());
    }

    public String getEventSearchEndpoint(String query) {
        // The search text is URL-encoded before it is placed between the "%25" wildcards.
        return String.format(baseUrlValue.concat(EVENT_SEARCH), apiVersion, delimiter, encodeQueryValue(query)).concat(getStringQueryAuthorizationData());
    }

    public String getRegistrationSearchEndpoint(int evtId, int dateId, String query) {
        return String.format(baseUrlValue.concat(REGISTRATION_SEARCH), apiVersion, delimiter, evtId, dateId,
                encodeQueryValue(query), "Attendee.ATT_full_name", "ASC").concat(getStringQueryAuthorizationData());
    }

    /**
     * Typed text goes into the query string encoded, so '&', '#', '+' or a space stay part of the
     * value.
     */
    private String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Every listed status excludes RIC. Approved also requires Status.STS_ID RAP, and Unapproved
     * requires it to differ from RAP. Any other value returns null.
     */
    private String getRegistrationStatusQuery(RegistrationStatus status) {
        switch (status) {
            case All:
                return "where[STS_ID][0]=!=&where[STS_ID][1]=RIC";
            case Approved:
                return "where[STS_ID][0]=!=&where[STS_ID][1]=RIC&where[Status.STS_ID]=RAP";
            case Unapproved:
                return "where[STS_ID][0]=!=&where[STS_ID][1]=RIC&where[Status.STS_ID][]=!=&where[Status.STS_ID][]=RAP";
            default:
                return null;
        }
    }

    /**
     * Maps a sort option to an event field and direction. Date options sort on
     * Datetime.DTT_EVT_start and name options on EVT_name. An option not listed leaves both fields
     * null.
     */
    private class EventsSortingData {

        String sortingField;
        String sortingType;

        public EventsSortingData(SortingOptions sortingOptions) {
            switch (sortingOptions) {
                case DateDesc:
                    sortingField = "Datetime.DTT_EVT_start";
                    sortingType = "DESC";
                    break;
                case DateAsc:
                    sortingField = "Datetime.DTT_EVT_start";
                    sortingType = "ASC";
                    break;
                case NameDesc:
                    sortingField = "EVT_name";
                    sortingType = "DESC";
                    break;
                case NameAsc:
                    sortingField = "EVT_name";
                    sortingType = "ASC";
                    break;
            }
        }

        public String getSortingField() {
            return sortingField;
        }

        public String getSortingType() {
            return sortingType;
        }
    }

    /**
     * Maps the same sort options onto registration fields: date options use REG_date and name
     * options use Attendee.ATT_full_name. An unlisted option leaves both fields null.
     */
    private class RegistrationSortingData {

        String sortingField;
        String sortingType;

        public RegistrationSortingData(SortingOptions sortingOptions) {
            switch (sortingOptions) {
                case DateDesc:
                    sortingField = "REG_date";
                    sortingType = "DESC";
                    break;
                case DateAsc:
                    sortingField = "REG_date";
                    sortingType = "ASC";
                    break;
                case NameDesc:
                    sortingField = "Attendee.ATT_full_name";
                    sortingType = "DESC";
                    break;
                case NameAsc:
                    sortingField = "Attendee.ATT_full_name";
                    sortingType = "ASC";
                    break;
            }
        }

        public String getSortingField() {
            return sortingField;
        }

        public String getSortingType() {
            return sortingType;
        }
    }
}
