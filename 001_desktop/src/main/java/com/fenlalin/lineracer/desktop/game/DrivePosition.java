/*
 * Describes one candidate grid point for a player's next move, with flags for whether it may be
 * chosen and whether choosing it means a collision. The static helpers split an array of
 * candidates into plain point arrays.
 */
package com.fenlalin.lineracer.desktop.game;

import java.awt.Point;
import java.util.ArrayList;

public class DrivePosition {

  Point pos;
  boolean possible;
  boolean collision;
  
  public DrivePosition(Point pos, boolean possible, boolean collision) {
    this.pos = pos;
    this.possible = possible;
    this.collision = collision;
  }
  
  public Point getPos() {
    return pos;
  }
  
  public boolean isPossible() {
    return possible;
  }
  
  public boolean causesCollision() {
    return collision;
  }
  
  /**
   * Keeps the points whose possible flag equals the argument, in input order; a null array gives
   * null and an empty array gives an empty array.
   */
  private static Point[] getPositions(DrivePosition[] positions, boolean possible) {
    if(positions == null)
      return null;
    
    ArrayList<Point> returnPositions = new ArrayList<Point>();
    for(DrivePosition pos : positions) {
      if(pos.isPossible() == possible)
        returnPositions.add(pos.getPos());
    }
    
    return returnPositions.toArray(new Point[0]);
  }
  
  public static Point[] getPossiblePositions(DrivePosition[] positions) {
    return getPositions(positions, true);
  }
  
  public static Point[] getNotPossiblePositions(DrivePosition[] positions) {
    return getPositions(positions, false);
  }
}
