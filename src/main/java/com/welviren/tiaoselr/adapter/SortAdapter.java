/*
 * Shows pictures in a reorderable grid or list. A long press starts a drag, moving the item over
 * its neighbours reorders the shared items list, and releasing it in a zone near the bottom of the
 * RecyclerView deletes it. attachToRecyclerView must be called to wire in the ItemTouchHelper and
 * the click listener; without that call there is no drag and no click. DragCallback changes items
 * and reports drag start, remove-zone changes and drag end through OnSortListener, and the
 * dragging flag carries state between its callbacks. Row numbers are bound from layout position,
 * so the whole list is refreshed after each drop to renumber it.
 */
package com.welviren.tiaoselr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.welviren.tiaoselr.R;
import com.welviren.tiaoselr.entity.PictureSortModel;
import com.welviren.tiaoselr.view.OnRecyclerItemClickListener;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.Collections;

public class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Stored by reference: drags and removals here change the caller's list, and getItems returns
     * this same list.
     */
    private final ArrayList<PictureSortModel> items;
    /**
     * Optional. Every callback checks it for null, and onChildDraw returns before doing anything,
     * removal included, while it is null.
     */
    private OnSortListener sortListener;

    /**
     * Set by getAnimationDuration and cleared by resetDragState; onChildDraw removes an item only
     * while this is true.
     */
    private boolean dragging;
    /**
     * Built on DragCallback, which turns off long-press drag, so drags start only through the
     * startDrag call set up in attachToRecyclerView.
     */
    private final ItemTouchHelper itemTouchHelper;

    /**
     * The touch helper is created here but not attached; attachToRecyclerView does that.
     */
    public SortAdapter(Context context, ArrayList<PictureSortModel> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemTouchHelper = new ItemTouchHelper(new DragCallback());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each call adds one more touch listener, so call it once per RecyclerView.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (sortListener != null) {
                    // Passes the live items list, so the listener sees the current order.
                    sortListener.onSortItemClick(vh, items);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // This is the only way a drag begins, because isLongPressDragEnabled returns
                // false.
                itemTouchHelper.startDrag(vh);
            }
        });
    }

    public ArrayList<PictureSortModel> getItems() {
        return items;
    }

    /**
     * Appends at the end and reports the inserted range; for example, 3 existing items plus 2 new
     * ones reports positions 3 and 4.
     */
    public void appendItems(ArrayList<PictureSortModel> items) {
        int positionStart = getItemCount();
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
    }

    public void setOnSortListener(OnSortListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * bind reads the holder's own layout position instead of the position argument.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SortViewHolder) holder).bind();
    }

    @Override
    @SuppressLint("InflateParams")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout attributes on the item's XML root are not applied.
        return new SortViewHolder(inflater.inflate(R.layout.item_picture_sort, null));
    }

    /**
     * Clears the remove-zone and drag state on the listener, then the dragging flag; it runs after
     * a drop and after a removal.
     */
    private void resetDragState() {
        if (sortListener != null) {
            sortListener.onRemoveZoneChanged(false);
            sortListener.onDragStateChanged(false);
        }
        dragging = false;
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Drag start is reported only for the drag action state; idle and swipe states go
            // straight to the superclass.
            if (ItemTouchHelper.ACTION_STATE_DRAG == actionState && sortListener != null) {
                sortListener.onDragStateChanged(true);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // After the superclass resets the released view and the drag state is cleared, the
            // full refresh is posted to the current thread's Handler so it runs after clearView
            // returns. It rebinds every row, so the 1-based labels match the new order.
            super.clearView(recyclerView, viewHolder);
            // 重置拖拽状态
            resetDragState();
            // 刷新列表
            new Handler().post(SortAdapter.this::notifyDataSetChanged);
        }

        @Override
        public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            // ItemTouchHelper asks for this when it animates a released view back into place, so
            // dragging becomes true only after the finger lifts. As a result, onChildDraw removes
            // an item on release over the zone, not while the item is merely passing through it.
            dragging = true;
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // The click listener in attachToRecyclerView handles the long press and calls
            // startDrag.
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Any GridLayoutManager, including subclasses, counts as a grid. The swipe flags are 0
            // in both branches, so rows never swipe.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // 网格布局，允许上下左右拖拽移动
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            } else {
                // 列表布局，允许上下拖拽移动
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder srcVH, @NonNull RecyclerView.ViewHolder targetVH) {
            int fromPosition = srcVH.getAdapterPosition();
            int toPosition = targetVH.getAdapterPosition();
            // Adjacent swaps shift every item in between by one. For example, moving 1 to 4 swaps
            // 1-2, 2-3 and 3-4, so the item lands at 4 and the old items 2 to 4 each move up one;
            // a single swap would scramble the others.
            if (fromPosition < toPosition) {
                for (int index = fromPosition; index < toPosition; index++) {
                    Collections.swap(items, index, index + 1);
                }
            } else {
                for (int index = fromPosition; index > toPosition; index--) {
                    Collections.swap(items, index, index - 1);
                }
            }
            // Only the moved row is animated here; number labels stay stale until the full refresh
            // posted from clearView.
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 未启用侧滑
        }

        /**
         * Called by ItemTouchHelper on RecyclerView's onDraw callback.
         *
         * @param c                 The canvas which RecyclerView is drawing its children
         * @param recyclerView      The RecyclerView to which ItemTouchHelper is attached to
         * @param viewHolder        The ViewHolder which is being interacted by the User or it was
         *                          interacted and simply animating to its original position
         * @param dX                The amount of horizontal displacement caused by user's action
         * @param dY                The amount of vertical displacement caused by user's action
         * @param actionState       The type of interaction on the View. Is either {@link ItemTouchHelper#ACTION_STATE_DRAG}
         *                          or {@link ItemTouchHelper#ACTION_STATE_SWIPE}.
         * @param isCurrentlyActive True if this view is currently being controlled by the user
         */
        @Override
        public void onChildDraw(Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The row is in the remove zone when its translated bottom reaches within 60 dp of the
            // RecyclerView's bottom, that is, itemBottom + dY >= height - 60 dp. For example, with
            // height 1000, bottom 400 and 60 dp equal to 180 px, a dY of 420 or more counts. With
            // no listener set, the method returns before the default drawing.
            if (sortListener == null) return;

            //根据Y坐标判断是否移动到移除按钮位置
            if (dY >= recyclerView.getHeight() - viewHolder.itemView.getBottom() - QMUIDisplayHelper.dp2px(context, 60)) {
                sortListener.onRemoveZoneChanged(true);
                // While dragging is still false, only the zone highlight is reported and the row
                // is drawn normally below.
                if (dragging) {//如果是拖拽的是否才允许删除
                    //当移动到移除位置并且先拖拽后，隐藏并删除
                    viewHolder.itemView.setVisibility(View.INVISIBLE);
                    // The row is hidden, then removed by layout position from the shared list, and
                    // the removal is reported to the adapter.
                    int position = viewHolder.getLayoutPosition();
                    items.remove(position);
                    notifyItemRemoved(position);
                    // 重置拖拽状态
                    resetDragState();
                    // Returns without super.onChildDraw, so the removed row gets no further
                    // translation this frame.
                    return;
                }
            } else {
                // Outside the zone the highlight is always cleared; a row hidden by the removal
                // branch also triggers a drag-end report.
                if (View.INVISIBLE == viewHolder.itemView.getVisibility()) {
                    //条目已隐藏时通知拖拽结束
                    sortListener.onDragStateChanged(false);
                }
                sortListener.onRemoveZoneChanged(false);
            }

            // Applies the default translation of the view by dX and dY.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * A row with a rounded frame, a picture and a 1-based index label.
     */
    private class SortViewHolder extends RecyclerView.ViewHolder {

        private final QMUIFrameLayout frameLayout;
        private final ImageView imageView;
        private final TextView textView;

        public SortViewHolder(View itemView) {
            super(itemView);
            this.frameLayout = itemView.findViewById(R.id.qfl_item);
            this.imageView = itemView.findViewById(R.id.iv_item);
            this.textView = itemView.findViewById(R.id.tv_item);
        }

        @SuppressLint("SetTextI18n")
        public void bind() {
            // Uses layout position, so the label matches the list order when the row is bound; for
            // example, the third item shows 3.
            int position = getLayoutPosition();
            Glide.with(context).load(items.get(position).getPath()).into(imageView);

            textView.setText("" + (position + 1));
            frameLayout.setRadius(QMUIDisplayHelper.dp2px(context, 5));
        }
    }

    /**
     * Callbacks for the host: drag start and end, entering or leaving the remove zone, and a tap
     * that comes with the current list.
     */
    public interface OnSortListener {
        void onDragStateChanged(boolean isDragging);

        void onRemoveZoneChanged(boolean isInRemoveRegion);

        void onSortItemClick(RecyclerView.ViewHolder vh, ArrayList<PictureSortModel> items);
    }
}
