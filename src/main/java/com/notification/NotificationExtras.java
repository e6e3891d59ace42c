package com.notification;

import java.util.HashMap;

/**
 * The free-form "extras" of a push message, parsed from its JSON object by key.
 */
public class NotificationExtras extends HashMap<String, Object> {
}
