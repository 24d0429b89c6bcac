// Stands in for magicshow's crop ratio list adapter (not served; g.j.a.i.a): free, 1:1, 3:4, 4:3,
// 9:16 and 16:9; a tap marks the item in the selected colour and tells the listener.
package g.j.a.i;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

public class a extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told which ratio item was tapped. */
    public interface b {
        void a(g.j.a.l.a item);
    }

    private final List<g.j.a.l.a> items = Arrays.asList(
            new g.j.a.l.a("自由", false, 0, 0), new g.j.a.l.a("1:1", true, 1, 1),
            new g.j.a.l.a("3:4", true, 3, 4), new g.j.a.l.a("4:3", true, 4, 3),
            new g.j.a.l.a("9:16", true, 9, 16), new g.j.a.l.a("16:9", true, 16, 9));
    private int selected = 0;
    private int selectedColor;
    private int normalColor;
    private b listener;

    /** Text colour of the selected item. */
    public void f(int color) {
        selectedColor = color;
    }

    /** Text colour of the other items. */
    public void g(int color) {
        normalColor = color;
    }

    public void h(b listener) {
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
            if (listener != null) listener.a(items.get(selected));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
