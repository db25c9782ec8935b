/*
 * Checks the helpers the app's flows rest on, mostly as plain calls with no screen: site address
 * formatting, the API root read from a Link header, the auth token, event date filters and error
 * messages. event builds an Event from JSON with Gson. Its one datetime starts and ends at hour
 * offsets from the current time, and ids turns filter results into comparable lists. The last test
 * signs in against the stub site and turns on query-string authorization. It then checks the
 * endpoint URLs and loads event 1 through ApiManager.
 */
package com.teldetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.teldetia.android.api.ApiManager;
import com.teldetia.android.api.EndpointsManager;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.api.retrofit.Converter;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.Event;
import com.teldetia.android.utils.Utils;
import com.teldetia.stubs.SiteServer;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules the jobs rest on: the site address and its API root, the auth token, event date
 * filters, error messages, and authorization by query string for sites that drop the header.
 */
public class RulesTest extends AppTestSupport {

    /**
     * The pattern has no zone, so times are written in the JVM's default time zone.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private static Event event(int id, long startFromNowHours, long endFromNowHours) {
        long now = System.currentTimeMillis();
        // Offsets are in hours. For example, -50 becomes now minus 180,000,000 ms, and the
        // datetime reuses the event's id, so the filter tests can name a datetime by that id.
        String json = "{\"EVT_ID\":" + id + ",\"datetimes\":[{\"DTT_ID\":" + id
                + ",\"DTT_EVT_start\":\"" + FORMAT.format(now + startFromNowHours * 3600000L)
                + "\",\"DTT_EVT_end\":\"" + FORMAT.format(now + endFromNowHours * 3600000L) + "\"}]}";
        return new Gson().fromJson(json, Event.class);
    }

    private static List<Integer> ids(List<Event> events) {
        List<Integer> ids = new ArrayList<>();
        for (Event event : events) {
            // The ids keep the order of the filter's output, so the assertions also check order.
            ids.add(event.getId());
        }
        return ids;
    }

    @Test
    public void siteAddressLinkHeaderAndToken() {
        assertEquals("https://example.org/", Utils.getWebFormatUrl(" example.org "));
        assertEquals("http://127.0.0.1:8080/", Utils.getWebFormatUrl("http://127.0.0.1:8080"));
        assertTrue(Utils.isWebUrlValid(Utils.getWebFormatUrl("example.org")));
        assertFalse(Utils.isWebUrlValid(Utils.getWebFormatUrl("not a url")));

        // The header names the API root between angle brackets, followed by its rel value.
        String root = "<http://a.org/wp-json/>; rel=\"https://api.w.org/\"";
        assertEquals("http://a.org/wp-json/", Utils.getLinkFromHeader(root));
        // A second link with another rel is ignored, while a header listing the root twice gives
        // null, and a null header gives an empty string.
        assertEquals("http://a.org/wp-json/", Utils.getLinkFromHeader(root + ",<http://a.org/?p=1>; rel=shortlink"));
        assertNull(Utils.getLinkFromHeader(root + "," + root));
        assertEquals("", Utils.getLinkFromHeader(null));

        // The token is built from the username and password, and an empty password gives null
        // instead of a token.
        assertEquals("c3RhZmY6cHc=", Utils.convertToAuthToken("staff", "pw"));
        assertNull(Utils.convertToAuthToken("staff", ""));
    }

    @Test
    public void eventDateFilters() {
        // Ended two days ago; running now; starts in three days.
        List<Event> events = Arrays.asList(event(1, -50, -48), event(2, -1, 1), event(3, 72, 74));
        // Each date filter keeps exactly one event: past keeps the one that ended 48 hours ago,
        // today the one running now, upcoming the one starting in 72 hours, while the all filter
        // keeps all three.
        assertEquals(Arrays.asList(1), ids(Utils.filterByDate(events, "EVENTS_PAST")));
        assertEquals(Arrays.asList(2), ids(Utils.filterByDate(events, "EVENTS_TODAY")));
        assertEquals(Arrays.asList(3), ids(Utils.filterByDate(events, "EVENTS_UPCOMING")));
        assertEquals(3, Utils.filterByDate(events, "EVENTS_ALL").size());
        // filterDateTimeByDate returns the event's datetime that fits the filter, or null when
        // none fits.
        assertNull(Utils.filterDateTimeByDate(events.get(0), "EVENTS_TODAY"));
        assertEquals(2, Utils.filterDateTimeByDate(events.get(1), "EVENTS_TODAY").getId());
        assertTrue(Utils.getTodayAndFutureDateTimes(events.get(0)).isEmpty());
        assertEquals(1, Utils.getTodayAndFutureDateTimes(events.get(1)).size());
    }

    @Test
    public void errorMessages() {
        assertNull(Converter.getErrorMessage(null));
        // The message carries an HTML tag and one additional error, and the code marks a refused
        // check-in.
        ErrorResponse refusal = new Gson().fromJson("{\"code\":\"rest_toggle_checkin_failed\",\"message\":\"<b>No.</b>\","
                + "\"additional_errors\":[{\"code\":\"x\",\"message\":\"Not approved.\"}]}", ErrorResponse.class);
        assertTrue(refusal.isCheckInError());
        // The tag is removed and the additional message is appended straight after the main one,
        // with no separator.
        assertEquals("No.Not approved.", Converter.getErrorMessage(refusal));
        // An ErrorResponse made from a plain string is not a check-in error, and its text comes
        // back unchanged.
        assertFalse(new ErrorResponse("offline").isCheckInError());
        assertEquals("offline", Converter.getErrorMessage(new ErrorResponse("offline")));
    }

    @Test
    public void queryStringAuthorizationReachesTheSite() {
        signIn(SiteServer.PASSWORD);
        // The flag is stored after sign-in and before the endpoints are built and requested.
        UserManager.getInstance().storeIsNeededStringQueryAuthorization(true);
        EndpointsManager endpoints = new EndpointsManager();
        String token = UserManager.getInstance().getAuthToken();
        // The token follows Basic+ with '=' encoded as %3D. The event URL already has a query, so
        // the parameter joins with '&', while the check-in URL ends in the datetime id 102 and
        // takes '?'.
        assertTrue(endpoints.getEventEndpoint(1).endsWith("&_authorization=Basic+" + token.replace("=", "%3D")));
        assertTrue(endpoints.getCheckInEndpoint(1, 102).endsWith("/102?_authorization=Basic+" + token.replace("=", "%3D")));
        // Typed search text stays one value: '&' starts no parameter and '#' cuts nothing off.
        assertTrue(endpoints.getEventSearchEndpoint("Fish & Chips #2").contains("=%25Fish+%26+Chips+%232%25&include="));
        // The search text is wrapped in encoded percent signs (%25), with its spaces as '+' and
        // its '&' as %26.
        assertTrue(endpoints.getRegistrationSearchEndpoint(1, 102, "Ana & Tom").contains("=%25Ana+%26+Tom%25&where[STS_ID]"));

        AtomicReference<Event> loaded = new AtomicReference<>();
        ApiManager.getInstance().getEventById(1, new Callbacks<Event>() {
            @Override
            public void onSuccess(Event event) {
                loaded.set(event);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // A refused request becomes an AssertionError that carries the converted message.
                throw new AssertionError(Converter.getErrorMessage(errorResponse));
            }
        });
        // The callback runs after the request completes, so the test polls the reference until the
        // event is set.
        waitFor("the event", () -> loaded.get() != null);
        assertNotNull(loaded.get().getName());
    }
}
