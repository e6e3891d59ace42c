/*
 * A step run after a rating click, given a context and a fragment manager.
 */
package com.jalnevex.action;

import android.app.FragmentManager;
import android.content.Context;

public interface RateAction {
    /**
     * Performs the action.
     */
    void show(Context context, FragmentManager fragmentManager);
}
