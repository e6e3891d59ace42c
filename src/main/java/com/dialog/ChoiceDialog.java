/*
 * Shows a dialog with portrait and landscape options plus a remember checkbox, and reports the
 * tapped option to the host activity through ChoiceListener. onAttach must bind the listener
 * before any click arrives. Each click first stores the mode in ModePrefs, then notifies the
 * listener, then clears the stored mode unless the checkbox is ticked, and finally dismisses.
 */
package com.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.apptech.labs.picmixfree.R;
import com.utility.ModePrefs;

public final class ChoiceDialog extends ProgressDialogBase implements View.OnClickListener {

	public ChoiceDialog() {

	}

	private ChoiceListener listener;
	private CheckBox rememberChoice;

	public interface ChoiceListener {

		public void onChoiceMade(int option);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vw = inflater.inflate(R.layout.choicedialog, container, false);
		View portrait = vw.findViewById(R.id.Portrait);
		portrait.setOnClickListener(this);
		View landscape = vw.findViewById(R.id.Landscape);
		landscape.setOnClickListener(this);
		rememberChoice = (CheckBox) vw.findViewById(R.id.checkBox);
		setCancelable(true);
		return vw;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ChoiceListener; otherwise the cast fails and is
			// rethrown with the activity named in the message.
			listener = (ChoiceListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onChoiceFragmentInteraction");
		}
	}

	// Mode values: 0 = portrait, 1 = landscape, -1 = no stored choice
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Portrait:
			ModePrefs.setMode(getActivity(), 0);
			listener.onChoiceMade(0);
			// The stored mode survives only when the checkbox is ticked, for example tapping
			// Landscape with it unticked writes 1 and then leaves -1 stored.
			if (!rememberChoice.isChecked()) {
				ModePrefs.setMode(getActivity(), -1);
			}
			this.dismiss();
			break;

		case R.id.Landscape:
			ModePrefs.setMode(getActivity(), 1);
			listener.onChoiceMade(1);
			if (!rememberChoice.isChecked()) {
				ModePrefs.setMode(getActivity(), -1);
			}
			this.dismiss();
			break;

		default:
			break;
		}

	}

}
