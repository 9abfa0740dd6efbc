// Stand-in for the framework class of the same name.
package hgb.lib;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

public class HGBaseFileTools {
	private HGBaseFileTools() {}

	public static boolean isFolder(Path path) {
		return path != null && Files.isDirectory(path);
	}

	public static String getCurrentDir() {
		return System.getProperty("user.dir");
	}

	/** The folder that holds the classes or the jar the given object was loaded from. */
	public static String getExecutionDir(Object obj) {
		try {
			File location = new File(obj.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			return (location.isFile() ? location.getParentFile() : location).getPath();
		} catch (Exception ex) {
			return getCurrentDir();
		}
	}

	/** The folder's files accepted by the filter, sorted by name; null when the folder is null or unreadable. */
	public static Vector<Path> getFolderEntries(Path folder, FileFilter filter, boolean sorted) {
		if (folder == null) return null;
		File[] files = folder.toFile().listFiles(filter);
		if (files == null) return null;
		if (sorted) Arrays.sort(files);
		Vector<Path> entries = new Vector<>();
		for (File file : files) entries.add(file.toPath());
		return entries;
	}
}
