/*
 * Binds a list of special-lecture items to rows of a single layout and reports taps to a listener.
 * The adapter keeps the caller's own ArrayList reference, so the caller's later changes appear
 * after a notify call. getItemViewType reads each item's viewType, while onBindViewHolder expects
 * SpecialLectureViewingItem entries. Each row shows the name, teacher, room, a formatted date, the
 * start~end range, and a type tag looked up from the numeric lectureType.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture.SpecialLectureItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture.SpecialLectureViewingItem;

import java.util.ArrayList;

/**
 * Rows of the special and make-up lectures, in the fields SpecialViewingFragment stored them in:
 * lecture curriculumName, teacher teacherName, room roomName, date lectureDate, time
 * startTime~endTime, type lectureType.
 */
public class SpecialLectureAdapter extends RecyclerView.Adapter<SpecialLectureAdapter.RowHolder> {

    /**
     * Receives the tapped row's position, its view type and the item at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int eventKind, SpecialLectureItem item);
    }

    private final Context context;
    private final ArrayList items;
    private OnItemClickListener listener;

    public SpecialLectureAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row inflates the same layout whatever this value is; the value only reaches the
        // click listener.
        return ((SpecialLectureItem) items.get(position)).viewType;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.special_lecture_row, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        SpecialLectureViewingItem item = (SpecialLectureViewingItem) items.get(position);
        String type = item.lectureType;

        holder.titleTv.setText(item.curriculumName);
        holder.teacherTv.setText(item.teacherName);
        holder.roomTv.setText(item.roomName);
        holder.dateTv.setText(AttendanceDetailAdapter.formatTime(item.lectureDate));
        holder.timeTv.setText(item.startTime + "~" + item.endTime);
        // lectureType is a decimal string parsed to an int for the tag lookup; a non-numeric value
        // makes Integer.parseInt throw NumberFormatException during binding.
        holder.typeTv.setText(AttendanceUtils.getAttendTypeTag(context, Integer.parseInt(type)));

        // A new listener is set on each bind. It reads the holder's current adapter position at
        // tap time rather than the bound position, so a row that has moved since binding still
        // reports the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                listener.onItemClick(pos, getItemViewType(pos), (SpecialLectureItem) items.get(pos));
            }
        });
    }

    /**
     * Looks up the six TextViews once per inflated row, so binding does no view searches.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView titleTv;
        public final TextView teacherTv;
        public final TextView roomTv;
        public final TextView dateTv;
        public final TextView timeTv;
        public final TextView typeTv;

        public RowHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.special_lecture_row_title_tv);
            teacherTv = view.findViewById(R.id.special_lecture_row_teacher_tv);
            roomTv = view.findViewById(R.id.special_lecture_row_room_tv);
            dateTv = view.findViewById(R.id.special_lecture_row_date_tv);
            timeTv = view.findViewById(R.id.special_lecture_row_time_tv);
            typeTv = view.findViewById(R.id.special_lecture_row_type_tv);
        }
    }
}
