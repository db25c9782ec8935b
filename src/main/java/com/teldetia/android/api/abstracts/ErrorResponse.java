/*
 * Gson model of an API error body with a code, an HTML message and additional errors, which it
 * exposes as plain text.
 */
package com.teldetia.android.api.abstracts;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.teldetia.android.app.Const;

import java.util.List;

public class ErrorResponse {
    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    @SerializedName("additional_errors")
    private List<AdditionalErrors> errors;

    /**
     * Builds a local error with only a message, so code stays null and isCheckInError returns
     * false.
     */
    public ErrorResponse(String message) {
        this.message = message;
    }

    public boolean isCheckInError() {
        return Const.CHECK_IN_ERROR.equals(this.code);
    }

    /**
     * Only the first additional error is reported.
     */
    public String getExtraErrorMessage() {
        if (errors != null && !errors.isEmpty()) {
            return errors.get(0).getMessage();
        }

        return null;
    }

    /**
     * HTML is converted to plain text; a null or empty message gives null.
     */
    public String getMessage() {
        return !TextUtils.isEmpty(message) ? Html.fromHtml(message).toString() : null;
    }

    private static class AdditionalErrors {
        @SerializedName("code")
        private String code;
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return !TextUtils.isEmpty(message) ? Html.fromHtml(message).toString() : null;
        }
    }
}
