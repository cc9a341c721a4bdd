package com.ti.et.navnetcommproxy;

import com.ti.et.education.commproxy.ICommproxyNodeScreen;

import java.awt.image.BufferedImage;

/**
 * Implements the captured screen of a NavNet node.
 * 
 */

public class NavNetNodeScreen implements ICommproxyNodeScreen {

	/** Image of the screen */
	private BufferedImage image;

	/**
	 * Create a screen from its image.
	 * 
	 * @param image
	 *            Image of the screen
	 */
	public NavNetNodeScreen(BufferedImage image) {
		super();
		this.image = image;
	}

	/**
	 * Get the image of the screen.
	 * 
	 * @return Return the image
	 */
	public BufferedImage getImage() {
		return image;
	}
}
