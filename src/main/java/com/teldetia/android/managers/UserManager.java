/*
 * Keeps the user's session settings and branding in private shared preferences and serves them
 * through a lazily created singleton. The auth token and endpoint URL are cached in fields and
 * mirrored to preferences, and each store or clear of them is pushed to registered observers.
 * Every other value is read straight from preferences on each call. Writes use apply, so the
 * in-memory field changes at once while the disk write finishes in the background. Components that
 * need to hear about token or endpoint changes must register through addObserver.
 */
package com.teldetia.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.teldetia.android.app.Const;
import com.teldetia.android.app.TeldeTiaApp;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserManager implements Const
{
    /**
     * Singleton built by getInstance from the values saved in preferences.
     */
    private static UserManager INSTANCE;

    /**
     * Observers are held weakly so that registering does not keep them alive, and cleared
     * references are skipped during notification.
     */
    private final List<WeakReference<Observable>> mObservers = new ArrayList<>();

    /**
     * Cached copy of the saved token. Null means signed out, which isUserAuthorised and
     * getAuthStringQuery rely on.
     */
    private String authToken;
    /**
     * Cached server endpoint. It is null until one is stored, which isEndpointDefined checks.
     */
    private String endpointUrl;
    private boolean isNeededStringQueryAuthorization;

    /**
     * This is the application context rather than an activity, so the long-lived singleton can
     * hold it.
     */
    private final Context mContext;

    /**
     * Private, so instances come only from getInstance, which supplies the values read from
     * preferences.
     */
    private UserManager(String authToken, String endpointUrl)
    {
        this.authToken = authToken;
        this.endpointUrl = endpointUrl;
        mContext = TeldeTiaApp.getInstance().getApplicationContext();
    }

    /**
     * Returns the shared instance. On the first call it reads the saved endpoint and token from
     * the USER_PREFS file.
     */
    public static UserManager getInstance()
    {
        if (INSTANCE == null)
        {
            SharedPreferences sharedPreferences = TeldeTiaApp.getInstance()
                    .getApplicationContext()
                    .getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);

            // The null defaults let isEndpointDefined and isUserAuthorised report false when
            // nothing was ever saved.
            String savedEndpointUrl = sharedPreferences.getString(ENDPOINT_URL, null);
            String savedAuthToken = sharedPreferences.getString(USER_AUTH_TOKEN, null);
            INSTANCE = new UserManager(savedAuthToken, savedEndpointUrl);
            INSTANCE.notifyAuthTokenChanged(savedAuthToken);
            INSTANCE.notifyEndpointUrlChanged(savedEndpointUrl);
        }

        return INSTANCE;
    }

    public String getAuthToken()
    {
        return authToken;
    }

    /**
     * Prefixes the token with the Basic scheme name, so a token of abc gives "Basic abc". It
     * returns null when signed out.
     */
    public String getAuthStringQuery()
    {
        return authToken != null ? "Basic " + authToken : null;
    }

    /**
     * Sets the field first so getters see the new token at once, saves it with apply, then
     * notifies observers with the new value.
     */
    public void storeAuthToken(String authToken)
    {
        this.authToken = authToken;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_AUTH_TOKEN, authToken);
        editor.apply();
        notifyAuthTokenChanged(authToken);
    }

    public String getEndpointUrl()
    {
        return endpointUrl;
    }

    /**
     * Follows the same order as storeAuthToken: update the field, save in the background, then
     * notify observers.
     */
    public void storeEndpointUrl(String endpointUrl)
    {
        this.endpointUrl = endpointUrl;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ENDPOINT_URL, endpointUrl);
        editor.apply();
        notifyEndpointUrlChanged(endpointUrl);
    }


    /**
     * Read from preferences on every call and never cached. Returns an empty string when nothing
     * was stored.
     */
    public String getUserEndpointUrl()
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ENDPOINT_URL, "");
    }

    /**
     * Saved without notifying observers, unlike the token and the endpoint.
     */
    public void storeUserEndpointUrl(String userEndpointUrl)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_ENDPOINT_URL, userEndpointUrl);
        editor.apply();
    }

    /**
     * Reads the stored flag on each call. It is false when never set and after clearAuthToken
     * removes it.
     */
    public boolean isNeededStringQueryAuthorization()
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(USER_AUTH_STRING_QUERY, false);
    }

    public void storeIsNeededStringQueryAuthorization(boolean isNeededStringQueryAuthorization)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(USER_AUTH_STRING_QUERY, isNeededStringQueryAuthorization).apply();
    }

    public void storeUsername(String username)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_USERNAME, username);
        editor.apply();
    }

    /**
     * Returns an empty string when no username has been stored.
     */
    public String getUsername()
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_USERNAME, "");
    }

    /**
     * The three branding values are stored under separate keys, and clearUserRebrandingOptions
     * removes all three in one edit.
     */
    public void storeUserLogoUrl(String logoUrl)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_LOGO_URL, logoUrl);
        editor.apply();
    }

    public void storeUserLogoThumbnailUrl(String logoThumbnailUrl)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_LOGO_THUMBNAIL_URL, logoThumbnailUrl);
        editor.apply();
    }

    public void storeUserPoweredByText(String poweredByText)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_LOGO_POWERED_BY, poweredByText);
        editor.apply();
    }

    public String getUserLogoUrl()
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_LOGO_URL, "");
    }

    /**
     * Unlike the other branding getters, this one defaults to null instead of an empty string.
     */
    public String getUserLogoThumbnailUrl()
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_LOGO_THUMBNAIL_URL, null);
    }

    public String getUserLogoText()
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_LOGO_POWERED_BY, "");
    }

    /**
     * Branding counts as saved when the main logo URL is non-empty. The thumbnail and powered-by
     * text are not checked.
     */
    public boolean isUserBrandingOptionsSaved()
    {
        return !TextUtils.isEmpty(getUserLogoUrl());
    }

    /**
     * Works in two steps: it evicts the stored image URLs from the Picasso cache, then removes the
     * logo, thumbnail and powered-by keys.
     */
    public void clearUserRebrandingOptions()
    {
        // Drop the cached logo images before their URLs are forgotten
        String logoUrl = getUserLogoUrl();
        String logoThumbnailUrl = getUserLogoThumbnailUrl();
        // The empty checks skip invalidation for URLs that were never stored, such as the
        // empty-string default from getUserLogoUrl.
        if (!TextUtils.isEmpty(logoUrl))
        {
            Picasso.with(mContext).invalidate(logoUrl);
        }
        if (!TextUtils.isEmpty(logoThumbnailUrl))
        {
            Picasso.with(mContext).invalidate(logoThumbnailUrl);
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(USER_LOGO_URL);
        editor.remove(USER_LOGO_THUMBNAIL_URL);
        editor.remove(USER_LOGO_POWERED_BY);
        editor.apply();
    }

    /**
     * Depends only on the cached token, so it reflects storeAuthToken or clearAuthToken at once,
     * even before the background write ends.
     */
    public boolean isUserAuthorised()
    {
        return authToken != null;
    }

    public boolean isEndpointDefined()
    {
        return endpointUrl != null;
    }

    /**
     * Also drops the query-authorization flag. The endpoint, username and branding keys are kept.
     */
    public void clearAuthToken()
    {
        // Remove saved data about our user
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(USER_AUTH_TOKEN);
        editor.remove(USER_AUTH_STRING_QUERY);
        editor.apply();

        // Notify observers about new authToken
        authToken = null;
        notifyAuthTokenChanged(null);
    }

    /**
     * Adding the same observer twice stores two references, so that observer is notified twice for
     * each change.
     */
    public void addObserver(Observable observer)
    {
        mObservers.add(new WeakReference<>(observer));
    }

    /**
     * Walks every stored reference and calls only the observers still alive, synchronously on the
     * caller's thread.
     */
    private void notifyAuthTokenChanged(@Nullable String authToken)
    {
        for (WeakReference<Observable> ref : mObservers)
        {
            Observable observer = ref.get();
            if (observer != null)
            {
                observer.onAuthTokenChanged(authToken);
            }
        }
    }

    private void notifyEndpointUrlChanged(String endpointUrl)
    {
        for (WeakReference<Observable> ref : mObservers)
        {
            Observable observer = ref.get();
            if (observer != null)
            {
                observer.onEndpointUrlChanged(endpointUrl);
            }
        }
    }

    /**
     * Implemented by components that react when the token or endpoint changes. The token argument
     * is null after clearAuthToken.
     */
    public interface Observable
    {
        void onEndpointUrlChanged(String endpointUrl);

        void onAuthTokenChanged(@Nullable String authToken);
    }
}
