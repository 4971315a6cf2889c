/*
 * Shows PopQuizItem rows in a RecyclerView, one popquiz_row layout per row. onBindViewHolder fills
 * the time and memo views only for LectureItem entries. A tap sends the row's current position,
 * the item's viewType and the item itself to the listener given through setOnItemClickListener.
 * The adapter keeps the caller's list, so the caller must call a notify method after changing it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.util.ArrayList;

public class PopQuizAdapter extends RecyclerView.Adapter<PopQuizAdapter.EntryViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int viewType, PopQuizItem item);
    }

    public Context context;
    /**
     * Held by reference as given. Every element must be a PopQuizItem, or the cast in
     * onBindViewHolder throws ClassCastException.
     */
    public ArrayList items;
    /**
     * Called directly on every tap, so it has to be set before rows can be clicked.
     */
    public OnItemClickListener listener;

    public PopQuizAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView, and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.popquiz_row, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EntryViewHolder holder, int position) {
        final PopQuizItem item = (PopQuizItem) items.get(position);
        // Only LectureItem entries supply text for the time and memo views.
        if (item instanceof LectureItem) {
            holder.timeView.setText(((LectureItem) item).lectureTime);
            holder.memoView.setText(((LectureItem) item).lectureMemo);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, not captured at bind time, so the
                // index stays current after rows above this one are inserted or removed.
                listener.onItemClick(holder.getAdapterPosition(), item.viewType, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView memoView;

        public EntryViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.popquiz_row_time_tv);
            memoView = view.findViewById(R.id.popquiz_row_memo_tv);
        }
    }
}
