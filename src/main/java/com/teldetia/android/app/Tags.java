/*
 * String names for the app's dialogs and fragments, so every caller refers to the same instance
 * through one constant.
 */
package com.teldetia.android.app;

public interface Tags {

    String PROGRESS_TAG = "ProgressDialog";
    String CHOOSE_DATE_TIME_TAG = "ChooseDateTimeDialog";
    String INFO_TAG = "InformationDialog";
    String EVENT_TAG = "EventsFragment";
    String EVENT_DETAILS_TAG = "EventDetailsFragment";
    String ATTENDEE_TAG = "AttendeeFragment";
    String ATTENDEE_DETAILS_TAG = "AttendeeDetailsFragment";
    String FORCE_CHECK_TAG = "ForceCheckDialog";

}
