package com.fenlalin.lineracer.desktop.common;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Simple line with start and end point.
 */
public class Line
	{
	private Point startPos;
	private Point endPos;

	public Line(final Point startPos, final Point endPos)
		{
		this.startPos = startPos;
		setEndPos(endPos);
		}

	public Point getStartPos() { return startPos; }
	public Point getEndPos() { return endPos; }

	public void setEndPos(final Point endPos) { this.endPos = endPos; }

	public Point[] getPositions() { return new Point[] {startPos, endPos}; }

	@Override
	public String toString()
		{
		return "(" +
				(startPos != null ? startPos.x + "/" + startPos.y : "") +
				")-(" +
				(endPos != null ? endPos.x + "/" + endPos.y : "") +
				")";
		}

	/**
	 * Normalises to the top-left corner with non-negative size whatever the direction; (5,2)-(1,4)
	 * gives x 1, y 2, width 4, height 2.
	 */
	private Rectangle getBounds()
		{
		if (startPos == null || endPos == null) return null;

		final int leftX;
		final int width;
		if (startPos.x <= endPos.x)
			{
			leftX = startPos.x;
			width = getDeltaX();
			}
		else
			{
			leftX = endPos.x;
			width = getDeltaX() * -1;
			}

		final int topY;
		final int height;
		if (startPos.y <= endPos.y)
			{
			topY = startPos.y;
			height = getDeltaY();
			}
		else
			{
			topY = endPos.y;
			height = getDeltaY() * -1;
			}

		return new Rectangle(leftX, topY, width, height);
		}

	private int getDeltaX()
		{
		if (startPos == null || endPos == null) return 0;
		return endPos.x - startPos.x;
		}

	private int getDeltaY()
		{
		if (startPos == null || endPos == null) return 0;
		return endPos.y - startPos.y;
		}

	private double getSlope(final double deltaX, final double deltaY)
		{
		return deltaY / deltaX;
		}

	public Vector getVector()
		{
		return new Vector(getDeltaX(), getDeltaY());
		}

	public boolean contains(final Point pos)
		{
		if (pos == null || startPos == null || endPos == null) return false;

		/*
		 * Special cases
		 */

		// Line is only one place: Special case where pos is equal to startPos and endPos.
		// +-> slope is NaN for this case!
		final double deltaX = getDeltaX();
		final double deltaY = getDeltaY();
		// A single-point line takes this branch too, so only that exact point matches.
		if (deltaX == 0)
			{
			// vertical line
			if (pos.x == startPos.x && pos.y >= Math.min(startPos.y, endPos.y) && pos.y <= Math.max(startPos.y, endPos.y)) return true;
			return false;
			}
		else if (deltaY == 0)
			{
			// horizontal line
			if (pos.y == startPos.y && pos.x >= Math.min(startPos.x, endPos.x) && pos.x <= Math.max(startPos.x, endPos.x)) return true;
			return false;
			}

		/*
		 * General case
		 */

		// Optimization: Point must be within bounds of line... outcode counts the right and bottom
		// edges as inside, where Rectangle.contains would leave out an end point.
		if (getBounds().outcode(pos) != 0) return false;

		// Point must be on line segment (point/slope)
		final double slope = getSlope(deltaX, deltaY);
		// The point must satisfy the line equation exactly; for (0,0)-(4,2) the slope is 0.5, so
		// (2,1) matches and (1,0) does not.
		if (pos.y == slope * (pos.x - startPos.x) + startPos.y) return true;

		return false;
		}

	private Line2D getLine2D()
		{
		if (startPos == null || endPos == null) return null;
		return new Line2D.Double(startPos.getX(), startPos.getY(), endPos.getX(), endPos.getY());
		}

	public boolean intersectsLine(final Line otherLine)
		{
		// Tests the finite segments, whereas getIntersectionPoint works on the infinite lines.
		if (otherLine == null) return false;

		final Line2D thisLine2D = getLine2D();
		final Line2D otherline2D = otherLine.getLine2D();
		if (thisLine2D == null || otherline2D == null) return false;

		return thisLine2D.intersectsLine(otherline2D);
		}

	/**
	 * Calculates intersection point of two lines.
	 * <br/>null, if the lines are parallel or one of the (other) lines is null or has a start or end position being null.
	 */
	public Point2D getIntersectionPoint(final Line otherLine)
		{
		if (otherLine == null || startPos == null || endPos == null || otherLine.startPos == null || otherLine.endPos == null) return null;

		/*
		 * ax + by = c, e.g. 2*x + 10*y = 30
		 */

		// Line 1
		final double a1 = getDeltaY();
		final double b1 = getDeltaX() * -1;
		final double c1 = a1 * startPos.x + b1 * startPos.y;

		// Line 2
		final double a2 = otherLine.getDeltaY();
		final double b2 = otherLine.getDeltaX() * -1;
		final double c2 = a2 * otherLine.startPos.x + b2 * otherLine.startPos.y;

		/*
		 * x = (c1*b2 - c2*b1)/(a1*b2 - a2*b1)
		 * y = (a1*c2 - a2*c1)/(a1*b2 - a2*b1)
		 */
		final double determinant = a1*b2 - a2*b1;
		// Zero means parallel or collinear lines; a zero-length line also gives zero, since its a
		// and b are both 0.
		if (determinant == 0) return null;

		// The result may lie outside both segments. (0,0)-(4,2) against (0,2)-(4,0) gives
		// determinant -16 and point (2,1).
		final double x = (c1*b2 - c2*b1)/determinant;
		final double y = (a1*c2 - a2*c1)/determinant;

		return new Point2D.Double(x, y);
		}

	/**
	 * @see #getIntersectionPoint(Line)
	 * <br/>null, if the lines are parallel or one of the (other) lines is null or has a start or end position being null.
	 */
	public Point getIntersectionPointRounded(final Line otherLine)
		{
		final Point2D intersection = getIntersectionPoint(otherLine);
		if (intersection == null) return null;

		// Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
		return new Point((int)Math.round(intersection.getX()), (int)Math.round(intersection.getY()));
		}

	private static Point movePoint(final Point point, final Vector direction, final int length)
		{
		if (point == null || direction == null) return null;

		final double angle = direction.getAngle();
		// The angle is in degrees; offsets are truncated toward zero, so the moved point can fall
		// up to one pixel short on each axis.
		final int deltaX = (int)(length * Math.cos(Math.toRadians(angle)));
		final int deltaY = (int)(length * Math.sin(Math.toRadians(angle)));

		return new Point(point.x + deltaX, point.y + deltaY);
		}

	/**
	 * Extends a line to a rectangle.
	 * <br/><b>Example:</b> Width is 4:
	 * <pre>
	 * o
	 *   \
	 *     o----------o
	 *      \         |
	 *       \        |
	 *        \       |
	 *         o------o
	 *            \
	 *             \
	 *              o
	 * </pre>
	 */
	public Polygon toRectangle(final int width)
		{
		final Vector vector = getVector();
		// The two rotations give directions to either side of the line.
		final Vector aboveVector = vector.rotate(270);
		final Vector belowVector = vector.rotate(90);

		// Integer halving drops odd remainders: width 5 moves 2 to each side, giving a rectangle 4
		// wide.
		final Point startPosAbove = movePoint(startPos, aboveVector, width / 2);
		final Point startPosBelow = movePoint(startPos, belowVector, width / 2);
		final Point endPosAbove = movePoint(endPos, aboveVector, width / 2);
		final Point endPosBelow = movePoint(endPos, belowVector, width / 2);

		// Null only when the line has a null start or end.
		if (startPosAbove == null || startPosBelow == null || endPosAbove == null || endPosBelow == null) return null;

		// Corners are listed around the outline so the polygon does not cross itself.
		return new Polygon(new int[] {startPosAbove.x, endPosAbove.x, endPosBelow.x, startPosBelow.x},
				new int[] {startPosAbove.y, endPosAbove.y, endPosBelow.y, startPosBelow.y}, 4);
		}

	@Override
	public boolean equals(final Object obj)
		{
		if (obj == null || !(obj instanceof Line)) return false;

		final Line other = (Line)obj;
		if (this == other) return true;

		// A line with a null end equals only itself.
		if (getStartPos() == null || getEndPos() == null) return false;
		if (getStartPos().equals(other.getStartPos()) && getEndPos().equals(other.getEndPos())) return true;

		return false;
		}
	}
