/*
 * Receives one request's result: a value or an ErrorResponse.
 */
package com.teldetia.android.api.abstracts;

public interface Callbacks<T> {
    void onSuccess(T successResponse);

    void onError(ErrorResponse errorResponse);
}
