// Stand-in for the framework interface of the same name: the state of a game or document.
package fenlalin.game;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import fenlalin.game.completed.GameEngine;

public interface GameState {
	void resetGame(GameEngine engine);
	void resetRound(GameEngine engine);
	void resetTurn(GameEngine engine);
	void stopGame();
	void changeState(GamePlayer player, MoveInformation move, GameEngine engine);
	void undoMove(GamePlayer player, MoveInformation move);
	int save(Document doc, Element root);
	int load(Node node);
	String toNetworkString();
	boolean fromNetworkString(String data);
	String toNetworkStringMove(MoveInformation move);
	MoveInformation fromNetworkStringMove(String data);
}
