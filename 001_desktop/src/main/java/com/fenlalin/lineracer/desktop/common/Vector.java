/*
 * Holds an integer displacement (deltaX, deltaY) between grid points, with helpers to apply it to
 * a point, build it from two points, compare it, rotate it and measure its direction.
 */
package com.fenlalin.lineracer.desktop.common;

import java.awt.Point;

public class Vector {

    private int deltaX;
    private int deltaY;

    public Vector(int deltaX, int deltaY) {
	this.deltaX = deltaX;
	this.deltaY = deltaY;
    }

    public int getDeltaX() {
	return deltaX;
    }

    public int getDeltaY() {
	return deltaY;
    }

    public boolean isVertical() {
	if (deltaX == 0) {
	    return true;
	}
	return false;
    }

    public boolean isHorizontal() {
	if (deltaY == 0) {
	    return true;
	}
	return false;
    }

    /**
     * True only for (0,0), since both axis checks must hold.
     */
    public boolean isZero() {
	if ((this.isVertical()) && (this.isHorizontal())) {
	    return true;
	}
	return false;
    }

    /**
     * For example, (3,-2) applied to (10,10) gives (13,8); a null start gives null.
     */
    public Point calcEndPos(Point startPos) {
	if (startPos == null) {
	    return null;
	}
	return new Point(startPos.x + this.deltaX, startPos.y + this.deltaY);
    }

    /**
     * Points from pos1 to pos2, so calcVector(a, b).calcEndPos(a) equals b.
     */
    public static Vector calcVector(Point pos1, Point pos2) {
	if ((pos1 == null) || (pos2 == null)) {
	    return null;
	}
        return new Vector(pos2.x - pos1.x, pos2.y - pos1.y);
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof Vector)) {
            return false;
        }
        Vector target = (Vector) obj;
        if (this == target) {
            return true;
        }
        if ((this.deltaX == target.deltaX) && (this.deltaY == target.deltaY)) {
            return true;
        }
        return false;
    }
    
    /**
     * Applies the standard rotation formulas and truncates each part toward zero, so results can
     * lose length. For example, (1,1) rotated by 45 degrees gives about (0, 1.414), stored as
     * (0,1).
     */
    public Vector rotate(double degrees){
    	double cosine=Math.cos(Math.toRadians(degrees));
    	double sine=Math.sin(Math.toRadians(degrees));
    	return new Vector((int)(deltaX*cosine-deltaY*sine),(int)(deltaX*sine+deltaY*cosine));    	
    }

	/**
	 * atan2 returns radians from -π to π; for example, (0,1) gives π/2, which getAngle turns into
	 * 90.
	 */
	public double getAngleRad() {
		return Math.atan2(deltaY,deltaX);
	}

	public double getAngle() {
		return Math.toDegrees(getAngleRad());
	}
}
