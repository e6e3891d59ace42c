/*
 * Holds a rating prompt's listener, optional minimum day and launch counts and the action to run,
 * all checked once in the constructor.
 */
package com.jalnevex;

import com.jalnevex.action.RateAction;

public final class RateConfig {
    public final RateListener callback;
    public final Optional<Integer> minDays;
    public final Optional<Integer> minLaunches;
    public final RateAction action;

    public RateConfig(RateListener callback,
                      Optional<Integer> minDays,
                      Optional<Integer> minLaunches,
                      RateAction action) {
        // minDays and minLaunches must themselves be non-null Optionals; an empty one skips its
        // check, and zero passes.
        if ((minDays.isPresent() && minDays.value < 0)
                || (minLaunches.isPresent() && minLaunches.value < 0)) {
            throw new IllegalArgumentException("Expected non-negative values");
        }
        this.minDays = minDays;
        this.minLaunches = minLaunches;
        this.callback = callback;

        // callback gets no check and may be null.
        if (action == null) {
            throw new IllegalArgumentException("action should not be null");
        }
        this.action = action;
    }
}
