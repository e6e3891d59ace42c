package com.model.folder;

import java.io.Serializable;

/**
 * A folder of the device's photos: its name, how many images it holds and the media id of its
 * cover image.
 */
public class FolderItem implements Serializable {
	public String name;
	public int imageCount;
	public int coverId;
}
