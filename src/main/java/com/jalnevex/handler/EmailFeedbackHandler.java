/*
 * Handles clicks on the feedback dialog: positive builds a mailto intent with the fixed subject
 * string and the stored body and starts it through a chooser, negative tells the listener "later",
 * and every click then dismisses the dialog.
 */
package com.jalnevex.handler;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jalnevex.RateListener;
import com.jalnevex.RateResourceIds;

/**
 * When the positive option is selected, opens an email intent chooser; when the negative option
 * is selected, reports a "later" click.
 */
public final class EmailFeedbackHandler implements ClickHandler {
    private final String feedbackBody;
    private final RateListener callback;
    private final String emailAddress;

    public EmailFeedbackHandler(
            RateListener callback,
            String emailAddress,
            String feedbackBody) {
        this.callback = callback;
        // The address is required; callback is not checked, so a null one fails only on a negative
        // click.
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress should not be null");
        }
        this.emailAddress = emailAddress;
        // A null body becomes an empty string, so EXTRA_TEXT always gets a non-null value.
        this.feedbackBody = feedbackBody == null ? "" : feedbackBody;
    }

    @Override
    public final void handleClick(DialogInterface dialogInterface,
                                  int clickType,
                                  Context context,
                                  FragmentManager manager) {
        switch (clickType) {
            case DialogInterface.BUTTON_POSITIVE:
                // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mailto.
                Intent emailIntent = new Intent(
                        Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        context.getString(RateResourceIds.StringIds.email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackBody);
                // The chooser lists the matching apps under the send_email title.
                context.startActivity(
                        Intent.createChooser(
                                emailIntent,
                                context.getString(RateResourceIds.StringIds.send_email)));
                break;
            // BUTTON_NEUTRAL has no case and only dismisses.
            case DialogInterface.BUTTON_NEGATIVE:
                callback.onLaterClicked();
                break;
        }
        dialogInterface.dismiss();
    }
}
