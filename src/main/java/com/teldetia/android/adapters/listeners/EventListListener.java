/*
 * Applies the generic list callbacks to Event items and adds nothing else.
 */
package com.teldetia.android.adapters.listeners;

import com.teldetia.android.models.Event;

public interface EventListListener extends BaseListListener<Event> {
}
