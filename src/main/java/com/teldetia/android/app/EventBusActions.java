/*
 * Action strings that name the close-activity and log-out actions.
 */
package com.teldetia.android.app;

public interface EventBusActions {

    String EVENT_BUS_ACTION_CLOSE_ACTIVITY = "CLOSE_ACTIVITY";
    String EVENT_BUS_ACTION_LOG_OUT = "LOG_OUT";
}
