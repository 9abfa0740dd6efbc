/*
 * Supplies turn order, the end condition, move validation and move generation for the line racing
 * game, on top of the engine's simple rules. getPossiblePositions builds the nine candidate points
 * around the point a player's last vector leads to. It filters them by occupancy, track area,
 * adjacency and border crossings, using crossedBorder for the border test. If none remain, it
 * offers a single collision point on the border. getNextPlayer relies on skip counters kept in
 * LineRacerState, and the three getters read the rule settings stored under the keys below.
 */
package com.fenlalin.lineracer.desktop.game;

import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.common.Vector;

import java.awt.Point;
import java.util.ArrayList;

import fenlalin.game.GamePlayer;
import fenlalin.game.GameState;
import fenlalin.game.MoveInformation;
import fenlalin.game.SimpleGameRules;

public class LineRacerRules extends SimpleGameRules {
  /**
   * The new-game dialog's sliders and checkbox are built with these keys and defaults, and its
   * okPressed writes their values under the same keys.
   */
  public static final String GAMEINFO_COLLISION_SKIP_NUMBER = "gameinfo.collisionskipnumber";
  public static final int DEFAULT_COLLISION_SKIP_NUMBER = 2;
  public static final String GAMEINFO_DAMAGE_ON_COLLISION = "gameinfo.damageoncollision";
  public static final String DEFAULT_DAMAGE_ON_COLLISION = "1";
  public static final String GAMEINFO_MAX_COLLISIONS_NUMBER = "gameinfo.maxcollisionsnumber";
  public static final int DEFAULT_MAX_COLLISIONS_NUMBER = 2;

  /**
   * A player with a positive skip counter loses this turn: the counter drops by one and the search
   * recurses from that player, so consecutive skipping players are each decremented and passed
   * over in one call. Example: with order A, B, C, current player A and B's counter at 2, the
   * result is C and B's counter becomes 1.
   */
  @Override
  public GamePlayer getNextPlayer(GamePlayer currentPlayer, GameState gameState) {
    LineRacerState state = (LineRacerState)gameState;
    
    GamePlayer nextPlayer = super.getNextPlayer(currentPlayer, gameState);
    int skipMoveCounter = state.getPlayerSkipMoveCounter(nextPlayer);

    if (skipMoveCounter > 0) {
      // next player has to skip the turn
      state.decreasePlayerSkipMoveCounter(nextPlayer);
      // get the player after the skipped one
      nextPlayer = getNextPlayer(nextPlayer, gameState);
    }
    
    return nextPlayer;
  }

  /**
   * The round, and with it the game, ends once the engine reports no active players; the state
   * argument is not consulted.
   */
  @Override
  public boolean isRoundFinished(GameState gameState) {
    if (getGameEngine().getActivePlayers(true).length == 0)
      return true;
    else
      return false;
  }
  
  @Override
  public boolean isGameFinished(GameState gameState) {
    return isRoundFinished(gameState);
  }
  
  @Override
  public void doScoring(GamePlayer[] playerToScore, GameState gameState) {
  }

  /**
   * Only a DriveMove with a non-null position can pass; any other move type is rejected.
   */
  @Override
  public boolean isValidMove(MoveInformation move, GameState gameState) {
    if (move instanceof DriveMove) {
      DriveMove driveMove = (DriveMove)move;
      LineRacerState state = (LineRacerState)gameState;
      
      // Bounds come from the grid size on the fixed track field area.
      if (driveMove.getPos() != null && LineRacerUtils.isGridPosValid(driveMove.getPos(),
                                                                      LineRacerUtils.calcMaxGridPos(state.getGridSize(), Track.FIELD_WIDTH, Track.FIELD_HEIGHT)))
        return true;
      else
        return false;
    } else
      return false;
  }
  
  /**
   * Returns the 3x3 block centred on pos, centre included, filled column by column: for (5,7),
   * index 0 is (4,6), index 2 is (4,8), index 4 is (5,7) and index 8 is (6,8).
   */
  private Point[] getSurroundingPositions(Point pos) {
    if(pos == null)
      return null;
    
    Point[] positions = new Point[9];
    int posIndex = 0;
    for(int x = pos.x - 1; x <= pos.x + 1; x++) {
      for(int y = pos.y - 1; y <= pos.y + 1; y++) {
        positions[posIndex++] = new Point(x, y);
      }
    }
    
    return positions;
  }
  
  /**
   * Without a previous collision, any border crossing counts. After a collision, a lane starting
   * inside the track is tested normally. A lane starting elsewhere ignores the border line that
   * lastLane crossed and any border line containing its own start point; only another crossed line
   * counts.
   */
  private boolean crossedBorder(Track track, Line testLane, boolean hadCollision, Line lastLane) {
    boolean crossedBorder = false;
    Line[] crossedBorderLines;
    
    if(hadCollision) {
      if(track.isPosInside(testLane.getStartPos())) {
        crossedBorder = track.crossesBorder(testLane);
      } else {
        Line lastCrossedBorderLine = track.getCrossedBorderLine(lastLane);
        crossedBorderLines = track.getCrossedBorderLines(testLane);
        if(crossedBorderLines != null) {
          for(Line crossedBorderLine : crossedBorderLines) {
            if(crossedBorderLine.equals(lastCrossedBorderLine) ||
               LineRacerUtils.isPointInArray(crossedBorderLine.getPositions(), testLane.getStartPos()))
              continue;

            crossedBorder = true;
            break;
          }
        }
      }
    } else
      crossedBorder = track.crossesBorder(testLane);
    
    return crossedBorder;
  }
  
  /**
   * Both possible and collision are set, so the caller can offer this border point as the only
   * move.
   */
  private DrivePosition getCollisionPosition(Track track, Line lane) {
    return new DrivePosition(track.getBorderLineCollisionPosition(lane), true, true);
  }
  
  /**
   * Returns null when the player has no lane positions yet. With one position, the only candidate
   * is the point the track's start vector leads to. Otherwise, each of the nine points around the
   * predicted position is marked possible or not.
   */
  public DrivePosition[] getPossiblePositions(GamePlayer player, LineRacerState state, Track track) {
    Point[] lanePositions = state.getPlayerLanePositions(player);
    int countPos = lanePositions == null ? 0 : lanePositions.length;
    if (countPos == 0)
      return null;

    Point lastPos = lanePositions[countPos - 1];
    ArrayList<DrivePosition> possiblePositions = new ArrayList<DrivePosition>();
    if (countPos != 1){
      // player already moved
      Vector vector = Vector.calcVector(lanePositions[countPos - 2], lastPos);
      Point nextPos = vector.calcEndPos(lastPos);
      // A zero vector means the last two positions coincide; this relaxes the border and adjacency
      // tests below.
      boolean hadCollision = vector.isZero();

      int countPossible = 0;
      for (Point pos : getSurroundingPositions(nextPos)) {
        Line testLane = new Line(lastPos, pos);
        boolean possible = !state.isPosOccupied(pos) && track.isPosInside(pos);
        // When hadCollision is set, the previous lane is the segment before the standstill
        // (positions countPos-3 to countPos-2), which needs at least three positions; otherwise it
        // is the last driven segment.
        possible &= !crossedBorder(track, testLane, hadCollision, hadCollision ? new Line(lanePositions[countPos - 3], lanePositions[countPos - 2]) : new Line(lanePositions[countPos - 2], lastPos));
        // Unless hadCollision is set, points that isPosNextToPos reports as next to lastPos for
        // this vector are excluded.
        possible &= hadCollision || !LineRacerUtils.isPosNextToPos(pos, lastPos, vector);
        
        countPossible += possible ? 1 : 0;
        possiblePositions.add(new DrivePosition(pos, possible, false));
      }
      
      // When every candidate fails, the list is replaced by the point where the straight
      // continuation from lastPos to nextPos meets the border.
      if(countPossible == 0) {
        possiblePositions.clear();
        possiblePositions.add(getCollisionPosition(track, new Line(lastPos, nextPos)));
      }
    } else {
      // first move: follow the track's start vector
      Vector vector = track.getStartVector();
      possiblePositions.add(new DrivePosition(vector.calcEndPos(lastPos), true, false));
    }

    return possiblePositions.toArray(new DrivePosition[0]);
  }
  
  public int getCollisionSkipNumber() {
    return getGameManager().getNewGameInformationInt(GAMEINFO_COLLISION_SKIP_NUMBER, DEFAULT_COLLISION_SKIP_NUMBER);
  }
  
  public boolean isDamageOnCollisionActive() {
    // The default string "1" yields true, so damage is on unless a different value was stored.
    return getGameManager().getNewGameInformationBoolean(GAMEINFO_DAMAGE_ON_COLLISION, DEFAULT_DAMAGE_ON_COLLISION.equals("1"));
  }
  
  public int getMaxCollisionsNumber() {
    return getGameManager().getNewGameInformationInt(GAMEINFO_MAX_COLLISIONS_NUMBER, DEFAULT_MAX_COLLISIONS_NUMBER);
  }
}
