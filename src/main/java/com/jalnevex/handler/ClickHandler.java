package com.jalnevex.handler;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A handler for a click executed from a dialog or other such setting.
 */
public interface ClickHandler {
    /**
     * Handles a click.
     *
     * @param dialogInterface An instance of (an interface to) the dialog clicked on.
     * @param clickType       The type of click that was made (i.e. DialogInterface.BUTTON_POSITIVE,
     *                        or DialogInterface.BUTTON_NEGATIVE or BUTTON_NEUTRAL.)
     * @param context         The current context running this dialog.
     * @param manager         A fragment manager, for executing soon-to-be-shown dialogs.
     */
    void handleClick(DialogInterface dialogInterface,
                     int clickType,
                     Context context,
                     FragmentManager manager);
}
