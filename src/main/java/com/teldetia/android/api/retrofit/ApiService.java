/*
 * Declares the HTTP calls made through Retrofit. Every method takes its complete target through
 * @Url, so paths and query strings are built elsewhere, and responses are mapped to models by the
 * Retrofit converter. getApiUrl is a HEAD call whose Void body leaves only the headers to read.
 */
package com.teldetia.android.api.retrofit;

import com.teldetia.android.models.CheckedIn;
import com.teldetia.android.models.Event;
import com.teldetia.android.models.Registration;
import com.teldetia.android.models.SiteInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    //EVENTS
    @GET
    Call<List<Event>> getEventList(@Url String endpoint);

    @GET
    Call<Event> getEventById(@Url String endpoint);

    //ATTENDEES
    @GET
    Call<List<Registration>> getRegistrationList(@Url String endpoint);

    /**
     * Sends force as a form-encoded field of the POST body.
     */
    @FormUrlEncoded
    @POST
    Call<CheckedIn> checkInAttendee(@Url String endpoint, @Field("force") boolean isForced);

    //QR SCANNER
    @GET
    Call<List<Registration>> getRegistrationByCode(@Url String endpoint);

    @GET
    Call<List<Registration>> getExtraRegistrationList(@Url String endpoint);

    //SEARCH
    @GET
    Call<List<Event>> getEventsByQuery(@Url String endpoint);

    @GET
    Call<List<Registration>> getRegistrationsByQuery(@Url String endpoint);

    //OTHERS
    @HEAD
    Call<Void> getApiUrl(@Url String endpoint);

    @GET
    Call<SiteInfo> getSiteInfo(@Url String endpoint);
}
