/*
 * Shows the settings layout and wires two entries so that each starts an activity through
 * openScreen: one for push settings, one for the Q&A board. Both launches use CLEAR_TOP with
 * SINGLE_TOP, so an existing instance of the target activity already on the stack is brought
 * forward instead of a new copy being stacked.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PushSettingActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.QnaBoardActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

/**
 * The settings screen: entries that open the push settings and the Q&A board.
 */
public class SettingFragment extends BaseFragment {

	public SettingFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment, null);

		view.findViewById(R.id.setting_push_entry_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openScreen(PushSettingActivity.class);
			}
		});
		view.findViewById(R.id.setting_qna_entry_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openScreen(QnaBoardActivity.class);
			}
		});

		return view;
	}

	private void openScreen(Class<?> activityClass) {
		Intent intent = new Intent(getContext(), activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getActivity().startActivity(intent);
	}

	/**
	 * True only while the fragment is attached to an activity.
	 */
	public boolean canToggleVoice() {
		return isAdded();
	}
}
