/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.media;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Image helpers.
 */
public final class ImageTools {

	private ImageTools() {
	}

	/**
	 * Returns a gray copy of an image; transparency is kept.
	 *
	 * @param image the image
	 * @return the gray copy
	 */
	public static BufferedImage convertToGray(Image image) {
		// ImageIcon waits until an image that is not in memory yet is loaded.
		Image loaded = image instanceof BufferedImage ? image : new ImageIcon(image).getImage();
		int width = loaded.getWidth(null);
		int height = loaded.getHeight(null);
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = result.getRGB(x, y);
				int r = (argb >> 16) & 0xff;
				int gr = (argb >> 8) & 0xff;
				int b = argb & 0xff;
				int gray = (int) Math.round(0.299 * r + 0.587 * gr + 0.114 * b);
				result.setRGB(x, y, (argb & 0xff000000) | (gray << 16) | (gray << 8) | gray);
			}
		}
		return result;
	}
}
