/*
 * Shows a non-cancelable progress dialog with a rotating icon and the initializing message, built
 * on ProgressDialogBase.
 */
package com.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptech.labs.picmixfree.R;

public final class InitializingDialog extends ProgressDialogBase {

	public InitializingDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vw = inflater.inflate(R.layout.dialogview, container, false);
		TextView progressTView = (TextView) vw.findViewById(R.id.DiaTxt);
		ImageView progressIcon = (ImageView) vw.findViewById(R.id.spin);
		Animation rotation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_indefinitely);
		progressIcon.startAnimation(rotation);
		// The user cannot cancel this dialog, so it remains until code dismisses it.
		setCancelable(false);
		progressTView.setText(getString(R.string.INITIALIZING));
		return vw;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With the instance retained, the fragment is kept rather than rebuilt when the activity
		// is recreated, for example on rotation.
		setRetainInstance(true);
		return super.onCreateDialog(savedInstanceState);
	}
}
