/*
 * Draws a LineRacer track onto the game panel: paintBackground fills in the track's background
 * image or color, then paintParts lays the grid lines, the outer and inner borders and the finish
 * line on top. Grid coordinates become screen pixels with a one-cell margin, so grid (0,0) sits at
 * pixel (gridSize, gridSize), and convertScreenPosToGridPos maps back. Both paint steps read the
 * current state and stop when isPaintingAllowed says no. calcMaxGridPos must run before
 * isGridPosValid or the dot and circle painters are used, since they check against maxGridPos.
 */
package com.fenlalin.lineracer.desktop.common;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

import javax.swing.ImageIcon;

import fenlalin.gui.GamePanel;
import fenlalin.gui.completed.Background;

/**
 * Common super class for all game panels used in LineRacer.
 */
public abstract class AbstractLineRacerGamePanel extends GamePanel
	{
	/**
	 * Largest valid grid position for the current field and grid size; stays null until
	 * calcMaxGridPos is called.
	 */
	private Point maxGridPos;
	/**
	 * Grid position the pointer is over, kept for subclasses; null means none.
	 */
	private Point pointedGridPos = null;

	public Point getPointedGridPos() { return pointedGridPos; }
	public void setPointedGridPos(final Point pointedGridPos) { this.pointedGridPos = pointedGridPos; }

	/**
	 * Gate for both paintBackground and paintParts; when false, neither draws any track content.
	 */
	public abstract boolean isPaintingAllowed();

	@Override
	protected void paintBackground(final Graphics g)
		{
		final AbstractLineRacerGameState state = (AbstractLineRacerGameState)getGameState();
		final Track track = state.getTrack();
		// Without a track there are no colors or images to paint.
		if (track == null || !isPaintingAllowed()) return;

		Background background;

		final Color backgroundColor = state.getBackgroundColor();
		final ImageIcon backgroundImageIcon = state.getBackgroundImage();
		if (backgroundImageIcon != null)
			{
			// A hidden image paints nothing at all; the background color is not used as a
			// fallback.
			if (state.isBackgroundImageHidden()) return;

			background = new Background("background", backgroundImageIcon, false, false, true, 100);
			}
		else
			{
			// The color is used only when the track has no image, and no color means no background
			// is drawn.
			if (backgroundColor == null) return;
			background = new Background("background", backgroundColor, true, true);
			}

		paintBackground(background, g);
		}

	@Override
	protected void paintParts(final Graphics g)
		{
		// Superclass parts come first so the grid and track are drawn over them.
		super.paintParts(g);

		if (!isPaintingAllowed()) return;

		final AbstractLineRacerGameState state = (AbstractLineRacerGameState)getGameState();
		final int gridSize = state.getGridSize();
		paintGrid(gridSize, state.getGridColor(), g);
		paintTrack(state.getOuterPoints(), state.getInnerPoints(), state.getBorderColor(), state.getFinishLine(), state.getFinishLineColor(), gridSize, g);
		}

	protected void paintHorizontalGridLines(final int fieldWidth, final int fieldHeight, final int gridSize, final Graphics g)
		{
		// Lines start one cell in, so nothing is drawn on the edge at 0; with gridSize 20 and
		// height 100, lines fall at y 20, 40, 60 and 80.
		for (int y = gridSize; y < fieldHeight; y += gridSize)
			{
			drawLine(/*x1*/0, /*y1*/y, /*x2*/fieldWidth, /*y2*/y, g);
			}
		}

	protected void paintVerticalGridLines(final int fieldWidth, final int fieldHeight, final int gridSize, final Graphics g)
		{
		for (int x = gridSize; x < fieldWidth; x += gridSize)
			{
			drawLine(/*x1*/x, /*y1*/0, /*x2*/x, /*y2*/fieldHeight, g);
			}
		}

	protected void paintGrid(final int gridSize, final Color lineColor, final Graphics g)
		{
		final int fieldWidth = getFieldWidth();
		final int fieldHeight = getFieldHeight();

		// The previous color is kept and restored afterwards so later painting is not tinted with
		// the grid color.
		final Color oldColor = changeColor(lineColor, g);
		paintHorizontalGridLines(fieldWidth, fieldHeight, gridSize, g);
		paintVerticalGridLines(fieldWidth, fieldHeight, gridSize, g);
		changeColor(oldColor, g);
		}

	protected void paintTrack(final Point[] outerLinePoints, final Point[] innerLinePoints, final Color lineColor, final Line finishLine, final Color finishLineColor, final int gridSize, final Graphics g)
		{
		paintTrackLine(outerLinePoints, innerLinePoints, lineColor, gridSize, g);
		paintFinishLine(finishLine, finishLineColor, gridSize, g);
		}

	protected void paintTrackLine(final Point[] outerLinePoints, final Point[] innerLinePoints, final Color lineColor, final int gridSize, final Graphics g)
		{
		// Both borders share one color, restored once both polygons are drawn.
		final Color oldColor = changeColor(lineColor, g);
		drawPolygon(getPolygon(outerLinePoints, gridSize), false, g);
		drawPolygon(getPolygon(innerLinePoints, gridSize), false, g);
		changeColor(oldColor, g);
		}

	protected void paintFinishLine(final Line line, final Color lineColor, final int gridSize, final Graphics g)
		{
		final Color oldColor = changeColor(lineColor, g);
		paintGridLine(line, gridSize, g);
		changeColor(oldColor, g);
		}

	protected void paintGridLine(final Line line, final int gridSize, final Graphics g)
		{
		// The finish line may be absent, and nothing is drawn then.
		if (line == null) return;

		paintGridLine(line.getStartPos(), line.getEndPos(), gridSize, g);
		}

	protected void paintGridLine(final Point startPos, final Point endPos, final int gridSize, final Graphics g)
		{
		// Either end missing means there is no segment to draw.
		if (startPos == null || endPos == null) return;

		final Point panelStartPos = convertGridPosToScreenPos(startPos, gridSize);
		final Point panelEndPos = convertGridPosToScreenPos(endPos, gridSize);

		drawLine(panelStartPos.x, panelStartPos.y, panelEndPos.x, panelEndPos.y, g);
		}

	/**
	 * Adds one cell before scaling: grid (2,3) with gridSize 10 lands on pixel (30,40).
	 */
	public static Point convertGridPosToScreenPos(final Point pos, final int gridSize)
		{
		final int screenX = (pos.x + 1) * gridSize;
		final int screenY = (pos.y + 1) * gridSize;

		return new Point(screenX, screenY);
		}

	/**
	 * Determines grid position.
	 *
	 * @param pos screen position
	 * @param gridSize size of the grid
	 * @return null, if pos is outside of field
	 */
	public Point convertScreenPosToGridPos(final Point pos, final int gridSize)
		{
		// Positions outside the field give null; the edges themselves count as inside.
		if (pos.x > getFieldWidth() || pos.x < 0 || pos.y > getFieldHeight() || pos.y < 0) return null;

		// Reverses the margin by subtracting one cell, clamped at 0: with gridSize 10, pixel
		// (25,7) gives floor 2 minus 1 = 1 and floor 0 minus 1 = -1 raised to 0, so grid (1,0).
		// Pixels in the margin cell therefore also map to row or column 0.
		final int gridPosX = Math.max((int) Math.floor(pos.getX() / gridSize) - 1, 0);
		final int gridPosY = Math.max((int) Math.floor(pos.getY() / gridSize) - 1, 0);
		return new Point(gridPosX, gridPosY);
		}

	/**
	 * Builds a screen-space polygon from grid points, skipping null entries; null or empty input
	 * yields an empty polygon.
	 */
	public static Polygon getPolygon(final Point[] gridPoints, final int gridSize)
		{
		final Polygon polygon = new Polygon();
		if (gridPoints == null || gridPoints.length == 0) return polygon;

		for (final Point gridPos : gridPoints)
			{
			if (gridPos != null)
				{
				final Point panelPos = convertGridPosToScreenPos(gridPos, gridSize);
				polygon.addPoint(panelPos.x, panelPos.y);
				}
			}

		return polygon;
		}

	protected void paintGridDot(final Point pos, final int dotSize, final int gridSize, final Graphics g)
		{
		paintGridOval(pos, dotSize, gridSize, /*filled*/true, g);
		}

	protected void paintGridCircle(final Point pos, final int circleSize, final int gridSize, final Graphics g)
		{
		paintGridOval(pos, circleSize, gridSize, /*filled*/false, g);
		}

	private void paintGridOval(final Point pos, final int size, final int gridSize, final boolean filled, final Graphics g)
		{
		// Positions outside 0..maxGridPos are skipped, which needs maxGridPos to be set.
		if (!isGridPosValid(pos)) return;

		final Point screenPos = convertGridPosToScreenPos(pos, gridSize);
		// Offsetting by half the size centers the oval on the grid point; size 6 draws a 6x6 box
		// starting 3 pixels up and left.
		final int offset = size / 2;
		drawOval(screenPos.x - offset, screenPos.y - offset, size, size, filled, g);
		}

	protected void paintGridDots(final Point[] positions, final int dotSize, final Color dotColor, final int gridSize, final Graphics g)
		{
		final Color oldColor = changeColor(dotColor, g);
		// Each entry goes through paintGridDot, where null or out-of-range positions are skipped.
		for (final Point pos : positions)
			{
			paintGridDot(pos, dotSize, gridSize, g);
			}
		changeColor(oldColor, g);
		}

	public boolean isGridPosValid(final Point gridPos) { return LineRacerUtils.isGridPosValid(gridPos, maxGridPos); }

	/**
	 * Field size divided by gridSize, minus the two margin cells; recompute when the grid size or
	 * field size changes.
	 */
	protected void calcMaxGridPos(final int gridSize) { maxGridPos = LineRacerUtils.calcMaxGridPos(gridSize, getFieldWidth(), getFieldHeight()); }
	}
