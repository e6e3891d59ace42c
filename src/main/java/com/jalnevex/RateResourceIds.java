/*
 * String resource ids used by the rate and feedback dialogs and the email handler, held as static
 * final ints set in a static initializer.
 */
package com.jalnevex;

public final class RateResourceIds {

    /**
     * String resource ids.
     */
    public static final class StringIds {
        public static final int email_feedback;
        public static final int email_subject;
        public static final int later_button;
        public static final int never_button;
        public static final int not_now;
        public static final int rate;
        public static final int rate_button;
        public static final int rate_message;
        public static final int rate_score;
        public static final int send_email;
        public static final int value_email;
        public static final int value_store;

        static {
            // Each id is passed straight to getString or to AlertDialog.Builder methods that take
            // an id, so it must name an existing string resource or the lookup throws
            // Resources.NotFoundException.
            email_feedback = 2131624047;
            email_subject = 2131624048;
            later_button = 2131624058;
            never_button = 2131624060;
            not_now = 2131624061;
            rate = 2131624069;
            rate_button = 2131624070;
            rate_message = 2131624071;
            rate_score = 2131624072;
            send_email = 2131624082;
            value_email = 2131624085;
            value_store = 2131624086;
        }
    }
}
