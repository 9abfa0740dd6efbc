// Stand-in for the framework class of the same name: holds the frame, state, rules, configuration
// and dialogs of the running program, and the new-game information chosen for the game.
package fenlalin.game.completed;

import java.util.LinkedHashMap;
import java.util.Map;

import fenlalin.MainFrame;
import fenlalin.game.GameState;
import fenlalin.game.SimpleGameRules;
import fenlalin.gui.GameDialogs;

public class GameManager {
	private static GameManager instance;

	private final MainFrame mainFrame;
	private final GameState gameState;
	private final SimpleGameRules gameRules;
	private final GameDialogs gameDialogs;
	private final GameConfig gameConfig = new GameConfig();
	private final Map<String, String> newGameInformation = new LinkedHashMap<>();

	public GameManager(MainFrame mainFrame, GameState gameState, SimpleGameRules gameRules, GameDialogs gameDialogs) {
		instance = this;
		this.mainFrame = mainFrame;
		this.gameState = gameState;
		this.gameRules = gameRules;
		this.gameDialogs = gameDialogs;
		new GameEngine(this);
	}

	public static GameManager getInstance() {
		return instance;
	}

	public GameState getGameState() {
		return gameState;
	}

	public SimpleGameRules getGameRules() {
		return gameRules;
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	public GameConfig getGameConfig() {
		return gameConfig;
	}

	public GameDialogs getGameDialogs() {
		return gameDialogs;
	}

	public Map<String, String> getNewGameInformation() {
		return newGameInformation;
	}

	public int getNewGameInformationInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(newGameInformation.get(key));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public boolean getNewGameInformationBoolean(String key, boolean defaultValue) {
		String value = newGameInformation.get(key);
		return value == null ? defaultValue : "1".equals(value) || "true".equals(value);
	}

	public void setNewGameInformation(String key, Object value) {
		newGameInformation.put(key, String.valueOf(value));
	}
}
