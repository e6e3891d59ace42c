package com.jalnevex.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.jalnevex.handler.ClickHandler;

/**
 * A retained, cancelable dialog fragment that forwards button clicks to a {@link ClickHandler}.
 * The dismiss message is cleared when the view is destroyed so the retained dialog is not
 * dismissed along with it.
 */
public abstract class RateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Kept in a plain field, not in arguments, so it survives configuration changes only because
     * the instance is retained.
     */
    public ClickHandler listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int clickType) {
        // All three must be present; a detached fragment only logs, and no handler runs.
        if (listener != null && getActivity() != null && getFragmentManager() != null) {
            listener.handleClick(dialogInterface, clickType, getActivity(), getFragmentManager());
        } else {
            Log.e("RateMyApp", "No actual listener registered for " + dialogInterface);
        }
    }
}
