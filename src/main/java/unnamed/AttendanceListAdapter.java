/*
 * Builds ListView rows for AttendanceItem objects held by reference from the caller. Each row's
 * open state lives in the item, not in the view, so getView resets a recycled row from
 * item.expanded every time. A header tap flips that state and asks the hosting ExpandingListView
 * to show or hide the button area. The three buttons report an attempt to AttendItemListener with
 * requestId 1, 2 or 3, and setItemListener must be called before rows are tapped.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.View.ExpandingListView.ExpandingListView;

import java.util.ArrayList;

/**
 * Today's lectures, one row each: name, time and room, and the entry, middle and exit states.
 * Tapping a row opens or closes its entry, middle and exit buttons.
 */
public class AttendanceListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList items;
    public AttendItemListener itemListener;

    public AttendanceListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public void setItemListener(AttendItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is reused as it is, so everything below, including visibility and
        // listeners, is set again for the new item.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.attendance_list_item, parent, false);
        final AttendanceItem item = (AttendanceItem) items.get(position);
        final View expandLayout = row.findViewById(R.id.attendance_item_expand_ll);

        ((TextView) row.findViewById(R.id.attendance_item_name_tv)).setText(item.lectureName);
        ((TextView) row.findViewById(R.id.attendance_item_time_tv)).setText(
                context.getString(R.string.attend_list_time_room, item.time, item.end_time, item.room_nm));
        ((TextView) row.findViewById(R.id.attendance_item_state_tv)).setText(context.getString(R.string.attend_list_states,
                stateText(item.attendFirst), stateText(item.halfAttend), stateText(item.endAttend)));
        // Setting visibility here stops a reused row from showing the open state of the item it
        // showed before.
        expandLayout.setVisibility(item.expanded == 1 ? View.VISIBLE : View.GONE);

        row.findViewById(R.id.attendance_item_header_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.expanded = item.expanded == 1 ? 0 : 1;
                ((ExpandingListView) parent).setRowExpanded(expandLayout, item.expanded == 1, position);
                // Only opening a row notifies the listener; closing one does not.
                if (item.expanded == 1) {
                    itemListener.onItemClick(item);
                }
            }
        });
        row.findViewById(R.id.attendance_item_first_btn).setOnClickListener(attemptListener(1, item));
        row.findViewById(R.id.attendance_item_half_btn).setOnClickListener(attemptListener(2, item));
        row.findViewById(R.id.attendance_item_end_btn).setOnClickListener(attemptListener(3, item));
        return row;
    }

    private View.OnClickListener attemptListener(final int requestId, final AttendanceItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onAttendAttempt(requestId, item);
            }
        };
    }

    /** A state code as its name; an empty code (nothing recorded yet) as a dash. */
    private String stateText(String code) {
        if (TextUtils.isEmpty(code)) {
            return context.getString(R.string.attend_list_no_state);
        }
        // A non-empty code must be an integer string, because it is parsed before AttendanceUtils
        // turns it into a name.
        return AttendanceUtils.getAttendStateTag(context, Integer.parseInt(code));
    }

    /** requestId: 1 entry, 2 middle, 3 exit. */
    public interface AttendItemListener {
        void onItemClick(AttendanceItem item);

        void onAttendAttempt(int requestId, AttendanceItem item);
    }
}
