// Stand-in for the framework class of the same name: accepts "*.xml" files.
package hgb.lib;

import java.io.File;
import java.io.FileFilter;

public class XmlFilesFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".xml");
	}
}
