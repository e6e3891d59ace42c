/*
 * Declares a single no-argument callback signalling that some work has finished.
 */
package com.melsatia;

public interface Callback {

	void onDone();
}
