package app.graphics;

import javax.microedition.lcdui.Image;

/**
 * Supplies the images of an animation file, one slot at a time.
 */
public interface ImageProvider {
	/**
	 * imageIndex is an image index, or a module id when the file is split.
	 */
	Image[] loadImages(String name, int imageIndex);
}
