package com.crashlytics.android.answers;

/**
 * Stand-in for Fabric Answers' content-view event: holds the name it is given.
 */
public final class ContentViewEvent {
    String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }
}
