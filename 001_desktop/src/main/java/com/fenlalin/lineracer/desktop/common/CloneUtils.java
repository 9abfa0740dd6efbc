/*
 * Static helpers that copy points, lines, vectors, colors and byte arrays so a copy can be changed
 * without touching the source; each returns null for null input.
 */
package com.fenlalin.lineracer.desktop.common;

import java.awt.Color;
import java.awt.Point;

/**
 * Utilities for creating a clone of different basic data types.
*/
public class CloneUtils
	{
	private CloneUtils() {}

	public static Point[] deepClonePoints(final Point[] points)
		{
		if (points == null) return null;

		// Each Point is copied, not just the array, so moving a copied point leaves the original
		// untouched.
		final Point[] clone = new Point[points.length];
		for (int i=0; i < points.length; i++)
			{
			clone[i] = new Point(points[i]);
			}

		return clone;
		}

	public static Line deepCloneLine(final Line line)
		{
		if (line == null) return null;
		// Both end points are copied, giving a line that shares no Point with the source.
		return new Line(new Point(line.getStartPos()), new Point(line.getEndPos()));
		}

	public static Line[] deepCloneLines(final Line[] lines)
		{
		if (lines == null) return null;

		final Line[] clone = new Line[lines.length];
		for (int i=0; i < lines.length; i++)
			{
			clone[i] = deepCloneLine(lines[i]);
			}

		return clone;
		}

	public static com.fenlalin.lineracer.desktop.common.Vector cloneVector(final com.fenlalin.lineracer.desktop.common.Vector vector)
		{
		if (vector == null) return null;
		return new com.fenlalin.lineracer.desktop.common.Vector(vector.getDeltaX(), vector.getDeltaY());
		}

	public static Color cloneColor(final Color color)
		{
		if (color == null) return null;
		return new Color(color.getRGB());
		}

	public static byte[] cloneByteArray(final byte[] bytes)
		{
		if (bytes == null) return null;
		// Cloning a byte array copies the values, which is enough because bytes hold no
		// references.
		return bytes.clone();
		}
	}
