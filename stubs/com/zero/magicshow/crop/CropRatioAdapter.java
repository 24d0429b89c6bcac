// Stands in for magicshow's crop ratio list adapter (not served): free, 1:1, 3:4, 4:3,
// 9:16 and 16:9; a tap marks the item in the selected colour and tells the listener.
package com.zero.magicshow.crop;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

public class CropRatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told which ratio item was tapped. */
    public interface OnRatioClickListener {
        void onRatioClick(CropRatio item);
    }

    private final List<CropRatio> items = Arrays.asList(
            new CropRatio("自由", false, 0, 0), new CropRatio("1:1", true, 1, 1),
            new CropRatio("3:4", true, 3, 4), new CropRatio("4:3", true, 4, 3),
            new CropRatio("9:16", true, 9, 16), new CropRatio("16:9", true, 16, 9));
    private int selected = 0;
    private int selectedColor;
    private int normalColor;
    private OnRatioClickListener listener;

    /** Text colour of the selected item. */
    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    /** Text colour of the other items. */
    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setOnRatioClickListener(OnRatioClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(items.get(position).name);
        text.setTextColor(position == selected ? selectedColor : normalColor);
        text.setOnClickListener(v -> {
            int old = selected;
            selected = holder.getBindingAdapterPosition();
            notifyItemChanged(old);
            notifyItemChanged(selected);
            if (listener != null) listener.onRatioClick(items.get(selected));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
