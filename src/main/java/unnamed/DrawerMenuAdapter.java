/*
 * Lists the drawer's menu entries, one titled row per DrawerMenuItem, and passes taps to a
 * listener. onBindViewHolder sets the title and a click handler. At tap time the handler reads the
 * holder's current adapter position and takes the item at that index from the list again. The list
 * is held by reference, so the owner changes it and notifies the adapter. The listener must be set
 * before a row is tapped.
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
 * The drawer's menu list: one row per DrawerMenuItem, a tap reports the row's position, type and item.
 */
public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.ViewHolder> {
    public ArrayList<DrawerMenuItem> items;
    public Context context;
    public OnItemClickListener listener;

    public DrawerMenuAdapter(ArrayList<DrawerMenuItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params, with attachToRoot false because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.drawer_menu_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DrawerMenuItem item = this.items.get(position);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is read when tapped, not at bind, so the lookup follows rows that
                // moved since binding.
                int adapterPosition = holder.getAdapterPosition();
                // The item is fetched from the list again instead of being captured at bind, so a
                // replaced entry at that index is the one reported.
                DrawerMenuItem clicked = DrawerMenuAdapter.this.items.get(adapterPosition);
                DrawerMenuAdapter.this.listener.onItemClick(adapterPosition, clicked.type, clicked);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.drawer_menu_title_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int itemType, DrawerMenuItem item);
    }
}
