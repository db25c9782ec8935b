/*
 * Implements every request of the abstract provider with Retrofit over an OkHttp client whose
 * interceptor adds a User-Agent and, when allowed, a Basic Authorization header. Each request
 * method first checks connectivity, gets its endpoint string from EndpointsManager and enqueues
 * the matching ApiService call with an adapter that turns Retrofit responses into Callbacks or
 * BatchCallbacks. Token and base URL changes arrive through the UserManager observer hooks and
 * update state read at request time. getApiUrl and getSiteInfo also write the discovered API URL,
 * branding and auth mode back into UserManager.
 */
package com.teldetia.android.api.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.teldetia.android.R;
import com.teldetia.android.api.EndpointsManager;
import com.teldetia.android.api.abstracts.AbstractApiProvider;
import com.teldetia.android.api.abstracts.BatchCallbacks;
import com.teldetia.android.api.abstracts.Callbacks;
import com.teldetia.android.api.abstracts.ErrorResponse;
import com.teldetia.android.app.Const;
import com.teldetia.android.app.TeldeTiaApp;
import com.teldetia.android.managers.NetworkManager;
import com.teldetia.android.managers.UserManager;
import com.teldetia.android.models.BrandingOptions;
import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.SiteInfo;
import com.teldetia.android.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiProvider extends AbstractApiProvider {

    /**
     * Base URL stored when onEndpointUrlChanged receives a null or empty endpoint URL.
     */
    private static final String DUMMY_BASE_URL = "https://google.com/";

    /**
     * Declared before noInternetErrorResponse because field initializers run in textual order and
     * that field reads a string resource through this context.
     */
    private final Context mContext = TeldeTiaApp.getInstance().getApplicationContext();
    /**
     * One shared instance reported synchronously by every request method when there is no network;
     * no request is sent in that case.
     */
    private final ErrorResponse noInternetErrorResponse =
            new ErrorResponse(mContext.getString(R.string.no_internet_error));
    private final ApiService apiService;
    private EndpointsManager mEndpointsManager;
    private UserManager mUserManager;
    /**
     * Complete header value such as "Basic abc", or null when no token exists; the interceptor
     * reads it on each request, so onAuthTokenChanged takes effect without rebuilding the client.
     */
    private String authHeaderValue;

    public RetrofitApiProvider() {
        mEndpointsManager = new EndpointsManager();
        mUserManager = UserManager.getInstance();
        // The stored token is read once here; later changes come only through onAuthTokenChanged.
        authHeaderValue = createAuthToken(mUserManager.getAuthToken());

        // Client with 60-second connect and read timeouts whose interceptor decorates every
        // outgoing request.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Every request carries a User-Agent with the app version from
                        // Utils.getAppVersion.
                        Request request = chain.request().newBuilder()
                                .addHeader("User-Agent", String.format("EventEspresso/%s", Utils.getAppVersion()))
                                .build();

                        // Authorization is added only when a token exists and UserManager does not
                        // require query-string authorization; once getSiteInfo turns that flag on,
                        // the header is no longer sent.
                        if (!TextUtils.isEmpty(authHeaderValue) && !mUserManager.isNeededStringQueryAuthorization()) {
                            Request requestWithAuth = request.newBuilder()
                                    .addHeader("Authorization", authHeaderValue)
                                    .build();
                            return chain.proceed(requestWithAuth);
                        } else {
                            return chain.proceed(request);
                        }
                    }
                })
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The Retrofit base URL is read once here, while each call passes its own target through
        // @Url, built from EndpointsManager at call time.
        apiService = new Retrofit.Builder()
                .baseUrl(mEndpointsManager.getBaseUrlValue())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(ApiService.class);
    }

    /**
     * A null token gives a null header value, which stops the interceptor from adding
     * Authorization.
     */
    @Override
    public void onAuthTokenChanged(String authToken) {
        this.authHeaderValue = createAuthToken(authToken);
    }

    @Override
    public void onEndpointUrlChanged(String endpointUrl) {
        final String baseUrl;
        // A non-empty endpoint is normalized by Utils.getWebFormatUrl; null or empty falls back to
        // DUMMY_BASE_URL, so this method never stores an empty base URL.
        if (!TextUtils.isEmpty(endpointUrl)) {
            baseUrl = Utils.getWebFormatUrl(endpointUrl);
        } else {
            baseUrl = DUMMY_BASE_URL;
        }
        mEndpointsManager.setBaseUrlValue(baseUrl);
    }

    /**
     * Wraps the token in the Basic scheme, e.g. "abc" becomes "Basic abc"; null stays null.
     */
    private String createAuthToken(String basicAuthToken) {
        return basicAuthToken != null ?
                "Basic " + basicAuthToken : null;
    }

    /**
     * Sends a HEAD request to the current base URL and stores the discovered API URL in
     * UserManager; success carries null, so callers read the result from UserManager.
     */
    @Override
    public void getApiUrl(final Callbacks<String> callbacks) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        apiService.getApiUrl(mEndpointsManager.getBaseUrlValue())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                        if (response.isSuccessful()) {

                            // All Link header values are joined with commas, so
                            // Utils.getLinkFromHeader sees one string whether the server sent one
                            // Link header or several.
                            List<String> linkHeaderValues = response.headers().values("Link");
                            String apiUrl;

                            if (linkHeaderValues != null && !linkHeaderValues.isEmpty()) {
                                apiUrl = TextUtils.join(",", linkHeaderValues);
                                apiUrl = Utils.getLinkFromHeader(apiUrl);
                            } else {
                                // Without a Link header the API URL is the user's endpoint URL in
                                // web format followed by Const.DEFAULT_API_ENDPOINT.
                                apiUrl = String.format("%1$s%2$s",
                                        Utils.getWebFormatUrl(UserManager.getInstance().getUserEndpointUrl()),
                                        Const.DEFAULT_API_ENDPOINT);
                            }

                            // When getLinkFromHeader returns null or empty, the error uses the
                            // same_api_urls_error message and nothing is stored.
                            if (TextUtils.isEmpty(apiUrl)) {
                                callbacks.onError(new ErrorResponse(
                                        mContext.getString(R.string.same_api_urls_error)));
                                return;
                            }
                            UserManager.getInstance().storeEndpointUrl(apiUrl);
                            callbacks.onSuccess(null);
                        } else {
                            // Non-2xx statuses pass the parsed error body, which Converter may
                            // return as null.
                            callbacks.onError(Converter.convertFrom(response.errorBody()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Transport failures report a null ErrorResponse, as every failure
                        // callback in this class does, so receivers must handle null.
                        callbacks.onError(null);
                    }
                });
    }

    /**
     * Fetches site info, caches its branding in UserManager and may switch the app to query-string
     * authorization.
     */
    @Override
    public void getSiteInfo(final Callbacks<SiteInfo> callbacks) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        // Cleared before the request so branding from an earlier site does not survive when the
        // new response lacks some or all of it; the clearing stands even if the request fails.
        mUserManager.clearUserRebrandingOptions();

        apiService.getSiteInfo(mEndpointsManager.getSiteInfoEndpoint())
                .enqueue(new Callback<SiteInfo>() {
                    @Override
                    public void onResponse(Call<SiteInfo> call, retrofit2.Response<SiteInfo> response) {
                        // Any response without a body, including non-2xx ones, reports a null
                        // error instead of parsing the error body.
                        if (response != null && response.body() != null) {
                            final SiteInfo siteInfo = response.body();
                            if (siteInfo.getUserBrandingOptions() != null) {
                                BrandingOptions userBrandingOptions = siteInfo.getUserBrandingOptions();
                                String logoImageUrl = userBrandingOptions.getLogoImageUrl();
                                String logoThumbnail = userBrandingOptions.getLogoThumbnail();
                                String poweredByText = userBrandingOptions.getPoweredBy();

                                // Each branding value is stored only when non-empty; otherwise the
                                // cleared state remains.
                                if (!TextUtils.isEmpty(logoImageUrl)) {
                                    mUserManager.storeUserLogoUrl(logoImageUrl);
                                }
                                if (!TextUtils.isEmpty(logoThumbnail)) {
                                    mUserManager.storeUserLogoThumbnailUrl(logoThumbnail);
                                }
                                if (!TextUtils.isEmpty(poweredByText)) {
                                    mUserManager.storeUserPoweredByText(poweredByText);
                                }
                            }

                            // When the site reports that no Basic auth data was received,
                            // query-string authorization is turned on, so the interceptor stops
                            // sending Authorization; this method only ever sets the flag to true.
                            if (siteInfo.getAuthenticationOption() != null && !siteInfo.getAuthenticationOption().isBasicAuthDataReceived()) {
                                mUserManager.storeIsNeededStringQueryAuthorization(true);
                            }

                            callbacks.onSuccess(siteInfo);
                        } else {
                            callbacks.onError(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<SiteInfo> call, Throwable t) {
                        callbacks.onError(null);
                    }
                });
    }

    /**
     * A single event comes back through SimpleCallback, which delivers the body as is.
     */
    @Override
    public void getEventById(int eventId, final Callbacks<Event> callbacks) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getEventEndpoint(eventId);
        apiService.getEventById(endpoint)
                .enqueue(new SimpleCallback<Event>(callbacks));
    }

    /**
     * offset goes both to EndpointsManager for paging and to SimpleBatchCallback, which counts it
     * as items already loaded when deciding whether the list is complete.
     */
    @Override
    public void getAllEventList(final BatchCallbacks<List<Event>> callbacks, int offset, SortingOptions sortByOption) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getAllEventListEndpoint(offset, sortByOption);
        // Logs the built endpoint at verbose level; no other list method logs it.
        Log.v("ENDPOINT:", endpoint);
        apiService.getEventList(endpoint)
                .enqueue(new SimpleBatchCallback<Event>(callbacks, offset));
    }


    /**
     * Same flow as getAllEventList, using the past-events endpoint.
     */
    @Override
    public void getPastEventList(BatchCallbacks<List<Event>> callbacks, int offset, SortingOptions sortByOption) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getPastEventListEndpoint(offset, sortByOption);
        apiService.getEventList(endpoint)
                .enqueue(new SimpleBatchCallback<Event>(callbacks, offset));
    }

    /**
     * Same flow as getAllEventList, using today's events endpoint.
     */
    @Override
    public void getTodayEventList(BatchCallbacks<List<Event>> callbacks, int offset, SortingOptions sortByOption) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getTodayEventListEndpoint(offset, sortByOption);
        apiService.getEventList(endpoint)
                .enqueue(new SimpleBatchCallback<Event>(callbacks, offset));
    }

    /**
     * Same flow as getAllEventList, using the upcoming-events endpoint.
     */
    @Override
    public void getUpcomingEventList(BatchCallbacks<List<Event>> callbacks, int offset, SortingOptions sortByOption) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getUpcomingEventListEndpoint(offset, sortByOption);
        apiService.getEventList(endpoint)
                .enqueue(new SimpleBatchCallback<Event>(callbacks, offset));
    }

    /**
     * Pages the registrations of one event date time, filtered by status and sorted, with offset
     * reused as the already-loaded count.
     */
    @Override
    public void getRegistrationList(int eventId,
                                    int dateTimeId,
                                    BatchCallbacks<List<Registration>> callbacks,
                                    int offset,
                                    RegistrationStatus status, SortingOptions sortByOption) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getRegistrationListEndpoint(eventId,
                dateTimeId,
                offset,
                status,
                sortByOption);
        apiService.getRegistrationList(endpoint)
                .enqueue(new SimpleBatchCallback<Registration>(callbacks, offset));
    }

    @Override
    public void checkIn(int registrationId, int dateTimeId, boolean force, final Callbacks<CheckedIn> callbacks) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        // The endpoint names both the registration and the date time; the CheckedIn body or the
        // parsed error returns through SimpleCallback.
        final String endpoint = mEndpointsManager.getCheckInEndpoint(registrationId, dateTimeId);
        // force is sent as the "force" field.
        apiService.checkInAttendee(endpoint, force)
                .enqueue(new SimpleCallback<CheckedIn>(callbacks));
    }

    /**
     * queryValue is passed unchanged to EndpointsManager, which places it in the URL.
     */
    @Override
    public void getRegistrationByCode(String queryValue, Callbacks<List<Registration>> callbacks) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getRegistrationCodeEndpoint(queryValue);
        apiService.getRegistrationByCode(endpoint)
                .enqueue(new SimpleCallback<List<Registration>>(callbacks));
    }

    /**
     * Unpaged, unlike getRegistrationList, so it uses SimpleCallback and reports no completion
     * flag.
     */
    @Override
    public void getExtraRegistrationList(int eventId, int dateTimeId, int transactionId,
                                         Callbacks<List<Registration>> callbacks) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getExtraRegistrationEndpoint(eventId,
                dateTimeId,
                transactionId);
        apiService.getExtraRegistrationList(endpoint)
                .enqueue(new SimpleCallback<List<Registration>>(callbacks));
    }

    /**
     * Search results arrive as one unpaged list through SimpleCallback.
     */
    @Override
    public void getEventsByQuery(String queryValue, Callbacks<List<Event>> callbacks) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getEventSearchEndpoint(queryValue);
        apiService.getEventsByQuery(endpoint)
                .enqueue(new SimpleCallback<List<Event>>(callbacks));
    }

    /**
     * Searches registrations within one event date time and returns one unpaged list.
     */
    @Override
    public void getRegistrationsByQuery(int eventId,
                                        int dateTimeId,
                                        String queryValue,
                                        Callbacks<List<Registration>> callbacks) {
        if (!NetworkManager.isNetworkEnabled(mContext)) {
            callbacks.onError(noInternetErrorResponse);
            return;
        }

        final String endpoint = mEndpointsManager.getRegistrationSearchEndpoint(eventId,
                dateTimeId, queryValue);
        apiService.getRegistrationsByQuery(endpoint)
                .enqueue(new SimpleCallback<List<Registration>>(callbacks));
    }

    /**
     * Adapts a paged list response to BatchCallbacks and decides from the X-WP-Total header
     * whether the caller now has every item.
     */
    private static class SimpleBatchCallback<T> implements Callback<List<T>> {
        private final BatchCallbacks<List<T>> callbacks;
        /**
         * Number of items loaded before this page; every caller passes its offset here.
         */
        private final int currentDataSize;

        public SimpleBatchCallback(BatchCallbacks<List<T>> callbacks, int currentDataSize) {
            this.callbacks = callbacks;
            this.currentDataSize = currentDataSize;
        }

        @Override
        public void onResponse(Call<List<T>> call, retrofit2.Response<List<T>> response) {
            if (response.isSuccessful()) {
                String headerTotal = response.headers().get("X-WP-Total");

                // Without X-WP-Total the page is treated as the last one.
                if (headerTotal == null) {
                    callbacks.onSuccess(response.body(), true);
                    return;
                }

                // Example: offset 20, a page of 10 and X-WP-Total 30 give 30 == 30, so
                // addedAllItems is true; a total of 50 gives false.
                int total = headerTotal != null ? Integer.parseInt(headerTotal) : 0;
                int loadedCount = currentDataSize + response.body().size();

                callbacks.onSuccess(response.body(), loadedCount == total);
            } else {
                // Error bodies go through Converter.convertFrom, which may yield null.
                callbacks.onError(Converter.convertFrom(response.errorBody()));
            }
        }

        @Override
        public void onFailure(Call<List<T>> call, Throwable t) {
            callbacks.onError(null);
        }
    }

    /**
     * Adapts a Retrofit response to Callbacks: 2xx delivers the body as is, which Retrofit may
     * leave null, other statuses deliver the parsed error, and transport failures deliver null.
     */
    private static class SimpleCallback<T> implements Callback<T> {
        private final Callbacks<T> callbacks;

        public SimpleCallback(Callbacks<T> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            if (response.isSuccessful()) {
                callbacks.onSuccess(response.body());
            } else {
                callbacks.onError(Converter.convertFrom(response.errorBody()));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            callbacks.onError(null);
        }
    }
}
