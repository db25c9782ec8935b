/*
 * Parses raw HTTP error bodies into ErrorResponse with Gson and flattens an ErrorResponse into one
 * display string; the private constructor keeps it static-only.
 */
package com.teldetia.android.api.retrofit;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.teldetia.android.api.abstracts.ErrorResponse;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

public class Converter {

    private Converter() {
    }

    /**
     * Reading the body consumes it; any exception, including a null body or malformed JSON, is
     * printed and yields null.
     */
    public static ErrorResponse convertFrom(ResponseBody errorBody) {
        try {
            String errorBodyStr = errorBody.string();
            Gson errorGson = new Gson();
            return errorGson.fromJson(errorBodyStr, ErrorResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getErrorMessage(@Nullable ErrorResponse errorResponse) {
        if (errorResponse == null) {
            return null;
        }

        final String errorMessage = errorResponse.getMessage();
        String additionalMessage = errorResponse.getExtraErrorMessage();

        // Joins the main message and the first additional message with no separator, e.g.
        // "Invalid" and "Expired" give "InvalidExpired"; both empty give "".
        return new StringBuilder()
                .append(TextUtils.isEmpty(errorMessage) ? "" : errorMessage)
                .append(TextUtils.isEmpty(additionalMessage) ? "" : additionalMessage)
                .toString();
    }
}
