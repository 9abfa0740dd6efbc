// Stand-in for the framework class of the same name: the user configuration, kept in memory for the run.
package hgb.lib;

import java.util.HashMap;
import java.util.Map;

public class HGBaseConfig {
	private static final Map<String, String> VALUES = new HashMap<>();

	private HGBaseConfig() {}

	public static String get(String key) {
		return VALUES.get(key);
	}

	public static void set(String key, String value) {
		VALUES.put(key, value);
	}
}
