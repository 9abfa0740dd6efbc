// Stand-in for the framework class of the same name: a field background, an image or a colour.
package fenlalin.gui.completed;

import java.awt.Color;

import javax.swing.ImageIcon;

public class Background {
	private final String name;
	private final ImageIcon image;
	private final Color color;

	public Background(String name, ImageIcon image, boolean stretch, boolean tile, boolean topLeft, int alphaPercent) {
		this.name = name;
		this.image = image;
		this.color = null;
	}

	public Background(String name, Color color, boolean fill, boolean opaque) {
		this.name = name;
		this.image = null;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public ImageIcon getImage() {
		return image;
	}

	public Color getColor() {
		return color;
	}
}
