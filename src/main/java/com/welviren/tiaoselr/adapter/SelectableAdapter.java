/*
 * Adds a single selected index to a quick adapter. Subclasses read selectedPosition while binding
 * to style the chosen row, and setSelectedPosition moves the index and redraws the old and new
 * rows.
 */
package com.welviren.tiaoselr.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SelectableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * This index into the data is not checked against the list when it is set directly. It is 0
     * unless a subclass assigns another starting value.
     */
    protected int selectedPosition;

    public SelectableAdapter(int layout) {
        super(layout);
    }

    public SelectableAdapter(int layoutId, List<T> data) {
        super(layoutId, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getSelectedItem() {
        // Returns null when the index is negative or past the end; for example, index 5 in a
        // 3-item list gives null.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            return getItem(selectedPosition);
        }
        return null;
    }

    public boolean setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }
        // Only the upper bound is checked. A position equal to the current one, or at or beyond
        // getItemCount, is refused with false.
        if (position > getItemCount() - 1) {
            return false;
        }
        int positionOld = selectedPosition;
        selectedPosition = position;

        // Both rows are redrawn so the old one loses its highlight and the new one gains it.
        notifyItemChanged(positionOld);
        notifyItemChanged(selectedPosition);

        return true;
    }

    /**
     * Runs the same checks as setSelectedPosition without changing anything, so a caller can test
     * a tap before acting on it.
     */
    public boolean canSelect(int position) {
        if (selectedPosition == position) {
            return false;
        }
        return position <= getItemCount() - 1;
    }
}
