/*
 * Lets a FaceDetector be used wherever a Detector<Face> subclass is wanted: detect, isOperational
 * and release each pass straight to the detector given to the constructor, so faces, readiness and
 * the freeing of resources all come from that one object.
 */
package com.utility;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

/**
 * A face detector that hands every call on to the FaceDetector it wraps.
 */
public final class FaceDetectorWrapper extends Detector<Face> {
	private final FaceDetector detector;

	public FaceDetectorWrapper(FaceDetector detector) {
		this.detector = detector;
	}

	@Override
	public SparseArray<Face> detect(Frame frame) {
		return detector.detect(frame);
	}

	@Override
	public boolean isOperational() {
		return detector.isOperational();
	}

	@Override
	public void release() {
		detector.release();
	}
}
