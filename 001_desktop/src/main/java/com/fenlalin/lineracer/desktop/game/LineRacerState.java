/*
 * Holds and updates the race state of a line-racing game on a track: each player's lane of visited
 * points, which check lines they have crossed, pending skip moves, collisions, and who has
 * finished. resetGame builds fresh state from the track chosen in the new-game dialog. changeState
 * then applies each DriveMove: it extends the lane, tests the newest segment against the check
 * lines and the finish line, and applies collision penalties and drop-outs that write scores onto
 * the player. save and load map all of this, plus the track, to and from XML keyed by the engine's
 * player index, so the player order must match on both sides. The network methods reuse that XML
 * for whole states and use a short semicolon form for single moves.
 */
package com.fenlalin.lineracer.desktop.game;

import com.fenlalin.lineracer.desktop.common.AbstractLineRacerGameState;
import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.TrackLoader;
import com.fenlalin.lineracer.desktop.ui.dialog.LineRacerNewGameDialog;
import com.fenlalin.lineracer.desktop.ui.frame.LineRacerStatusBar;

import hgb.lib.HGBaseTools;
import hgb.lib.xml.ChildNodeIterator;
import hgb.lib.xml.HGBaseXMLTools;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import fenlalin.MainFrame;
import fenlalin.game.GamePlayer;
import fenlalin.game.MoveInformation;
import fenlalin.game.completed.GameEngine;
import fenlalin.game.completed.GameManager;

public class LineRacerState extends AbstractLineRacerGameState {
   
   // xml node names
   private static final String XMLKEY_GAMESTATE_NODE = "state",
	XMLKEY_PLAYER_LANE_POSITIONS_NODE = "playerlanepositions",
	XMLKEY_PLAYER_LANE_POSITION_NODE = "playerlaneposition",
	XMLKEY_PLAYER_CROSSED_CHECK_LINES_NODE = "playercrossedchecklines",
	XMLKEY_PLAYER_CROSSED_CHECK_LINE_NODE = "playercrossedcheckline",
	XMLKEY_PLAYER_SKIP_MOVE_COUNTERS_NODE = "playerskipmovecounters",
	XMLKEY_PLAYER_SKIP_MOVE_COUNTER_NODE = "playerskipmovecounter",
	XMLKEY_PLAYERS_HAS_FINISHED_NODE = "playerhasfinished",
	XMLKEY_PLAYER_HAS_FINISHED_NODE = "player",
	XMLKEY_PLAYER_COLLISION_COUNTERS_NODE = "playercollisioncounters",
	XMLKEY_PLAYER_COLLISION_COUNTER_NODE = "playercollisioncounter";
   
   // xml attribute names
   private static final String XMLKEY_BACKGROUND_IMAGE_HIDDEN = "backgroundimagehidden",
	XMLKEY_PLAYER_INDEX = "player",
	XMLKEY_POSITION_INDEX = "seq",
	XMLKEY_POSITION_X = "x",
	XMLKEY_POSITION_Y = "y",
	XMLKEY_COUNT_LINES = "count",
	XMLKEY_LINE_INDEX = "seq",
	XMLKEY_CROSSED = "crossed",
	XMLKEY_SKIP_MOVE_COUNTER = "counter",
	XMLKEY_COLLISION_COUNTER = "counter";
   
   /**
    * Replaces every newline in the XML sent over the network, because newlines separate network
    * messages; fromNetworkString turns it back into newlines before parsing.
    */
   private static final String NEWLINE_REPLACEMENT = "#x1E;";
   
   /**
    * Keys handed to the main frame's playAudio.
    */
   private static final String SOUND_COLLISION = "collision",
	SOUND_FINISH = "finish",
	SOUND_MOVE = "move",
	SOUND_START = "start";
	    
   
   /**
    * Each player's lane in driving order; the first point is the track's start position for the
    * player's index if there is one, and the last point is the current position.
    */
   private HashMap<GamePlayer, ArrayList<Point>> playerLanePositions;
   /**
    * One flag per track check line, index-aligned with track.getCheckLines(); all must be true
    * before crossing the finish line counts.
    */
   private HashMap<GamePlayer, boolean[]> playerCrossedCheckLines;
   /**
    * Moves still to be skipped after a collision; players without an entry count as 0.
    */
   private HashMap<GamePlayer, Integer> playerSkipMoveCounter;
   /**
    * Players who crossed the finish line after all check lines, in finishing order, each listed
    * once.
    */
   private ArrayList<GamePlayer> playerHasFinished;
   /**
    * Collisions per player, compared against the rules' maximum; players without an entry count as
    * 0.
    */
   private HashMap<GamePlayer, Integer> playerCollisionCounter;
   /**
    * Result of load; a field rather than a local because the anonymous node callback in load must
    * assign it, and Java lets inner classes only read effectively final locals.
    */
   private int loadErrorCode;
   
   
   /**
    * Returns a new array, or an empty one for a player without a lane; the Point objects are the
    * ones held in the lane, so changing them changes the state.
    */
   public Point[] getPlayerLanePositions(GamePlayer player) {
	ArrayList<Point> lanePositions = playerLanePositions.getOrDefault(player, new ArrayList<Point>());
	return (lanePositions.toArray(new Point[0]));
   }
   
   /**
    * Returns null for a missing lane; otherwise the lane must be non-empty, since size() - 1 would
    * be -1. isPosOccupied checks the size before calling.
    */
   private Point getLaneLastPosition(ArrayList<Point> lane) {
	if (lane == null) return (null);
	return (lane.get(lane.size() - 1));
   }
   
   public Point getPlayerLastLanePosition(GamePlayer player) {
	return (getLaneLastPosition(playerLanePositions.get(player)));
   }

   /**
    * The newest driven segment, from the second-to-last to the last point; null while the lane
    * holds fewer than two points, e.g. just after resetGame when it holds only the start point.
    */
   private Line getPlayerLastLaneLine(GamePlayer player) {
	ArrayList<Point> lanePositions = playerLanePositions.get(player);
	int countPos = (lanePositions == null ? 0 : lanePositions.size());
	if (countPos < 2) return (null);
	return (new Line(lanePositions.get(countPos - 2), lanePositions.get(countPos - 1)));
   }

   /**
    * True when a player still in the race currently stands on pos. Only each lane's last point is
    * compared, so earlier points of a lane and players who have dropped out, by finishing or
    * through damage, never block a position.
    */
   public boolean isPosOccupied(Point pos) {
	if (pos == null) return (false);
	Set<GamePlayer> players = playerLanePositions.keySet();
	for (GamePlayer player : players) {
	   if (player.isDropOut()) continue;
	   ArrayList<Point> lane = playerLanePositions.get(player);
           if ((lane != null) && (lane.size() > 0) && pos.equals(getLaneLastPosition(lane))) {
		return (true);
	    }
	}
	return (false);
   }

   private void addPlayerLanePosition(GamePlayer player, Point pos) {
	// A player whose lane was empty when saved has none after load, so it is created here.
	playerLanePositions.computeIfAbsent(player, key -> new ArrayList<Point>()).add(pos);
   }
   
   /**
    * Precondition: the player has a flag array and lineIndex lies within it; both hold after
    * resetGame for active players and indices taken from track.getCheckLines().
    */
   private void setPlayerCrossedCheckLine(GamePlayer player, int lineIndex, boolean crossedFlag) {
	playerCrossedCheckLines.get(player)[lineIndex] = crossedFlag;
   }

   /**
    * True when every flag is set; with no flags the loop never runs, so on a track without check
    * lines the finish line counts at once.
    */
   private boolean hasPlayerCrossedAllCheckLines(GamePlayer player) {
	// A game saved on a track without check lines loads no flag arrays, hence the empty default.
	boolean[] flags = playerCrossedCheckLines.getOrDefault(player, new boolean[0]);
	for (boolean crossed : flags) if (!crossed) return (false);
	return (true);
   }

   /**
    * Replaces all race state. The track comes from the new-game dialog, not from the engine
    * argument, and the skip, finished and collision collections start empty, so their getters give
    * 0 or false for everyone.
    */
   @Override
   public void resetGame(GameEngine engine) {
	playAudio(SOUND_START);
	// get selected track
	track = LineRacerNewGameDialog.getSelectedTrack();
	// init player lane-positions
	initPlayerLanePositions(track.getStartPositions());
	// init check-lines flags
	initPlayerCrossedCheckLines(track.getCheckLines().length);
	// init skip moves counter
	playerSkipMoveCounter = new HashMap<GamePlayer, Integer>();
	// init finishing-flag
	playerHasFinished = new ArrayList<GamePlayer>();
	// init collision counter
	playerCollisionCounter = new HashMap<GamePlayer, Integer>();
   }
   
   /**
    * Null when there are no start positions or the index falls outside them; e.g. with 3 start
    * positions, player index 3 gets null.
    */
   private Point getPlayerStartPosition(Point[] startPositions, int playerIndex) {
	if ((startPositions == null) || (playerIndex < 0) || (playerIndex >= startPositions.length)) return (null);
	return (startPositions[playerIndex]);
   }
   
   /**
    * Looks up the player's index in the engine, so the result depends on the engine's current
    * player order and on the current track.
    */
   private Point getPlayerStartPosition(GamePlayer player) {
	return (getPlayerStartPosition(getTrack().getStartPositions(), GameEngine.getInstance().getIndexOfPlayer(player)));
   }

   /**
    * Each active player gets a new lane that starts at the start position with the same index;
    * null is treated as no positions. With 4 players and 3 start positions, the fourth player's
    * lane starts empty and fills only on its first move.
    */
   private void initPlayerLanePositions(Point[] startPositions) {
	if (startPositions == null) startPositions = new Point[0];
	playerLanePositions = new HashMap<GamePlayer, ArrayList<Point>>();
	GamePlayer[] activePlayers = GameEngine.getInstance().getActivePlayers();
	for (int playerIndex = 0; playerIndex < activePlayers.length; playerIndex++) {
	   ArrayList<Point> lanePositions = new ArrayList<Point>();
	   Point startPos = getPlayerStartPosition(startPositions, playerIndex);
	   if (startPos != null) lanePositions.add(startPos);
	   playerLanePositions.put(activePlayers[playerIndex], lanePositions);	   
	}
   }

   /**
    * Gives each active player its own all-false array of countCheckLines flags, so no two players
    * share flags.
    */
   private void initPlayerCrossedCheckLines(int countCheckLines) {	
	playerCrossedCheckLines = new HashMap<GamePlayer, boolean[]>();
	GamePlayer[] activePlayers = GameEngine.getInstance().getActivePlayers();
	for (GamePlayer player : activePlayers) {
	   boolean[] flags = new boolean[countCheckLines];
	   Arrays.fill(flags, false);
	   playerCrossedCheckLines.put(player, flags);
	}
   }

   private void setPlayerSkipMoveCounter(GamePlayer player, int counter) {
	playerSkipMoveCounter.put(player, counter);
   }
   
   public int getPlayerSkipMoveCounter(GamePlayer player) {
	return(playerSkipMoveCounter.getOrDefault(player, 0));
   }
   
   /**
    * Counts down by one but not below 0: 2 becomes 1, and 0 stays 0 because max(-1, 0) is 0.
    */
   public void decreasePlayerSkipMoveCounter(GamePlayer player) {
	setPlayerSkipMoveCounter(player, Math.max(getPlayerSkipMoveCounter(player) - 1, 0));
   }

   /**
    * Ignores a player who is already listed, so the finishing order holds each player once.
    */
   private void setPlayerHasFinished(GamePlayer player) {
	if (playerHasFinished.contains(player)) return;
	playerHasFinished.add(player);
   }
   
   public boolean hasPlayerFinished(GamePlayer player) {
	return (playerHasFinished.contains(player));
    }
   
   private void setPlayerCollsionCounter(GamePlayer player, int counter) {
	playerCollisionCounter.put(player, counter);
   }
   
   public int getPlayerCollisionCounter(GamePlayer player) {
	return(playerCollisionCounter.getOrDefault(player, 0));
   }   
   
   private void increasePlayerCollisionCounter(GamePlayer player) {
	setPlayerCollsionCounter(player, getPlayerCollisionCounter(player) + 1);
   }
   
   @Override
   public void resetRound(GameEngine engine) {	
   }

   @Override
   public void resetTurn(GameEngine engine) {	
   }
   
   @Override
   public void stopGame() {	
   }
   
   /**
    * Casts the engine's rules to LineRacerRules; the game must run with these rules or the cast
    * throws ClassCastException.
    */
   private LineRacerRules getLineRacerGameRules(GameEngine engine) {
	return ((LineRacerRules)(engine.getGameManager().getGameRules()));
   }
   
   /**
    * Only a DriveMove changes state; other move types are ignored.
    */
   @Override
   public void changeState(GamePlayer player, MoveInformation move, GameEngine engine) {
	if (move instanceof DriveMove) {
	   DriveMove driveMove = (DriveMove)move;
	   // change player pos
	   addPlayerLanePosition(player, driveMove.getPos());
	   
	   // The segment checks use the segment just driven and must run before the collision branch,
	   // which repeats the point.
	   Line lastLine = getPlayerLastLaneLine(player);
	   if (lastLine != null) {
		// check line-crossed and finished
		checkCrossedCheckLine(player, lastLine);
		// Check lines are tested first, so one segment that crosses the last check line and the
		// finish line finishes the player in the same move.
		checkCrossedFinishLine(player, lastLine);
	   }
	   
	   if (driveMove.causesCollision()) {
		// execute collision-stuff
		LineRacerRules rules = getLineRacerGameRules(engine);
		increasePlayerCollisionCounter(player);
		// The collision point is added a second time, so the lane ends with two equal points and
		// getPlayerLastLaneLine gives a zero-length segment until the next move.
		addPlayerLanePosition(player, driveMove.getPos());
		// The counter is set, not added to, so a second collision starts it again at the rules'
		// number.
		setPlayerSkipMoveCounter(player, rules.getCollisionSkipNumber());
		// check drop-out
		if (rules.isDamageOnCollisionActive() 
			&& (getPlayerCollisionCounter(player) > rules.getMaxCollisionsNumber())) {
		   // Reached only when damage is on and the count exceeds the maximum: with a maximum of
		   // 2, the third collision drops the player. Their score slot 4 then gets calcScore's
		   // negative value, unless they finished in this same move.
		   dropOutPlayer(player); 
		}
	   }
	   // play move- / collision- / finish-audio	   
	   playMoveAudio(hasPlayerFinished(player), driveMove.causesCollision());
	   // add the moves count as score
	   increaseMoveCounter(player);	   
	   // Clears the status bar's vector display after each drive move.
	   LineRacerStatusBar.setVectorInfo(null);
	}
   }
   
   /**
    * Score slot 2 counts applied drive moves, one per call; slot 4 holds the final result written
    * by dropOutPlayer.
    */
   private void increaseMoveCounter(GamePlayer player) {
	player.setScore(player.getScore(2) + 1, 2);	
   }
   
   @Override
   public void undoMove(GamePlayer player, MoveInformation move) {
   }

   /**
    * Writes the background flag as an attribute of root, then one child element per section plus
    * the track, with players stored by engine index; always returns 0.
    */
   @Override
   public int save(Document doc, Element root) {
	GameEngine engine = GameEngine.getInstance();
	root.setAttribute(XMLKEY_BACKGROUND_IMAGE_HIDDEN, String.valueOf(isBackgroundImageHidden()));
	// player lane positions
	savePlayerLanePositions(doc, root, engine);
	// player crossed check lines
	savePlayerCrossedCheckLines(doc, root, engine);
	// player skip moves counter
	savePlayerSkipMoveCounter(doc, root, engine);
	// player has finished
	savePlayerHasFinished(doc, root, engine);
	// player collisions counter
	savePlayerCollisionCounter(doc, root, engine);
	// the track
	saveTrack(doc, root);
	return (0);  
   }
   
	/* <playerlanepositions>
	* <playerlaneposition player="0" seq="0" x="100" y="200"/>
	* </playerlanepositions>
	*/
   private void savePlayerLanePositions(Document doc, Element parent, GameEngine engine) {
	Element node = doc.createElement(XMLKEY_PLAYER_LANE_POSITIONS_NODE);
	parent.appendChild(node);
	// Only players with a lane are written, dropped-out ones included; all their points go into
	// one flat list told apart by the player attribute.
	Set<GamePlayer> players = playerLanePositions.keySet();
	for (GamePlayer player : players) { 
	   saveLanePositions(doc, node, player, engine);
	}
   }
   
   /**
    * Writes seq 0, 1, 2... in lane order, which load depends on because it accepts a point only at
    * an index no larger than the number of points already read.
    */
   private void saveLanePositions(Document doc, Element parent, GamePlayer player, GameEngine engine) { 
	String playerIndex = String.valueOf(engine.getIndexOfPlayer(player));
	ArrayList<Point> positions = playerLanePositions.get(player);
	for (int posIndex = 0; posIndex < positions.size(); posIndex++) {
	   saveLanePosition(doc, parent, playerIndex, posIndex, positions.get(posIndex));
	}
   }
   
   private void saveLanePosition(Document doc, Element parent, String playerIndex, int posIndex, Point position) {
	Element node = doc.createElement(XMLKEY_PLAYER_LANE_POSITION_NODE);
	node.setAttribute(XMLKEY_PLAYER_INDEX, playerIndex);
	node.setAttribute(XMLKEY_POSITION_INDEX, String.valueOf(posIndex));
	node.setAttribute(XMLKEY_POSITION_X, String.valueOf(position.x));
	node.setAttribute(XMLKEY_POSITION_Y, String.valueOf(position.y));
	parent.appendChild(node);
   }
   
	/* <playercrossedchecklines count="2">
	 *  <playercrossedcheckline player="0" seq="0" crossed="true"/>
	 * </playercrossedchecklines>
	*/
   private void savePlayerCrossedCheckLines(Document doc, Element parent, GameEngine engine) {
	Element node = doc.createElement(XMLKEY_PLAYER_CROSSED_CHECK_LINES_NODE);
	parent.appendChild(node);
	// The count comes from the current track and is written so that load can size and bound the
	// flag arrays without the track.
	node.setAttribute(XMLKEY_COUNT_LINES, String.valueOf(track.getCheckLines().length));
	Set<GamePlayer> players = playerCrossedCheckLines.keySet();
	for (GamePlayer player : players) { 
	   saveCrossedCheckLines(doc, node, player, engine);
	}
   }
   
   private void saveCrossedCheckLines(Document doc, Element parent, GamePlayer player, GameEngine engine) { 
	String playerIndex = String.valueOf(engine.getIndexOfPlayer(player));
	boolean[] crossedCheckLines = playerCrossedCheckLines.get(player);
	for (int lineIndex = 0; lineIndex < crossedCheckLines.length; lineIndex++) {
	   saveCrossedCheckLine(doc, parent, playerIndex, lineIndex, crossedCheckLines[lineIndex]);
	}
   }
   
   private void saveCrossedCheckLine(Document doc, Element parent, String playerIndex, int lineIndex, boolean crossed) {
	Element node = doc.createElement(XMLKEY_PLAYER_CROSSED_CHECK_LINE_NODE);
	node.setAttribute(XMLKEY_PLAYER_INDEX, playerIndex);
	node.setAttribute(XMLKEY_LINE_INDEX, String.valueOf(lineIndex));
	node.setAttribute(XMLKEY_CROSSED, String.valueOf(crossed));
	parent.appendChild(node);
   }
   
	/* <playerskipmovecounters>
	 *  <playerskipmovecounter player="0" counter="2"/>
	 * </playerskipmovecounters>
	*/
   private void savePlayerSkipMoveCounter(Document doc, Element parent, GameEngine engine) {
	Element node = doc.createElement(XMLKEY_PLAYER_SKIP_MOVE_COUNTERS_NODE);
	parent.appendChild(node);
	// Only players with a stored counter are written; the others load with the getter's default of
	// 0.
	Set<GamePlayer> players = playerSkipMoveCounter.keySet();
	for (GamePlayer player : players) { 
	   String playerIndex = String.valueOf(engine.getIndexOfPlayer(player));
	   saveSkipMoveCounter(doc, node, playerIndex, getPlayerSkipMoveCounter(player));
	}
   }
   
   private void saveSkipMoveCounter(Document doc, Element parent, String playerIndex, int counter) {
	Element node = doc.createElement(XMLKEY_PLAYER_SKIP_MOVE_COUNTER_NODE);
	node.setAttribute(XMLKEY_PLAYER_INDEX, playerIndex);
	node.setAttribute(XMLKEY_SKIP_MOVE_COUNTER, String.valueOf(counter));
	parent.appendChild(node);
   }
   
	/* <playerhasfinished>
	 *  <player player="0" />
	 * </playerhasfinished>
	*/
   private void savePlayerHasFinished(Document doc, Element parent, GameEngine engine) {
	Element node = doc.createElement(XMLKEY_PLAYERS_HAS_FINISHED_NODE);
	parent.appendChild(node);
	// Written in finishing order.
	for (GamePlayer player : playerHasFinished) { 
	   String playerIndex = String.valueOf(engine.getIndexOfPlayer(player));
	   saveHasFinished(doc, node, playerIndex);
	}
   }
   
   private void saveHasFinished(Document doc, Element parent, String playerIndex) {
	Element node = doc.createElement(XMLKEY_PLAYER_HAS_FINISHED_NODE);
	node.setAttribute(XMLKEY_PLAYER_INDEX, playerIndex);
	parent.appendChild(node);
   }
   
	/* <playercollisioncounters>
	 *  <playercollisioncounter player="0" counter="2"/>
	 * </playercollisioncounters>
	*/
   private void savePlayerCollisionCounter(Document doc, Element parent, GameEngine engine) {
	Element node = doc.createElement(XMLKEY_PLAYER_COLLISION_COUNTERS_NODE);
	parent.appendChild(node);
	Set<GamePlayer> players = playerCollisionCounter.keySet();
	for (GamePlayer player : players) { 
	   String playerIndex = String.valueOf(engine.getIndexOfPlayer(player));
	   saveCollisionCounter(doc, node, playerIndex, getPlayerCollisionCounter(player));
	}
   }
   
   private void saveCollisionCounter(Document doc, Element parent, String playerIndex, int counter) {
	Element node = doc.createElement(XMLKEY_PLAYER_COLLISION_COUNTER_NODE);
	node.setAttribute(XMLKEY_PLAYER_INDEX, playerIndex);
	node.setAttribute(XMLKEY_COLLISION_COUNTER, String.valueOf(counter));
	parent.appendChild(node);
   }
   
   /**
    * The track's content is written by TrackLoader under a "track" element, the name load
    * dispatches on.
    */
   private void saveTrack(Document doc, Element parent) {
	Element trackNode = doc.createElement("track");
	parent.appendChild(trackNode);
	TrackLoader.saveTrack(track, doc, trackNode);
   }

   /**
    * Replaces all state: every collection is recreated first, so a player missing from the data
    * ends up with defaults. The track is replaced only when a track element is present.
    */
   @Override
   public int load(Node node) {
	loadErrorCode = 0;
	GameEngine engine = GameEngine.getInstance();
	playerLanePositions = new HashMap<GamePlayer, ArrayList<Point>>();
	playerCrossedCheckLines = new HashMap<GamePlayer, boolean[]>();
	playerSkipMoveCounter = new HashMap<GamePlayer, Integer>();
	playerHasFinished = new ArrayList<GamePlayer>();
	playerCollisionCounter = new HashMap<GamePlayer, Integer>();
	setBackgroundImageHidden(HGBaseXMLTools.getAttributeBooleanValue(node, XMLKEY_BACKGROUND_IMAGE_HIDDEN));
	// for the state-node as parent
	ChildNodeIterator.run(new ChildNodeIterator(node, null) {
	   @Override
	   public void performNode(Node node, int index, Object obj) {
		String nodeName = node.getNodeName();		   
		if (XMLKEY_PLAYER_LANE_POSITIONS_NODE.equals(nodeName)) {
		   loadPlayerLanePositions(node, engine);
		} else if (XMLKEY_PLAYER_CROSSED_CHECK_LINES_NODE.equals(nodeName)) {
		   loadPlayerCrossedCheckLines(node, HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_COUNT_LINES), engine);
		} else if (XMLKEY_PLAYER_SKIP_MOVE_COUNTERS_NODE.equals(nodeName)) {
		   loadPlayerSkipMoveCounter(node, engine);
		} else if (XMLKEY_PLAYERS_HAS_FINISHED_NODE.equals(nodeName)) {
		   loadPlayerHasFinished(node, engine);
		} else if (XMLKEY_PLAYER_COLLISION_COUNTERS_NODE.equals(nodeName)) {
		   loadPlayerCollisionCounter(node, engine);
		} else if ("track".equals(nodeName)) {
		   track = TrackLoader.loadTrack(node);
		   // error code for a track with problems
		   loadErrorCode = (track.getTrackProblems().length > 0 ? -10706 : loadErrorCode);
		}
	   }
	});
	return (loadErrorCode);
   }   
   
   private void loadPlayerLanePositions(Node parent, GameEngine engine) {
	ChildNodeIterator.run(new ChildNodeIterator(parent, null) {
	   @Override
	   public void performNode(Node node, int index, Object obj) {
		// load player lane position
		if (XMLKEY_PLAYER_LANE_POSITION_NODE.equals(node.getNodeName())) {
		   int playerIndex = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_PLAYER_INDEX);
		   int posIndex = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_POSITION_INDEX);
		   int x = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_POSITION_X);
		   int y = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_POSITION_Y);
		   // The index is resolved through the engine, so the engine's players must be in the
		   // order used when saving.
		   GamePlayer player = engine.getPlayerWithIndex(playerIndex);
		   ArrayList<Point> positions = playerLanePositions.getOrDefault(player, new ArrayList<Point>());
		   // Accepts posIndex from 0 up to the current size: with 2 points read, seq 2 adds a
		   // point and seq 1 overwrites one, but seq 5 is dropped, so points must arrive in seq
		   // order.
		   if ((posIndex < 0) || (posIndex > positions.size())) return;
		   HGBaseTools.ensureSize(positions, posIndex + 1);
		   positions.set(posIndex, new Point(x, y));
		   // The put is needed because the new list from getOrDefault is not stored in the map by
		   // itself.
		   playerLanePositions.put(player, positions);
		}
	   }
	});
   }
   
   private void loadPlayerCrossedCheckLines(Node parent, int countCheckLines, GameEngine engine) {
	ChildNodeIterator.run(new ChildNodeIterator(parent, null) {
	   @Override
	   public void performNode(Node node, int index, Object obj) {
		// load player crossed check line
		if (XMLKEY_PLAYER_CROSSED_CHECK_LINE_NODE.equals(node.getNodeName())) {
		   int playerIndex = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_PLAYER_INDEX);		   
		   int lineIndex = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_LINE_INDEX);
		   boolean crossed = HGBaseXMLTools.getAttributeBooleanValue(node, XMLKEY_CROSSED);
		   // Line indices outside the saved count are skipped.
		   if ((lineIndex < 0) || (lineIndex >= countCheckLines)) return;
		   GamePlayer player = engine.getPlayerWithIndex(playerIndex);
		   // A player's first flag creates an all-false array of the saved count; flags missing
		   // from the data stay false.
		   boolean[] crossedLines = (boolean[]) playerCrossedCheckLines.getOrDefault(player, new boolean[countCheckLines]);
		   // Also skips an index beyond an existing array that is shorter than the count.
		   if (lineIndex >= crossedLines.length) return;
		   crossedLines[lineIndex] = crossed;
		   playerCrossedCheckLines.put(player, crossedLines);
		}
	   }
	});
   }
   
   private void loadPlayerSkipMoveCounter(Node parent, GameEngine engine) {
	ChildNodeIterator.run(new ChildNodeIterator(parent, null) {
	   @Override
	   public void performNode(Node node, int index, Object obj) {
		// load player skip-move-counter
		if (XMLKEY_PLAYER_SKIP_MOVE_COUNTER_NODE.equals(node.getNodeName())) {
		   int playerIndex = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_PLAYER_INDEX);
		   int counter = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_SKIP_MOVE_COUNTER);
		   GamePlayer player = engine.getPlayerWithIndex(playerIndex);
		   // The counter is stored as read, with no range check.
		   setPlayerSkipMoveCounter(player, counter);		   			
		}
	   }
	});
   } 
   
   private void loadPlayerHasFinished(Node parent, GameEngine engine) {
	ChildNodeIterator.run(new ChildNodeIterator(parent, null) {
	   @Override
	   public void performNode(Node node, int index, Object obj) {
		// load player has finished
		if (XMLKEY_PLAYER_HAS_FINISHED_NODE.equals(node.getNodeName())) {
		   int playerIndex = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_PLAYER_INDEX);
		   GamePlayer player = engine.getPlayerWithIndex(playerIndex);
		   // A player listed twice is kept once.
		   setPlayerHasFinished(player);		   			
		}
	   }
	});
   }
   
   private void loadPlayerCollisionCounter(Node parent, GameEngine engine) {
	ChildNodeIterator.run(new ChildNodeIterator(parent, null) {
	   @Override
	   public void performNode(Node node, int index, Object obj) {
		// load player collisions counter
		if (XMLKEY_PLAYER_COLLISION_COUNTER_NODE.equals(node.getNodeName())) {
		   int playerIndex = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_PLAYER_INDEX);
		   int counter = HGBaseXMLTools.getAttributeIntValue(node, XMLKEY_COLLISION_COUNTER);
		   GamePlayer player = engine.getPlayerWithIndex(playerIndex);
		   // The counter is stored as read, with no range check.
		   setPlayerCollsionCounter(player, counter);		   			
		}
	   }
	});
   }
   
   @Override
   public String toNetworkString() {
	// Builds a new document with a "state" root and fills it through save, the same format that
	// load reads.
	Document doc = HGBaseXMLTools.createDocument();
	Element root = doc.createElement(XMLKEY_GAMESTATE_NODE);
	doc.appendChild(root);
	save(doc, root);
	try {
	   // avoid problems with newline-chars - they're used as network-message-separator
	   String str = HGBaseXMLTools.transformDocument(doc, false).replace("\n", NEWLINE_REPLACEMENT);
	   return (str);
	} catch (TransformerFactoryConfigurationError | TransformerException ex) {}
	// Null when the XML transform fails.
	return (null);
   }


   @Override
   public boolean fromNetworkString(String data) {
	try {
	   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	   // the data comes from the network: no doctype, hence no external entities
	   factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	   DocumentBuilder build = factory.newDocumentBuilder();
	   Document doc = build.parse(new ByteArrayInputStream(data.replace(NEWLINE_REPLACEMENT, "\n").getBytes()));
	   load(doc.getDocumentElement());
	   // load's error code is not passed on, so true only means that the data parsed.
	   return (true);
	} catch (ParserConfigurationException | SAXException | IOException e) {}
	// False on a parser setup, parse or read error.
	return (false);
   }

   /**
    * Encodes a DriveMove as x;y;collision, e.g. point (12, 7) with a collision becomes
    * "12;7;true"; other moves give null.
    */
   @Override
   public String toNetworkStringMove(MoveInformation move) {
	String networkString = null;
	if (move instanceof DriveMove) {
	   DriveMove driveMove = (DriveMove)move;
	   StringBuffer sb = new StringBuffer();
	   sb.append(driveMove.getPos().x); sb.append(";"); sb.append(driveMove.getPos().y); sb.append(";"); 
	   sb.append(driveMove.causesCollision());
	   networkString = sb.toString();
	} 
	return (networkString);
   }

   @Override
   public MoveInformation fromNetworkStringMove(String data) {
	StringTokenizer tokens = new StringTokenizer(data, ";");
	// StringTokenizer skips empty tokens, so "12;;true" has two tokens and gives null. Non-numeric
	// coordinates make Integer.valueOf throw NumberFormatException, and Boolean.valueOf gives true
	// only for "true" in any letter case.
	if (tokens.countTokens() != 3) return (null);
	return (new DriveMove(new Point(Integer.valueOf(tokens.nextToken()), Integer.valueOf(tokens.nextToken())),
		Boolean.valueOf(tokens.nextToken())));
   }
   
   @Override
   public Object clone() {
	return (null);
   }
    
   /**
    * The count from getActivePlayers(true), positive for a finisher and negative otherwise: with 3
    * such players a finisher scores 3 and a player out through damage scores -3.
    */
   private int calcScore(GamePlayer player) {
	return (GameEngine.getInstance().getActivePlayers(true).length * (hasPlayerFinished(player) ? 1 : -1));
   }
   
   /**
    * Marks every check line the segment intersects. This method only sets flags, so check lines
    * can be crossed in any order and across several moves.
    */
   private void checkCrossedCheckLine(GamePlayer player, Line drivenLine) {
	Line[] checkLines = track.getCheckLines();
	for (int lineIndex = 0; lineIndex < checkLines.length; lineIndex++) {
	   if (drivenLine.intersectsLine(checkLines[lineIndex])) {
		setPlayerCrossedCheckLine(player, lineIndex, true);
	   } 
	}
   }
   
   /**
    * The track's start position for the player's index, not the lane's first point, decides when
    * the check applies: the segment leaving that start never finishes, and a player without a
    * start position never finishes.
    */
   private void checkCrossedFinishLine(GamePlayer player, Line drivenLine) {
	Point playerStartPosition = getPlayerStartPosition(player);
	// finish-check not before the player has left the start-position
	if ((playerStartPosition == null) || playerStartPosition.equals(drivenLine.getStartPos())) return;	
	// Crossing the finish line before all check lines are crossed has no effect, and the player
	// stays in the race.
	if (drivenLine.intersectsLine(track.getFinishLine())) {
	   if (hasPlayerCrossedAllCheckLines(player)) {
		setPlayerHasFinished(player); 
		dropOutPlayer(player); // remove player from active players
	   }
	} 	
   }
   
   /**
    * Plays the sound by key through the main frame of the GameManager singleton.
    */
   private void playAudio(String media) {
	MainFrame frame = GameManager.getInstance().getMainFrame();	
	frame.playAudio(media);
   }
   
   /**
    * The finish sound takes precedence over the collision sound, and the collision sound over the
    * plain move sound.
    */
   private void playMoveAudio(boolean finished, boolean collision) {
	String media;
	if (finished) media = SOUND_FINISH;
	else if (collision) media = SOUND_COLLISION;
	else media = SOUND_MOVE;
	playAudio(media);
   }
   
   /**
    * Marks the player as out and writes the final result to score slot 4; used both on finishing
    * and after too many collisions.
    */
   private void dropOutPlayer(GamePlayer player) {
	player.setDropOut(true);
	player.setScore(calcScore(player), 4);	
   }
  
}
