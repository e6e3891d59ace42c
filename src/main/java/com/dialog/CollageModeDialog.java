/*
 * Lets the user view, change or clear the stored collage mode in a single-choice list, saving the
 * selection through ModePrefs only when OK is pressed; Cancel dismisses without writing anything.
 */
package com.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.apptech.labs.picmixfree.R;
import com.utility.ModePrefs;

public final class CollageModeDialog extends DialogFragment {

	private String[] singleItems = { "Portrait", "Landscape" };
	private String[] singleItemsWithClear = { "Portrait", "Landscape",
			"Clear choice" };

	public CollageModeDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int mode = ModePrefs.getMode(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.COLLAGE_CREATION_MODE));
		// Without a stored mode (-1) there is nothing to clear
		if (mode == -1) {
			// The stored mode doubles as the checked index, so -1 starts with no item checked
			// while 0 or 1 preselects Portrait or Landscape.
			builder.setSingleChoiceItems(singleItems, mode, null);
		} else {
			builder.setSingleChoiceItems(singleItemsWithClear, mode,
					null);
		}
		builder.setPositiveButton("OK", positiveListener);
		builder.setNegativeButton("Cancel", null);

		return builder.create();
	}

	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ListView lv = ((AlertDialog) dialog).getListView();
			int checkedItem = lv.getCheckedItemPosition();

			// List positions map to stored modes, and position 2 (Clear choice) writes -1; if
			// nothing is checked, the position matches no branch and the stored mode stays as it
			// was.
			if (checkedItem == 0) {
				ModePrefs.setMode(getActivity(), 0);
			} else if (checkedItem == 1) {
				ModePrefs.setMode(getActivity(), 1);
			} else if (checkedItem == 2) {
				ModePrefs.setMode(getActivity(), -1);
			}
		}
	};
}
