/*
 * Builds the three-button rate dialog with later as neutral, rate as positive and never as
 * negative, the mapping ThreeWayClickHandler uses when it runs the action, onNeverClicked or
 * onLaterClicked.
 */
package com.jalnevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jalnevex.AppLabels;
import com.jalnevex.RateResourceIds;

public class RateLaterDialog extends RateDialogFragment {
    public RateLaterDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String label = AppLabels.getAppLabel(context);
        String message = context.getString(RateResourceIds.StringIds.rate) + " " + label;
        builder.setTitle(message);
        // These builder overloads take the resource id itself and resolve the text, so no
        // getString call is needed here, unlike for the title.
        builder.setNeutralButton(RateResourceIds.StringIds.later_button, this);
        builder.setPositiveButton(RateResourceIds.StringIds.rate_button, this);
        builder.setNegativeButton(RateResourceIds.StringIds.never_button, this);
        builder.setMessage(RateResourceIds.StringIds.rate_message);
        return builder.create();
    }
}
