/*
 * Callbacks for generic lists: an item tap, and whether loaded data was present or empty.
 */
package com.teldetia.android.adapters.listeners;

public interface BaseListListener<T> {

    void onItemClick(T item);
    void onDataSet();
    void onEmptyDataSet();
}
