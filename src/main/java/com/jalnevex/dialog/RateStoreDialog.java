/*
 * Builds the two-option rating dialog, titled with the rate string and the app label, with a store
 * button as positive and an email button as negative.
 */
package com.jalnevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jalnevex.AppLabels;
import com.jalnevex.RateResourceIds;

/**
 * A dialog with two options: a store option (positive) and an email option (negative).
 */
public class RateStoreDialog extends RateDialogFragment {

    public RateStoreDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String label = AppLabels.getAppLabel(context);
        String message = context.getString(RateResourceIds.StringIds.rate)
                + " " + label;
        builder.setTitle(message);
        // Positive and negative are the only buttons, so ActionPairHandler's two actions cover
        // every button press.
        builder.setPositiveButton(RateResourceIds.StringIds.value_store, this);
        builder.setNegativeButton(RateResourceIds.StringIds.value_email, this);
        builder.setMessage(RateResourceIds.StringIds.rate_score);
        return builder.create();
    }
}
