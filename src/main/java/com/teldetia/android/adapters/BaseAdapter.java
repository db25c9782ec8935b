/*
 * Generic RecyclerView adapter base that holds the item list, a single selected position and a
 * flag for a trailing progress row. Subclasses bind rows from getData(). While loading is shown,
 * getItemCount and getItemViewType add one PROGRESS_VIEW position after the data. applyAnimation
 * turns a new list into per-item remove and insert notifications before falling back to a full
 * replace.
 */
package com.teldetia.android.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int DEFAULT_VIEW = 0;
    protected static final int PROGRESS_VIEW = 1;

    /**
     * Starts at 0, so the first row counts as selected until highLightItem or clearHighlighting
     * changes it.
     */
    public int mSelectedPosition = 0;
    private List<T> mData = new ArrayList<>();
    private boolean mShouldDisplayProgress;

    public void setData(List<T> data) {
        if (data == null) return;
        // The caller's list is copied, so later changes to that list do not reach the adapter. A
        // null list is ignored.
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        notifyItemRangeRemoved(0, mData.size());
        mData.clear();
    }

    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) return;
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void highLightItem(int position) {
        // Both the old and the new position are notified, so the old row loses its highlight and
        // the new one gains it.
        notifyItemChanged(mSelectedPosition);
        mSelectedPosition = position;
        notifyItemChanged(mSelectedPosition);
    }

    public void clearHighlighting() {
        highLightItem(RecyclerView.NO_POSITION);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void showLoading() {
        mShouldDisplayProgress = true;
        notifyDataSetChanged();
    }

    public void hideLoading() {
        mShouldDisplayProgress = false;
        notifyDataSetChanged();
    }

    /**
     * Removals run before additions, so insert positions line up with the new list. Kept items
     * that stand in another order are not moved, so the list then takes the new order whole.
     */
    public void applyAnimation(List<T> newData) {
        animateRemovals(newData);
        animateAdditions(newData);
        if (!mData.equals(newData)) setData(newData);
    }

    private void animateRemovals(List<T> newData) {
        if (mData.isEmpty()) return;
        // The loop walks from the end so that each removal leaves the indices still to be visited
        // unchanged. For example, with data [A,B,C] and new [B,D], it removes C at 2 and then A at
        // 0, leaving [B]. The additions then insert D at 1, giving [B,D], which equals the new
        // list, so no full reset follows.
        for (int i = mData.size() - 1; i >= 0; i--) {
            T model = mData.get(i);
            if (!newData.contains(model)) removeItem(i);
        }
    }

    private void animateAdditions(List<T> newData) {
        int newDataSize = newData.size();
        for (int i = 0; i < newDataSize; i++) {
            T model = newData.get(i);
            if (mData == null || !mData.contains(model))
                addItem(i, model);
        }
    }

    public void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(int position, T model) {
        mData.add(position, model);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        int itemCount = mData.size();
        if (mShouldDisplayProgress) {
            itemCount += 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position == mData.size() ? PROGRESS_VIEW : DEFAULT_VIEW;
    }

    protected static class ProgressView extends RecyclerView.ViewHolder {
        public ProgressView(View itemView) {
            super(itemView);
        }
    }
}
