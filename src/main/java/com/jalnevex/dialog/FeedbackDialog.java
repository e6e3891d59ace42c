/*
 * Builds the feedback dialog with a title made of the rate string, a space and the app label, plus
 * the feedback message and send and not-now buttons; their clicks go to the inherited onClick and
 * on to its handler.
 */
package com.jalnevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jalnevex.AppLabels;
import com.jalnevex.RateResourceIds;

public class FeedbackDialog extends RateDialogFragment {
    public FeedbackDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String label = AppLabels.getAppLabel(context);
        // For a rate string "Rate" and a label "Notes", the title is "Rate Notes".
        String message = context.getString(RateResourceIds.StringIds.rate) + " " + label;
        builder.setTitle(message);
        message = context.getString(RateResourceIds.StringIds.email_feedback);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(RateResourceIds.StringIds.send_email), this);
        builder.setNegativeButton(context.getString(RateResourceIds.StringIds.not_now), this);
        return builder.create();
    }
}
