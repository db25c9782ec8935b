/*
 * Shared constants, declared in an interface so that implementing classes such as Navigation and
 * the controllers use them unqualified, and it also brings in the Extras keys. It groups scanner
 * modes, -1 sentinels, activity request codes, preference keys, API defaults and the enums that
 * choose a registration list and its sort order.
 */
package com.teldetia.android.app;

public interface Const extends Extras {

    String SCANNER_MODE_CHECK_IN_ONLY = "SCANNER_MODE_CHECK_IN_ONLY";
    String SCANNER_MODE_CONTINUOUS_SCANNING = "SCANNER_MODE_CONTINUOUS_SCANNING";
    String SCANNER_MODE_LOOK_UP = "SCANNER_MODE_LOOK_UP";
    /**
     * This aliases check-in-only, so the default follows that constant's value.
     */
    String DEFAULT_SCANNER_MODE = SCANNER_MODE_CHECK_IN_ONLY;

    int SCROLL_SENSITIVITY = 10;

    /**
     * Each -1 lies outside the range of valid counts, row positions and ids, and TeldeTiaApp
     * starts its stored event id at INVALID_ID_VALUE.
     */
    int INVALID_COUNT_VALUE = -1;
    int INVALID_ROW_POSITION = -1;
    int INVALID_ID_VALUE = -1;

    /**
     * Navigation passes these to startActivityForResult, and onActivityResult compares them to
     * tell which screen returned.
     */
    int ATTENDEE_DETAILS_REQUEST_CODE = 1012;
    int EVENT_DETAILS_REQUEST_CODE = 1014;
    String DOCUMENTATION_LINK = "https://eventespresso.com/go/ee4appdocs";

    String EMPTY_STRING = "";

    String CHECK_IN_ERROR = "rest_toggle_checkin_failed";
    String BAR_CODE = "CODE_93";

    String USER_PREFS = "USER_PREFS";
    String USER_USERNAME = "USER_USERNAME";
    String USER_AUTH_TOKEN = "USER_AUTH_TOKEN";
    String USER_ENDPOINT_URL = "USER_ENDPOINT_URL";
    String USER_LOGO_THUMBNAIL_URL = "USER_LOGO_THUMBNAIL_URL";
    String USER_LOGO_URL = "USER_LOGO_URL";
    String USER_LOGO_POWERED_BY = "USER_LOGO_POWERED_BY";
    String USER_AUTH_STRING_QUERY = "USER_AUTH_STRING_QUERY";

    // Auth preferences
    String ENDPOINT_URL = "ENDPOINT_URL";
    String API_VERSION = "API_VERSION";

    String DEFAULT_API_ENDPOINT = "wp-json/";
    String DEFAULT_API_VERSION = "ee/v4.8.36";

    int DEFAULT_EVENT_ENTITY_LIMIT = 20;
    int DEFAULT_REGISTRATION_ENTITY_LIMIT = 30;

    String EVENTS_UPCOMING = "EVENTS_UPCOMING";
    String EVENTS_PAST = "EVENTS_PAST";
    String EVENTS_TODAY = "EVENTS_TODAY";
    String EVENTS_ALL = "EVENTS_ALL";

    enum RegistrationStatus {
        All, Approved, Unapproved;
    }

    enum SortingOptions {
        DateDesc, DateAsc, NameDesc, NameAsc
    }
}
