/*
 * Static helpers for LineRacer: point lookups by value, grid bounds and validity checks, Point2D
 * rounding, and player lane colors read from GameConfig keys, plus small icons built from those
 * colors. Player colors are indexed from 0, while the config keys count players from 1.
 */
package com.fenlalin.lineracer.desktop.common;

import hgb.gui.HGBaseGuiTools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import fenlalin.game.GamePlayer;
import fenlalin.game.completed.GameConfig;
import fenlalin.game.completed.GameEngine;

/**
 * Totally not object-oriented part of LineRacer.
 */
public class LineRacerUtils
	{
	private LineRacerUtils() {}

	/**
	 * Arrays.asList uses Point.equals, so points match by coordinates, not identity.
	 */
	public static boolean isPointInArray(final Point[] points, final Point point)
		{
		if (points == null || point == null) return false;
		return Arrays.asList(points).contains(point);
		}

	public static int getPointIndex(final Point[] points, final Point point)
		{
		// Returns -1 when either argument is null, as indexOf does when the point is absent.
		if (points == null || point == null) return -1;
		return Arrays.asList(points).indexOf(point);
		}

	public static boolean isPosNextToPos(final Point pos1, final Point pos2, final Vector vector)
		{
		if (pos1 == null || pos2 == null || vector == null) return false;

		// With a vertical vector, the positions count as neighbors when they share a y; with a
		// horizontal one, when they share an x.
		if (vector.isVertical())
			{
			// Same y-pos
			if (pos1.y == pos2.y) return true;
			}
		else if (vector.isHorizontal())
			{
			// Same x-pos
			if (pos1.x == pos2.x) return true;
			}
		// vector not horizontal or vertical (but diagonal eg. 3 right and 3 down...)  -> never next to each other

		return false;
		}

	public static Point calcMaxGridPos(final int gridSize, final int fieldWidth, final int fieldHeight)
		{
		// A grid size below 1 gives (0,0) instead of dividing by zero.
		if (gridSize < 1) return new Point(0, 0);
		// Two cells are removed for the screen margin: width 500 with gridSize 20 gives 25 - 2 =
		// 23, and grid x 23 lands on pixel 480.
		return new Point((fieldWidth / gridSize - 2), (fieldHeight / gridSize - 2));
		}

	public static boolean isGridPosValid(final Point gridPos, final Point maxGridPos)
		{
		// Both bounds are inclusive; maxGridPos is read only after the null and negative checks
		// pass.
		if (gridPos == null || gridPos.x < 0 || gridPos.y < 0 || gridPos.x > maxGridPos.x || gridPos.y > maxGridPos.y) return false;
		return true;
		}

	public static Point convertPoint2DToPoint(final Point2D point2d)
		{
		if (point2d == null) return null;
		// Rounds to the nearest value instead of truncating: (2.6, -1.5) becomes (3, -1).
		return new Point((int)Math.round(point2d.getX()), (int)Math.round(point2d.getY()));
		}

	public static Icon createPlayerColorIcon(final GameEngine engine, final GamePlayer player)
		{
		return createPlayerColorIcon(getPlayerLaneColor(engine, player));
		}

	public static Color getPlayerLaneColor(final GameEngine engine, final GamePlayer player)
		{
		return getPlayerLaneColor(GameConfig.getInstance(), engine.getIndexOfPlayer(player));
		}

	public static Color getPlayerLaneColor(final GameConfig gameConfig, final int playerIndex)
		{
		final Color laneColors[] = getPlayerLaneColors(gameConfig);

		// An index outside the configured players yields null rather than an exception.
		if (playerIndex < 0 || playerIndex >= laneColors.length) return null;

		return laneColors[playerIndex];
		}

	public static Color[] getPlayerLaneColors(final GameConfig gameConfig)
		{
		final ArrayList<Color> colors = new ArrayList<Color>();

		// Keys run from color_lane_player1 to color_lane_playerN, so list index 0 holds player 1's
		// color.
		for (int i=1; i <= gameConfig.getMaxPlayers(); i++)
			{
			colors.add(gameConfig.getActiveColor("color_lane_player" + i));
			}

		return colors.toArray(new Color[] {});
		}

	public static Color getCurrentPlayerLaneColor()
		{
		final Color playerColors[] = getPlayerLaneColors(GameConfig.getInstance());
		return playerColors[GameEngine.getInstance().getCurrentPlayerIndex()];
		}

	public static Icon createPlayerColorIcon(final Color color)
		{
		// ARGB pixels start transparent, so only the filled 10x10 circle is visible.
		final BufferedImage bufferedImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		final Graphics g = bufferedImage.createGraphics();
		g.setColor(color);
		g.fillOval(0, 0, 10, 10);
		return new ImageIcon(bufferedImage);
		}

	public static Icon getRankIcon(final int rank)
		{
		// use only first 3 ranks...
		if (rank < 1 || rank > 3) return null;
		// The rank number picks the image file; rank 2 loads rank2.png from /gfx/trophy.
		return HGBaseGuiTools.loadImage("/gfx/trophy/rank" + rank + ".png");
		}
	}
