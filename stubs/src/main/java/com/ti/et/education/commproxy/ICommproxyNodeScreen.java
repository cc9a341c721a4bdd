/* Stand-in for TI's commproxy library, which the classroom application supplies to this back end. */
package com.ti.et.education.commproxy;

import java.awt.image.BufferedImage;

/**
 * The captured screen of a node.
 */
public interface ICommproxyNodeScreen {
	BufferedImage getImage();
}
