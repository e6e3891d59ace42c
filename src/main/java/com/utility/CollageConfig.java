package com.utility;

/**
 * Screen size and the collage size worked out for the chosen orientation, in pixels.
 */
public final class CollageConfig {
	public static int screenWidth;
	public static int screenHeight;
	public static int width;
	public static int height;

	private CollageConfig() {
	}
}
