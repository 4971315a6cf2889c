/*
 * Binds attendance detail items into RecyclerView rows that all use one layout. The adapter holds
 * the caller's list by reference, so the caller must call a notify method after changing it.
 * getItemViewType returns each item's viewType, but every type inflates the same row, and
 * onBindViewHolder casts every item to AttendLectureViewingDetailItem. Row text comes from
 * getAttendTypeText, formatTime and AttendanceUtils, and taps go to OnItemClickListener with the
 * position, view type and item.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem.AttendViewingDetailItem;

import java.util.ArrayList;

/**
 * Rows of one lecture's attendance: week, state by attend_type, attend and leave time, objection
 * state. The list is owned by the fragment and changed in place.
 */
public class AttendanceDetailAdapter extends RecyclerView.Adapter<AttendanceDetailAdapter.RowHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int viewType, AttendViewingDetailItem item);
    }

    private final Context context;
    private final ArrayList items;
    private OnItemClickListener listener;

    public AttendanceDetailAdapter(Context context, ArrayList items) {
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
        // Uses each item's own viewType; RecyclerView reuses a holder only for rows with the same
        // value.
        return ((AttendViewingDetailItem) items.get(position)).viewType;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.attendance_detail_row, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        // Every item must be an AttendLectureViewingDetailItem, or this cast throws.
        final AttendLectureViewingDetailItem item = (AttendLectureViewingDetailItem) items.get(position);

        // A week of 0 or less is shown as empty text instead of a formatted week.
        holder.weekTv.setText(item.lectureWeek > 0 ? context.getString(R.string.lecture_week_format, item.lectureWeek) : "");
        holder.stateTv.setText(getAttendTypeText(context, item.attendType));
        holder.attendTimeTv.setText(formatTime(item.attendTime));
        holder.leaveTimeTv.setText(formatTime(item.leaveTime));
        // A non-empty objectionStatus must be an integer string because it is parsed before the
        // lookup; an empty one shows nothing.
        holder.objectionTv.setText(TextUtils.isEmpty(item.objectionStatus) ? ""
                : AttendanceUtils.getObjectionStateText(context, Integer.parseInt(item.objectionStatus)));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a row that
                // has moved reports where it is now. setOnItemClickListener must have been called
                // before any row is tapped.
                int pos = holder.getAdapterPosition();
                listener.onItemClick(pos, getItemViewType(pos), (AttendViewingDetailItem) items.get(pos));
            }
        });
    }

    /** attend_type codes of attendList/attendList2: 1 attend, 2 late, 3 early leave, 4 absent, 5 cancelled, 6 half-absent, 7 can't attend. */
    public static String getAttendTypeText(Context context, String attendType) {
        // attendType must not be null, because a switch on a null String throws
        // NullPointerException. Any other unlisted code gets the unknown-status text.
        switch (attendType) {
            case "1":
                return context.getString(R.string.attend_state_tag_attend);
            case "2":
                return context.getString(R.string.attend_state_tag_lateness);
            case "3":
                return context.getString(R.string.attend_state_tag_leave);
            case "4":
                return context.getString(R.string.attend_state_tag_not_attend);
            case "5":
                return context.getString(R.string.attend_rest_lecture_tag);
            case "6":
                return context.getString(R.string.attend_state_tag_half);
            case "7":
                return context.getString(R.string.attend_state_tag_cant_attend);
            default:
                return context.getString(R.string.unknown_status_type_string);
        }
    }

    /** "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm", "yyyyMMdd" as "yyyy-MM-dd"; anything else as it is. */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        // Twelve or more digits are read as a date and time, and digits past the twelfth are
        // dropped; for example "12345678901234" becomes "1234-56-78 90:12".
        if (time.length() >= 12 && TextUtils.isDigitsOnly(time)) {
            return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8)
                    + " " + time.substring(8, 10) + ":" + time.substring(10, 12);
        }
        // Exactly eight digits are treated as a date only. Other lengths, such as ten digits,
        // non-digit text and the empty string, are returned unchanged.
        if (time.length() == 8 && TextUtils.isDigitsOnly(time)) {
            return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
        }
        return time;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView weekTv;
        public final TextView stateTv;
        public final TextView attendTimeTv;
        public final TextView leaveTimeTv;
        public final TextView objectionTv;

        /**
         * Each TextView is looked up once per holder, so binding does not search the view tree
         * again.
         */
        public RowHolder(View view) {
            super(view);
            weekTv = view.findViewById(R.id.attendance_detail_row_week_tv);
            stateTv = view.findViewById(R.id.attendance_detail_row_state_tv);
            attendTimeTv = view.findViewById(R.id.attendance_detail_row_attend_time_tv);
            leaveTimeTv = view.findViewById(R.id.attendance_detail_row_leave_time_tv);
            objectionTv = view.findViewById(R.id.attendance_detail_row_objection_tv);
        }
    }
}
