/*
 * Shows a non-cancelable progress dialog with a rotating icon and the creating message, built on
 * ProgressDialogBase.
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

public final class CreatingDialog extends ProgressDialogBase {

	public CreatingDialog() {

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
		// Back presses and outside touches cannot dismiss it, so it stays until code dismisses it.
		setCancelable(false);
		progressTView.setText(getString(R.string.CREATING));
		return vw;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retaining the instance keeps this fragment across configuration changes such as rotation
		// instead of recreating it.
		setRetainInstance(true);
		return super.onCreateDialog(savedInstanceState);
	}
}
