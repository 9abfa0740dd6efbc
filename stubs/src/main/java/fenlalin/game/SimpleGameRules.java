// Stand-in for the framework class of the same name: turn order and the default rules.
package fenlalin.game;

import fenlalin.game.completed.GameEngine;
import fenlalin.game.completed.GameManager;

public class SimpleGameRules {

	/** The next player after the current one, in index order and wrapping, who has not dropped out. */
	public GamePlayer getNextPlayer(GamePlayer current, GameState state) {
		GamePlayer[] players = getGameEngine().getActivePlayers();
		int index = getGameEngine().getIndexOfPlayer(current);
		for (int i = 1; i <= players.length; i++) {
			GamePlayer next = players[(index + i) % players.length];
			if (!next.isDropOut()) return next;
		}
		return null;
	}

	public boolean isRoundFinished(GameState state) {
		return false;
	}

	public boolean isGameFinished(GameState state) {
		return false;
	}

	public void doScoring(GamePlayer[] playerToScore, GameState state) {
	}

	public boolean isValidMove(MoveInformation move, GameState state) {
		return true;
	}

	public GameEngine getGameEngine() {
		return GameEngine.getInstance();
	}

	public GameManager getGameManager() {
		return GameManager.getInstance();
	}
}
