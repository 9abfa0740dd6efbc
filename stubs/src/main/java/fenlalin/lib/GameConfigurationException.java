// Stand-in for the framework class of the same name: the settings or a class they name can't be used.
package fenlalin.lib;

public class GameConfigurationException extends Exception {
	public GameConfigurationException(String message) {
		super(message);
	}
}
