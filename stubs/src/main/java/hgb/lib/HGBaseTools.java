// Stand-in for the framework class of the same name (the framework is not to be had).
package hgb.lib;

import java.util.List;

public class HGBaseTools {
	private HGBaseTools() {}

	public static boolean hasContent(String text) {
		return text != null && !text.isBlank();
	}

	/** Pads the list with nulls up to the given size. */
	public static void ensureSize(List<?> list, int size) {
		while (list.size() < size) list.add(null);
	}
}
