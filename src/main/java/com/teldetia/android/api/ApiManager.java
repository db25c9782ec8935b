/*
 * Single entry point for server calls. Each public method passes its arguments and callbacks
 * unchanged to one AbstractApiProvider. getInstance creates the only instance on its first call,
 * backed by a RetrofitApiProvider, and the constructor registers that provider as an observer of
 * UserManager so it is notified of changes there. Paged list calls report through BatchCallbacks
 * and take an offset. Single lookups, searches and check-in report through Callbacks.
 */
package com.teldetia.android.api;

import com.teldetia.android.api.abstracts.AbstractApiProvider;
import com.teldetia.android.api.abstracts.BatchCallbacks;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.retrofit.RetrofitApiProvider;
import com.teldetia.android.app.Const;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.SiteInfo;

import java.util.List;

public class ApiManager implements Const {

    /**
     * Null until the first getInstance call. After that, every caller shares this one instance and
     * its provider.
     */
    private static ApiManager INSTANCE;

    private AbstractApiProvider provider;

    /**
     * Private so that getInstance is the only way to create an instance, and the observer
     * registration happens once per instance.
     */
    private ApiManager(AbstractApiProvider apiProvider) {
        this.provider = apiProvider;
        UserManager.getInstance().addObserver(apiProvider);
    }

    public static ApiManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApiManager(new RetrofitApiProvider());
        }
        return INSTANCE;
    }

    public void getApiUrl(Callbacks<String> callbacks) {
        provider.getApiUrl(callbacks);
    }

    public void getSiteInfo(Callbacks<SiteInfo> callbacks) {
        provider.getSiteInfo(callbacks);
    }

    public void getEventById(int evtId, Callbacks<Event> callbacks) {
        provider.getEventById(evtId, callbacks);
    }

    /**
     * offset is the index of the first item to fetch. sortingOptions selects the sort field and
     * direction for the whole page.
     */
    public void getAllEventList(BatchCallbacks<List<Event>> callbacks, int offset, Const.SortingOptions sortingOptions) {
        provider.getAllEventList(callbacks, offset, sortingOptions);
    }

    public void getPastEventList(BatchCallbacks<List<Event>> callbacks, int offset, Const.SortingOptions sortingOptions) {
        provider.getPastEventList(callbacks, offset, sortingOptions);
    }

    public void getTodayEventList(BatchCallbacks<List<Event>> callbacks, int offset, Const.SortingOptions sortingOptions) {
        provider.getTodayEventList(callbacks, offset, sortingOptions);
    }

    public void getUpcomingEventList(BatchCallbacks<List<Event>> callbacks, int offset, Const.SortingOptions sortingOptions) {
        provider.getUpcomingEventList(callbacks, offset, sortingOptions);
    }

    /**
     * Results are limited to one event (evtId) and one of its datetimes (dateId).
     * registrationStatus chooses which statuses are included.
     */
    public void getRegistrationList(int evtId, int dateId, BatchCallbacks<List<Registration>> callbacks, int offset,
                                    Const.RegistrationStatus registrationStatus, Const.SortingOptions sortingOptions) {
        provider.getRegistrationList(evtId, dateId, callbacks, offset, registrationStatus, sortingOptions);
    }

    /**
     * regId and dateId pick the registration and datetime whose check-in state changes. force is
     * passed through unchanged.
     */
    public void checkIn(int regId, int dateId, boolean force, Callbacks<CheckedIn> callbacks) {
        provider.checkIn(regId, dateId, force, callbacks);
    }

    public void getRegistrationByCode(String code, Callbacks<List<Registration>> callbacks) {
        provider.getRegistrationByCode(code, callbacks);
    }

    /**
     * txnId selects the registrations that share one transaction within the given event and
     * datetime.
     */
    public void getExtraRegistrationList(int evtId, int dateId, int txnId, Callbacks<List<Registration>> callbacks) {
        provider.getExtraRegistrationList(evtId, dateId, txnId, callbacks);
    }

    public void getEventsByQuery(String query, Callbacks<List<Event>> callbacks) {
        provider.getEventsByQuery(query, callbacks);
    }

    /**
     * Searches by name within one event and datetime, so evtId and dateId must already be known.
     */
    public void getRegistrationsByQuery(int evtId, int dateId, String query, Callbacks<List<Registration>> callbacks) {
        provider.getRegistrationsByQuery(evtId, dateId, query, callbacks);
    }
}
