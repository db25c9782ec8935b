/*
 * Names the three check-in states and lets callers test a raw status string against them.
 */
package com.teldetia.android.models;

public enum CheckedStatus
{
    IN("IN"),
    OUT("OUT"),
    NEVER("NEVER");

    String value;

    CheckedStatus(String value)
    {
        this.value = value;
    }

    /**
     * Calls equals on the constant's text, so a null status returns false instead of throwing, and
     * matching is case-sensitive.
     */
    public static boolean isCheckedIn(String status)
    {
        return CheckedStatus.IN.value.equals(status);
    }

    public static boolean isCheckedOut(String status)
    {
        return CheckedStatus.OUT.value.equals(status);
    }

    public static boolean isNeverCheckedIn(String status)
    {
        return CheckedStatus.NEVER.value.equals(status);
    }
}
