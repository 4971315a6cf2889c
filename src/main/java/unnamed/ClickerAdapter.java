/*
 * Shows the day's lectures as rows of a RecyclerView and reports each tap to a listener the host
 * sets. onCreateViewHolder inflates a row and LectureViewHolder looks up its three text views
 * once; onBindViewHolder fills them from a LectureSummary and attaches the click handler.
 * getItemCount follows the list's size. The list is held by reference, so whoever changes it must
 * notify the adapter. setOnItemClickListener has to be called before a row can be tapped, because
 * the handler calls the listener directly.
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

/**
 * One row per lecture of the day; the adapter position is the index in the shared items list.
 */
public class ClickerAdapter extends RecyclerView.Adapter<ClickerAdapter.LectureViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int section, ListItem item);
    }

    public Context context;
    /**
     * Raw list: every entry is cast to ListItem on bind, so it may only hold ListItem objects.
     */
    public ArrayList items;
    public OnItemClickListener listener;

    public ClickerAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public LectureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attachToRoot is false because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.lecture_select_row, parent, false);
        return new LectureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LectureViewHolder holder, int position) {
        final ListItem item = (ListItem) items.get(position);
        // Entries of any other ListItem type keep whatever text the recycled holder showed last,
        // yet still get a click handler.
        if (item instanceof LectureSummary) {
            LectureSummary lecture = (LectureSummary) item;
            holder.subjectView.setText(lecture.subjectName);
            holder.timeView.setText(lecture.lectureStartTime + " - " + lecture.lectureEndTime);
            holder.infoView.setText(lecture.teacherName + " / " + lecture.classRoomName);
        }
        // A new handler is set on each bind and replaces the one from the holder's previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects moves since binding. The item
                // is the one captured at bind, and its viewType is passed as the section.
                listener.onItemClick(holder.getAdapterPosition(), item.viewType, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class LectureViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectView;
        public TextView timeView;
        public TextView infoView;

        public LectureViewHolder(View view) {
            super(view);
            subjectView = view.findViewById(R.id.lecture_select_row_subject_tv);
            timeView = view.findViewById(R.id.lecture_select_row_time_tv);
            infoView = view.findViewById(R.id.lecture_select_row_info_tv);
        }
    }
}
