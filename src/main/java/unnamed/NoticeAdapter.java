/*
 * Shows notice rows in a RecyclerView and reports taps to a listener. onBindViewHolder fills the
 * title, type, date, attachment marker and read label from a NoticeRowItem, then sets a click
 * handler. The handler passes the holder's position at tap time, the item's viewType and the item
 * captured at bind. The list is held by reference, and the listener must be set before a row is
 * tapped.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_NoticeList.NoticeItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_NoticeList.NoticeRowItem;

import java.util.ArrayList;

/**
 * Notice rows as NoticeListFragment fills them: rowFileYn is the attachment flag ("Y" or "N")
 * and rowRead is 1 when the student has read the notice.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int viewType, NoticeItem item);
    }

    /**
     * Raw list whose entries are cast to NoticeItem on bind, so it may only hold NoticeItem
     * objects.
     */
    public ArrayList items;
    public Context context;
    public OnItemClickListener listener;

    public NoticeAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params, with attachToRoot false because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.notice_row, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NoticeViewHolder holder, int position) {
        final NoticeItem item = (NoticeItem) items.get(position);
        // Entries of any other NoticeItem type keep the recycled holder's old text, but are still
        // clickable.
        if (item instanceof NoticeRowItem) {
            NoticeRowItem row = (NoticeRowItem) item;
            // Any value other than 1, for example 0, shows the unread label.
            boolean read = row.rowRead == 1;
            holder.titleView.setText(row.rowTitle);
            holder.typeView.setText(row.rowType);
            holder.dateView.setText(row.rowDate);
            // The comparison ignores case, so "y" also shows the marker. Null or any other value
            // uses GONE, so the marker takes no space.
            holder.fileView.setVisibility("Y".equalsIgnoreCase(row.rowFileYn) ? View.VISIBLE : View.GONE);
            holder.readView.setText(read ? R.string.notice_read : R.string.notice_unread);
        }
        // A new handler on each bind replaces the one left from the holder's previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when tapped, so it follows rows that moved after
                // binding.
                listener.onItemClick(holder.getAdapterPosition(), item.viewType, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView typeView;
        public TextView dateView;
        public TextView fileView;
        public TextView readView;

        /**
         * Views are looked up once per inflated row, not on every bind.
         */
        public NoticeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.notice_row_title_tv);
            typeView = view.findViewById(R.id.notice_row_type_tv);
            dateView = view.findViewById(R.id.notice_row_date_tv);
            fileView = view.findViewById(R.id.notice_row_file_tv);
            readView = view.findViewById(R.id.notice_row_read_tv);
        }
    }
}
