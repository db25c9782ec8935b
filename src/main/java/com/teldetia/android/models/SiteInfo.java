/*
 * Receives the site's custom branding and authentication settings from the JSON keys
 * custom_branding and authentication, each left null when its key is absent.
 */
package com.teldetia.android.models;

import com.google.gson.annotations.SerializedName;

public class SiteInfo {

    @SerializedName("custom_branding")
    BrandingOptions userBrandingOptions;

    @SerializedName("authentication")
    AuthenticationOptions authenticationOption;

    public BrandingOptions getUserBrandingOptions() {
        return userBrandingOptions;
    }

    public AuthenticationOptions getAuthenticationOption() {
        return authenticationOption;
    }
}
