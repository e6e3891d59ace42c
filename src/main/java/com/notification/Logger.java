package com.notification;

import android.util.Log;

/**
 * Class Name: Logger
 * Description:Whenever the need of logging arises use this class.
 */

public final class Logger {
    private static final int LOG_LEVEL = LogLevel.DEBUG;
    private static final String PREFIX = " <<<<<<<<";
    private static final String SUFFIX = " >>>>>>>>";

    /**
     * Method to log required tag and required message.
     *
     * @param TAG     the log tag
     * @param message the message to log
     * @param t       the throwable whose stack trace is printed
     */
    public static final void log(String TAG, String message, Throwable t) {
        try {
            // The level is fixed at ERROR, so every call logs with Log.e and the other branches
            // are not reached.
            int level = LogLevel.ERROR;
            switch (level) {
                case LogLevel.ERROR:
                    Log.e(TAG, message);
                    break;
                case LogLevel.WARN:
                    Log.w(TAG, message);
                    break;
                case LogLevel.INFO:
                    Log.i(TAG, message);
                    break;
                case LogLevel.DEBUG:
                    Log.d(TAG, message);
                    break;
                case LogLevel.VERBOSE:
                    Log.v(TAG, message);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Do nothing
        }

        // Printed apart from logging so a logging failure cannot skip it; a null throwable throws
        // here and is caught, so null is accepted.
        try {
            t.printStackTrace();
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Constants for all logging levels
     */
    static final class LogLevel {

        /**
         * Constant suggesting a message at ERROR level.
         */
        public static final int ERROR = 1;

        /**
         * Constant suggesting a message at WARN level.
         */
        public static final int WARN = 2;

        /**
         * Constant suggesting a message at INFO level.
         */
        public static final int INFO = 3;

        /**
         * Constant suggesting a message at DEBUG level.
         */
        public static final int DEBUG = 4;

        /**
         * Constant suggesting a message at VERBOSE level.
         */
        public static final int VERBOSE = 5;

        /**
         * All levels, in order.
         */
        private static final int[] LEVELS = {ERROR, WARN, INFO, DEBUG, VERBOSE};

        /**
         * Returns the clone of the levels
         *
         * @return int[] of levels
         */
        public static int[] values() {
            // Levels run from ERROR (1) to VERBOSE (5); a copy is returned so callers cannot alter
            // the shared array.
            return LEVELS.clone();
        }

        /**
         * Only the static constants are used; no instances are needed.
         */
        protected LogLevel() {
        }

    }
}
