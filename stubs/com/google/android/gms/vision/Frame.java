package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * Stand-in for Play services Vision's frame: the picture a detector looks at.
 */
public final class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static final class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
