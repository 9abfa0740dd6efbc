/*
 * Carries one move's target grid point and whether that move ends in a collision;
 * LineRacerRules.isValidMove accepts this type of move.
 */
package com.fenlalin.lineracer.desktop.game;

import java.awt.Point;

import fenlalin.game.MoveInformation;

public class DriveMove implements MoveInformation {

  private Point pos;
  private boolean collision;
  
  public DriveMove(Point pos, boolean collision) {
    this.pos = pos;
    this.collision = collision;
  }
  
  public Point getPos() {
    return pos;
  }
  
  public boolean causesCollision() {
    return collision;
  }
}
