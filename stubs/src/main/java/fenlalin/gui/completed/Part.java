// Stand-in for the framework class of the same name: an image part of a colour set.
package fenlalin.gui.completed;

import javax.swing.ImageIcon;

public class Part {
	private final ImageIcon image;

	public Part(ImageIcon image) {
		this.image = image;
	}

	public ImageIcon getImage() {
		return image;
	}
}
