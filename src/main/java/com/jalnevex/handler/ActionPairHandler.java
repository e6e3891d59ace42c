/*
 * Click handler that pairs two actions with the positive and negative buttons, runs the one
 * matching the click, then dismisses the dialog.
 */
package com.jalnevex.handler;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnevex.action.RateAction;

/**
 * Runs the positive {@link RateAction} if {@link DialogInterface#BUTTON_POSITIVE} was clicked or
 * the negative action if {@link DialogInterface#BUTTON_NEGATIVE} was clicked, then dismisses the
 * dialog.
 */
public final class ActionPairHandler implements ClickHandler {
    private final RateAction positiveAction;
    private final RateAction negativeAction;

    /**
     * Neither action is checked; a null one throws NullPointerException only when its button is
     * clicked.
     */
    public ActionPairHandler(RateAction positiveAction, RateAction negativeAction) {
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    @Override
    public final void handleClick(DialogInterface dialogInterface,
                                  int clickType,
                                  Context context,
                                  FragmentManager manager) {
        // Any other click type, such as BUTTON_NEUTRAL, runs no action but still reaches the
        // dismiss.
        switch (clickType) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveAction.show(context, manager);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeAction.show(context, manager);
                break;
        }
        // Runs for every click type, after any action.
        dialogInterface.dismiss();
    }
}
