package com.jalnevex.handler;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnevex.RateListener;
import com.jalnevex.action.RateAction;

/**
 * Runs the action when the positive option is selected, reports a "never" click for the negative
 * option and a "later" click for the neutral option.
 */
public final class ThreeWayClickHandler implements ClickHandler {
    private final RateListener callback;
    private final RateAction action;

    public ThreeWayClickHandler(
            RateListener callback,
            RateAction action) {
        // Neither argument is checked; a null one throws only when its button is clicked.
        this.callback = callback;
        this.action = action;
    }

    @Override
    public final void handleClick(DialogInterface dialogInterface,
                                  int clickType,
                                  Context context,
                                  FragmentManager manager) {
        switch (clickType) {
            case DialogInterface.BUTTON_POSITIVE:
                // Shows on the context and manager supplied by the dialog; the dialog is then
                // dismissed below.
                action.show(context, manager);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                callback.onNeverClicked();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                callback.onLaterClicked();
                break;
        }
        // Dismisses for every click type, including ones outside the three cases.
        dialogInterface.dismiss();
    }
}
