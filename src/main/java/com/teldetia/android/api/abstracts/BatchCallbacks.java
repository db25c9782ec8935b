/*
 * Receives one page of a paged list and whether all items are now loaded.
 */
package com.teldetia.android.api.abstracts;

public interface BatchCallbacks<T> {
    void onSuccess(T data, boolean addedAllItems);

    void onError(ErrorResponse errorResponse);
}
