package com.teldetia.android.api.abstracts;

import com.teldetia.android.app.Const;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.SiteInfo;

import java.util.List;

/**
 * This is the base abstract class that declares all methods needed by the app to interact with the WP Event Espresso REST API.
 * For the REST API plugin, data exchanged between the World and the app are in JSON format.
 * The models (like Event, Registration etc...) are designed to match this JSON data.
 *
 */
public abstract class AbstractApiProvider implements Const, UserManager.Observable {
    /***** SITE SESSION/USER-BASED METHODS START *****/
    public abstract void getApiUrl(Callbacks<String> callbacks);

    /**
     * Before the request, the Retrofit provider clears stored branding options and then stores
     * whatever branding the response brings.
     */
    public abstract void getSiteInfo(Callbacks<SiteInfo> callbacks);
    /***** SITE SESSION/USER-BASED METHODS END   *****/

    /***** EVENTS-BASED METHODS START *****/

    public abstract void getEventById(int eventId, Callbacks<Event> callbacks);


    /**
     * For the paged lists, offset is the number of items already loaded, and the batch callback
     * reports whether the list is now complete.
     */
    public abstract void getAllEventList(final BatchCallbacks<List<Event>> callbacks, int offset, SortingOptions sortByOption);

    public abstract void getPastEventList(final BatchCallbacks<List<Event>> callbacks, int offset, SortingOptions sortByOption);


    public abstract void getTodayEventList(final BatchCallbacks<List<Event>> callbacks, int offset, SortingOptions sortByOption);


    public abstract void getUpcomingEventList(final BatchCallbacks<List<Event>> callbacks,
                                              int offset, SortingOptions sortByOption);
    /***** EVENTS-BASED METHODS END *****/

    /***** ATTENDEES-BASED METHODS START *****/

    public abstract void getRegistrationList(int eventId,
                                             int dateTimeId,
                                             final BatchCallbacks<List<Registration>> callbacks,
                                             int offset,
                                             RegistrationStatus status,
                                             SortingOptions sortByOption);

    /**
     * In the Retrofit provider, force is sent as the "force" form field of the check-in request.
     */
    public abstract void checkIn(int registrationId, int dateTimeId, boolean force, final Callbacks<CheckedIn> callbacks);
    /***** ATTENDEES-BASED METHODS END   *****/

    /***** QR SCANNER-BASED METHODS START *****/

    public abstract void getRegistrationByCode(String queryValue, final Callbacks<List<Registration>> callbacks);

    /**
     * Lists the registrations of the given transaction for the event and date time.
     */
    public abstract void getExtraRegistrationList(int eventId, int dateTimeId,
                                                  int transactionId, final Callbacks<List<Registration>> callbacks);
    /***** QR SCANNER-BASED METHODS END   *****/

    /***** SEARCH-BASED METHODS START *****/
    public abstract void getEventsByQuery(String queryValue, Callbacks<List<Event>> callbacks);

    /**
     * The search is limited to the given event and date time ids.
     */
    public abstract void getRegistrationsByQuery(int eventId, int dateTimeId, String queryValue, Callbacks<List<Registration>> callbacks);

    /***** SEARCH-BASED METHODS END   *****/
}
