/*
 * Mutable dialog settings; ids start at -1 and the other fields at null until set.
 */
package com.jalnevex;

import com.jalnevex.action.RateAction;

public final class RateOptions {

    public int titleRes = -1;

    public int iconRes = -1;

    public RateAction action = null;

    public String feedbackEmail = null;

    public String feedbackSubject = null;
}
