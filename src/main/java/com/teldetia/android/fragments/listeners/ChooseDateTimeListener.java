/*
 * Single callback that receives the DateTime slot the user picked.
 */
package com.teldetia.android.fragments.listeners;

import com.teldetia.android.models.DateTime;

public interface ChooseDateTimeListener
{
    void onDateTimeSelected(DateTime dateTime);
}
