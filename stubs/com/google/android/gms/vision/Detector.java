package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Play services Vision's detector type.
 */
public abstract class Detector<T> {

    public abstract SparseArray<T> detect(Frame frame);

    public abstract boolean isOperational();

    public void release() {
    }
}
