package siso.AutoCollage;

/**
 * A rectangle: its top-left corner and size in pixels.
 */
class rectpos {
	int x;
	int y;
	int w;
	int h;
}
