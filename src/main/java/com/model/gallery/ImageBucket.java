package com.model.gallery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The images of one folder: their media ids and, at the same index, their paths.
 */
public class ImageBucket implements Serializable {
	public ArrayList<Integer> images = new ArrayList<>();
	public ArrayList<String> imagePaths = new ArrayList<>();
}
