/*
 * Loading lifecycle callbacks shared by the other listener interfaces: start, finish, and failure
 * with a message.
 */
package com.teldetia.android.fragments.listeners;

public interface BaseListener
{
    void onDataStartLoading();

    void onDataLoaded();

    void onDataLoadingError(String errorMessage);

}
