// Stand-in for the framework interface of the same name: told of the engine's events.
package fenlalin.game;

import fenlalin.game.completed.GameEngine;

public interface GameStateListener {
	void newGameStarted(GameState state, GameEngine engine);
	void newRoundStarted(GameState state, GameEngine engine);
	void newTurnStarted(GameState state, GameEngine engine);
	void gameFinished(boolean normal);
	void gameStateBeforeMove(GameState state, GameEngine engine);
	void gameStateAfterMove(GameState state, GameEngine engine);
}
