/*
 * Gson target for a server reply about basic-auth handling: whether credentials arrived, whether
 * their use is flagged insecure, and a warning text. The fields are package-private and filled by
 * reflection, since no constructor sets them.
 */
package com.teldetia.android.models;

import com.google.gson.annotations.SerializedName;

public class AuthenticationOptions
{
    @SerializedName("received_basic_auth_data")
    boolean isBasicAuthDataReceived;

    @SerializedName("insecure_usage_of_basic_auth")
    boolean isAuthorizationInsecure;

    @SerializedName("warning")
    String authorizationWarning;


    public boolean isBasicAuthDataReceived()
    {
        return isBasicAuthDataReceived;
    }

    public boolean isAuthorizationInsecure()
    {
        return isAuthorizationInsecure;
    }

    public String getAuthorizationWarning()
    {
        return authorizationWarning;
    }
}
