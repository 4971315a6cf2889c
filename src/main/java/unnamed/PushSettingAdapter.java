/*
 * Binds each row's title, description and switch from a PushSettingSwitchItem. It keeps the
 * caller's list and a single change listener given through setOnSwitchChangeListener. A toggle
 * reaches that listener with the same item object, already updated, so the owner can save it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_PushSetting.PushSettingItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_PushSetting.PushSettingSwitchItem;

import java.util.ArrayList;

/**
 * One row per push switch. A toggle writes "Y"/"N" into the row's item before the listener hears
 * of it, so what the listener reads and what is saved is the new value.
 */
public class PushSettingAdapter extends RecyclerView.Adapter<PushSettingAdapter.SwitchViewHolder> {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(PushSettingSwitchItem item);
    }

    /**
     * Declared as PushSettingItem, but every element is cast to PushSettingSwitchItem on bind, so
     * any other kind throws ClassCastException.
     */
    private final ArrayList<PushSettingItem> items;
    private final Context context;
    private OnSwitchChangeListener onSwitchChangeListener;

    public PushSettingAdapter(ArrayList<PushSettingItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.onSwitchChangeListener = listener;
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.push_setting_row_cell, parent, false);
        return new SwitchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        final PushSettingSwitchItem item = (PushSettingSwitchItem) items.get(position);
        holder.titleText.setText(item.title);
        holder.descriptionText.setText(item.description);
        // The old listener is removed before setChecked. Otherwise a recycled holder would fire
        // the previous row's listener and overwrite that item's value while the switch is being
        // set for this row.
        holder.valueSwitch.setOnCheckedChangeListener(null);
        // "Y" in any case turns the switch on. Any other value, including null, turns it off,
        // since equalsIgnoreCase on the literal returns false for a null argument. For example,
        // "y" shows on and "N" shows off.
        holder.valueSwitch.setChecked("Y".equalsIgnoreCase(item.value));
        holder.valueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.value = isChecked ? "Y" : "N";
                onSwitchChangeListener.onSwitchChanged(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up its three views once per inflated row, so binding does no view lookups.
     */
    static class SwitchViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView descriptionText;
        final Switch valueSwitch;

        SwitchViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.push_setting_title_tv);
            descriptionText = view.findViewById(R.id.push_setting_description_tv);
            valueSwitch = view.findViewById(R.id.push_setting_switch);
        }
    }
}
