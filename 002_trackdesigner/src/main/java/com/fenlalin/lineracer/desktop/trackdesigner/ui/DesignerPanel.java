package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import com.fenlalin.lineracer.desktop.common.AbstractLineRacerGamePanel;
import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.common.Vector;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.PointType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

import fenlalin.gui.completed.Part;

/**
 * Manages all functions that are related to a track designer panel.
 */
public class DesignerPanel extends AbstractLineRacerGamePanel {

    /**
     * This is passed into paintMarkedGridPos from paintParts, so a marked check line point has the
     * same color as the check lines themselves.
     */
    public static final Color CHECK_LINE_COLOR = Color.LIGHT_GRAY.darker();

    private static final int LINE_DOT_SIZE = 6; // dot size of the grid line points
    private static final int POINTED_LINE_DOT_CIRCLE_SIZE = 10; // dot size of the circle that marks track lines that are pointed
    private static final int START_VECTOR_ARROW_SIZE = 3;

    public static final int START_POS_DOT_SIZE = 4; // dot size of the start positions
    public static final float START_POS_FONT_SIZE = 6f; // font size used when writing the start position numbers
    public static final Color START_POS_COLOR = Color.BLACK; // color used for the start position markers
    private static final int POINTED_START_POS_DOT_CIRCLE_SIZE = 8; // dot size of the circle that marks start positions that are pointed

    /**
     * Creates a new <code>DesignerPanel</code> and attaches all listeners that
     * the new panel needs.
     */
    public DesignerPanel() {
        // A single listener instance handles both plain and motion mouse events, so both kinds of
        // event act on the same listener state.
        MouseListener mouseListener = new MouseListener(this, getDesignerState());

        this.addMouseMotionListener(mouseListener);
        this.addMouseListener(mouseListener);
        this.addKeyListener(new KeyListener(this, getDesignerState()));

        this.setFocusable(true); // the panel needs the focus to receive key events

        this.setFocusTraversalKeysEnabled(false); // allow the <Tab>-Key to be used
    }

    /**
     * Returns <code>true</code> if painting is allowed. Painting is allowed if
     * someone has already started to create a new or edit an existing track.
     */
    public boolean isPaintingAllowed() {
        // Without a track there is nothing to draw. KeyListener also ignores keys in that case.
        if (getDesignerState().getTrack() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A convenience method that returns the current game state. It is in fact
     * identical to calling <code>(DesignerState)getGameState()</code>.
     */
    private DesignerState getDesignerState() {
        return (DesignerState)getGameState();
    }

    // --------------------------------------------------------
    // AWT / Swing Stuff
    // --------------------------------------------------------

    /**
     * Paints the Swing component. This method determines the needed calculation
     * and then starts some submethods to do the hard work.
     */
    protected void paintParts(Graphics g) {
        DesignerState state = getDesignerState();

        // gridSize stays 0 when painting is not allowed. It is then never used, because all the
        // grid painting below is guarded by the same check.
        int gridSize = 0;
        if (isPaintingAllowed()) {
            gridSize = state.getGridSize();
            // This runs before the base panel paints, so any grid values it computes for the
            // current grid size are ready for that pass.
            calcMaxGridPos(gridSize);
        }

        // Everything painted after this call lies on top of what the base panel draws.
        super.paintParts(g);

        if (isPaintingAllowed()) {
            // The call order sets the stacking. Later calls paint over earlier ones, so markers,
            // start positions and problem markers end up above the check lines and start vectors.
            paintCheckLines(state.getCheckLines(), gridSize, g);
            paintNewCheckLine(state.getNewCheckLine(), gridSize, g);

            paintStartVectors(state.getStartVector(),
                              state.getFinishLine(),
                              state.getFinishLineColor(),
                              gridSize, g);

            // The pointed and the selected position can be marked at the same time. Each call
            // returns early if its position or point type is null.
            paintMarkedGridPos(getPointedGridPos(),
                               state.getPointedGridPosChosenPointType(),
                               state.getBorderColor(),
                               state.getFinishLineColor(),
                               CHECK_LINE_COLOR,
                               gridSize,
                               g);

            paintMarkedGridPos(state.getSelectedGridPos(),
                               state.getSelectedGridPosChosenPointType(),
                               state.getBorderColor(),
                               state.getFinishLineColor(),
                               CHECK_LINE_COLOR,
                               gridSize,
                               g);

            // Both track line markers may be drawn in one pass. A null line is skipped.
            paintMarkedTrackLine(state.getPointedTrackLine(), gridSize, g);
            paintMarkedTrackLine(state.getSelectedTrackLine(), gridSize, g);

            paintStartPositions(state.getStartPositions(), gridSize, g);
            paintProblemMarkers(state.getTrackProblems(), gridSize, g);
        }
    }

    // --------------------------------------------------------
    // Paint Check Lines
    // --------------------------------------------------------

    /**
     * Paints the specified check lines on the screen using the
     * <code>Graphics</code> object specified in the <code>Graphics</code>
     * parameter. The current grid size must be specified because it is needed
     * to calculate the screen coordinates from the grid coordinates (because this is never
     * done in this method, but in other paintXXX() methods) and the current
     * foreground color of the <code>Graphics</code> object is changed to
     * a new color.
     * <p>
     * If the specified check lines are <code>null</code>, this method does nothing.
     *
     * @param checkLines an array containing the new check lines that are wanted
     * @param gridSize the current grid size
     * @param g a <code>Graphics</code> object
     */
    private void paintCheckLines(Line[] checkLines, int gridSize, Graphics g) {
        // A null array means there are no check lines to paint. The color is not changed in that
        // case.
        if (checkLines == null) {
            return;
        }

        // Save the current color and set the new color
        Color oldColor = changeColor(CHECK_LINE_COLOR, g);

        // Paint the check lines
        for (Line line : checkLines) {
            paintGridLine(line, gridSize, g);
        }

        // Restore the old color
        changeColor(oldColor, g);
    }

    /**
     * Paints the new check line of the current control sequence on the screen using the
     * <code>Graphics</code> object specified in the <code>Graphics</code>
     * parameter. The current grid size must be specified because it is needed
     * to calculate the screen coordinates from the grid coordinates (because this is never
     * done in this method, but in other paintXXX() methods) and the current
     * foreground color of the <code>Graphics</code> object is changed to
     * a new color.
     * <p>
     * If the specified check line is <code>null</code>, this method does nothing.
     *
     * @param newCheckLine the new check line that is wanted
     * @param gridSize the current grid size
     * @param g a <code>Graphics</code> object
     */
    private void paintNewCheckLine(Line newCheckLine, int gridSize, Graphics g)  {
        // With no check line in progress, nothing is painted and the color is left untouched.
        if (newCheckLine == null) {
            return;
        }

        // Save the current color and set the new color
        Color oldColor = changeColor(CHECK_LINE_COLOR, g);

        // Paint the line
        paintGridLine(newCheckLine, gridSize, g);

        // Restore the old color
        changeColor(oldColor, g);
    }

    // --------------------------------------------------------
    // Paint Start Vectors
    // --------------------------------------------------------

    /**
     * Paints a start vector that starts at the position which is specified by the
     * <code>startPos</code> parameter. The absolute end position of the specified
     * start vector is simply the <code>startPos</code> position including the start vector.
     */
    private void paintStartVector(Vector startVector, Point startPos, int gridSize, Graphics g) {
        // Nothing is drawn when no start vector is set. paintStartVectors then still changes and
        // restores the color.
        if (startVector == null) {
            return;
        }

        // Both ends are converted from grid to screen coordinates separately, so the arrow scales
        // with the grid size.
        Point screenStartPos = convertGridPosToScreenPos(startPos, gridSize);
        Point screenEndPos = convertGridPosToScreenPos(startVector.calcEndPos(startPos), gridSize);
        drawArrow(screenStartPos.x, screenStartPos.y, screenEndPos.x, screenEndPos.y, START_VECTOR_ARROW_SIZE, g);
    }

    /**
     * Paints the two start vectors that start at the two finish line start points.
     */
    private void paintStartVectors(Vector startVector, Line finishLine, Color finishLineColor,int gridSize, Graphics g) {
        // The same vector is drawn once from each end of the finish line. Both arrows use the
        // finish line color, and the previous color is restored afterwards.
        Color oldColor = changeColor(finishLineColor, g);
        paintStartVector(startVector, finishLine.getStartPos(), gridSize, g);
        paintStartVector(startVector, finishLine.getEndPos(), gridSize, g);
        changeColor(oldColor, g);
    }

    // --------------------------------------------------------
    // Paint Lines
    // --------------------------------------------------------

    /**
     * Paints the line that is defined by the two start and end positions specified
     * in the <code>Point</code> parameters. This method has three objectives:
     * <ol>
     * <li>Call the superclass implementation to paint the straight line</li>
     * <li>Append a dot at position of the start point</li>
     * <li>Append a dot at position of the end point</li>
     * </ol>
     */
    protected void paintGridLine(Point startPos, Point endPos, int gridSize, Graphics g) {
        // The dots are painted after the line, so they sit on top of its two ends.
        super.paintGridLine(startPos, endPos, gridSize, g);
        paintGridDot(startPos, LINE_DOT_SIZE, gridSize, g);
        paintGridDot(endPos, LINE_DOT_SIZE, gridSize, g);
    }

    /**
     * Overwritten to add the line points.
     */
    protected void paintTrackLine(Point[] outerLinePoints, Point[] innerLinePoints,
                                  Color lineColor, int gridSize, Graphics g) {
        super.paintTrackLine(outerLinePoints, innerLinePoints, lineColor, gridSize, g);

        // The point dots use the same color as their track line and are drawn after it.
        paintGridDots(outerLinePoints, LINE_DOT_SIZE, lineColor, gridSize, g);
        paintGridDots(innerLinePoints, LINE_DOT_SIZE, lineColor, gridSize, g);
    }

    /**
     * Marks the specified grid position, creating a certain grafical effect
     * (for example by paining the point filled in a different color or painting
     * a colored inner and outer border around the point).
     *
     * @param gridPos the grid position that should be marked, can also be <code>null</code>
     * @param pointType the type of point that the marked grid position is or can be
     *                  at this point, can also be <code>null</code>
     * @param borderColor the current border color of the design
     * @param finishLineColor the current finish line color of the design
     */
    protected void paintMarkedGridPos(Point gridPos, PointType pointType,
                                      Color borderColor, Color finishLineColor, Color checkLineColor,
                                      int gridSize, Graphics g) {
        // A position can only be marked when its point type is known, because the type decides the
        // color and circle size.
        if (gridPos == null || pointType == null) {
            return;
        }

        // Determine paint color and size of the point
        Color color; // color of the marker
        int circleSize; // size of the point circle
        // Every current PointType constant is handled here. The default only catches constants
        // added later, and those positions are then not marked.
        switch (pointType) {
            case OUTER_LINE_POS:
            case INNER_LINE_POS:
                color = borderColor;
                circleSize = POINTED_LINE_DOT_CIRCLE_SIZE;
                break;

            case FINISH_LINE_START_POS:
            case FINISH_LINE_END_POS:
                color = finishLineColor;
                circleSize = POINTED_LINE_DOT_CIRCLE_SIZE;
                break;

            case CHECK_LINE_START_POS:
            case CHECK_LINE_END_POS:
                color = checkLineColor;
                circleSize = POINTED_LINE_DOT_CIRCLE_SIZE;
                break;

            case START_POS:
                color = START_POS_COLOR;
                // Start positions get an 8 px circle instead of 10 px, because their dots are
                // smaller (4 px) than line dots (6 px).
                circleSize = POINTED_START_POS_DOT_CIRCLE_SIZE;
                break;

            default:
                return; // Not a point type with specialle paint colors
        }

        // Change the color of the Graphics object and paint the point circle
        Color oldColor = changeColor(color, g);
        // Only a circle is drawn around the position. The previous color is restored straight
        // after it.
        paintGridCircle(gridPos, circleSize, gridSize, g);
        changeColor(oldColor, g);
    }

    /**
     * Marks the specified track line, creating a certain grafical effect (for
     * example by painting the track line in a different color or painting
     * a rectangle around the trackline).<br>
     * The trackline is specified through the two grid position specified in
     * the <code>Point</code> parameter, and not with the real grid points of the
     * track, the screen positions that these two grid positions are transformed to.
     */
    protected void paintMarkedTrackLine(Line line, int gridSize, Graphics g) {
        if (line == null) {
            return;
        }

        // Calculate the screen position of start and end points
        Point screenStart = convertGridPosToScreenPos(line.getStartPos(), gridSize);
        // The rectangle is built from screen positions, so the 10 passed to toRectangle is in
        // screen units whatever the grid size.
        Point screenEnd = convertGridPosToScreenPos(line.getEndPos(), gridSize);

        // Create a track line rectangle with their help and paint it
        Polygon lineRect = (new Line(screenStart, screenEnd)).toRectangle(10);
        // The single dash array entry means 9 px drawn and then 9 px gap, repeating. The old
        // stroke is restored after the outline is drawn.
        Stroke oldStroke = changeStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                                                        BasicStroke.JOIN_BEVEL, 0, new float[] {9}, 0), g);
        drawPolygon(lineRect, false, g);
        changeStroke(oldStroke, g);
    }

    /**
     * Paints the specified start positions.
     */
    protected void paintStartPositions(Point[] startPositions, int gridSize, Graphics g) {
        if (startPositions == null) {
            return;
        }

        // Both font and color are swapped here and restored at the end, so later painting is not
        // affected.
        Font oldFont = changeFont(START_POS_FONT_SIZE, g);
        Color oldColor = changeColor(START_POS_COLOR, g);

        // Each label is the array index plus one. Null entries are skipped but still use up their
        // number: with entry 1 null, the labels shown are 1 and 3.
        for (int i=0; i<startPositions.length; i++) {
            Point pos = startPositions[i];
            if (pos != null) {
                paintGridDot(pos, START_POS_DOT_SIZE, gridSize, g);
                Point screenPos = convertGridPosToScreenPos(pos, gridSize);
                // The number is placed 1 px right of and 1 px above the position's screen point.
                drawString(String.valueOf(i + 1), screenPos.x + 1, screenPos.y - 1, g);
            }
        }

        changeFont(oldFont, g);
        changeColor(oldColor, g);
    }

    /**
     * Paints markers for the specified track problems on their grid positions.
     * Does nothing if the specified aray of track problems is <code>null</code>
     * and skips track problems without a grid position.
     *
     * @param problems an array containing the track problem whose positions
     *                 should be marked
     */
    protected void paintProblemMarkers(Track.Problem[] problems, int gridSize, Graphics g) {
        if (problems == null) {
            return;
        }

        // The marker part is looked up once and reused for every problem.
        Part marker = getGameConfig().getPart("problem", "problem");
        for (Track.Problem p : problems) {
            if (p.getGridPos() != null) {
                Point screenPos = convertGridPosToScreenPos(p.getGridPos(), gridSize);
                drawPart(screenPos.x, screenPos.y, 20, marker, g);
            }
        }
    }

}
