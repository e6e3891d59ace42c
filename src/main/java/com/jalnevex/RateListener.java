package com.jalnevex;

/**
 * Callbacks for the rating prompts.
 */
public interface RateListener {
    /**
     * A callback issued when a user presses the "never rate" option.
     */
    void onNeverClicked();

    /**
     * A callback issued when a user presses the "later" option.
     */
    void onLaterClicked();

    /**
     * Gets the current launch count.
     *
     * @return the current launch count.
     */
    int getLaunchCount();

    /**
     * Gets whether or not the dialog is still enabled.
     *
     * @return true if the dialog is enabled; false otherwise.
     */
    boolean isEnabled();

    /**
     * Gets the minimum number of launches.
     */
    int getMinLaunches();

    /**
     * Reset the rate counter.
     */
    void reset();
}
