// Stand-in for the framework class of the same name.
package hgb.gui;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class HGBaseGuiTools {
	private HGBaseGuiTools() {}

	/** Loads an image from the classpath; null when there is none. */
	public static ImageIcon loadImage(String resourcePath) {
		URL url = HGBaseGuiTools.class.getResource(resourcePath);
		return url == null ? null : new ImageIcon(url);
	}

	public static JFileChooser createFolderChooser(String startFolder) {
		JFileChooser chooser = new JFileChooser(startFolder);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return chooser;
	}

	/** A file chooser for the ';'-separated extensions. */
	public static JFileChooser createFileChooser(String description, String extensions, String startFolder) {
		JFileChooser chooser = new JFileChooser(startFolder);
		chooser.setFileFilter(new FileNameExtensionFilter(description, extensions.split(";")));
		return chooser;
	}
}
