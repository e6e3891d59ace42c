package com.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the app's small dialogs: a dialog fragment without a title bar, whose content comes from
 * the subclass's onCreateView.
 */
public abstract class ProgressDialogBase extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}
}
