// Stand-in for the framework class of the same name: logs to standard error.
package hgb.lib;

public class HGBaseLog {
	private HGBaseLog() {}

	public static void logError(String message) {
		System.err.println("ERROR: " + message);
	}

	public static void log(String message) {
		System.err.println(message);
	}
}
