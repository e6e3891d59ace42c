/*
 * Shows a rating dialog: each show call makes a fresh fragment of the configured class, gives it
 * the click handler and adds it to the fragment manager under the tag.
 */
package com.jalnevex.action;

import android.app.FragmentManager;
import android.content.Context;

import com.jalnevex.dialog.RateDialogFragment;
import com.jalnevex.handler.ClickHandler;

/**
 * Creates a dialog fragment of the given class, attaches the handler and shows it.
 */
public final class DialogAction implements RateAction {
    private final ClickHandler listener;
    private final String tag;
    private final Class<? extends RateDialogFragment> dialogClass;

    public DialogAction(ClickHandler listener,
                        Class<? extends RateDialogFragment> dialogClass,
                        String tag) {
        this.listener = listener;
        this.dialogClass = dialogClass;
        if (tag == null) {
            throw new IllegalArgumentException("fragment tag cannot be null.");
        }
        this.tag = tag;
    }

    @Override
    public final void show(Context context, FragmentManager fragmentManager) {
        try {
            // newInstance needs a public no-argument constructor, which the dialog subclasses
            // declare.
            RateDialogFragment fragment = dialogClass.newInstance();
            // The handler must be set before show, since the fragment forwards its clicks to it.
            fragment.listener = listener;
            fragment.show(fragmentManager, tag);
        } catch (Exception ex) {
        }
    }
}
