/*
 * Holds one race track's data (name, version, author, localized descriptions, grid, outer and
 * inner border point loops, finish line, six start positions, start vector, check lines and
 * background) and answers geometry and validation queries about it. Border point arrays are turned
 * on demand into closed loops of Line segments and AWT polygons, which isPosInside and the
 * crossed-border methods use to test positions and moves against the driveable ring between the
 * two loops. getTrackProblems runs a fixed sequence of validators that all append to one list
 * through addProblem, which drops null results, so each check can be written as a conditional
 * expression. getClone passes every field through CloneUtils, or HashMap.clone for the
 * descriptions, into the full constructor to give the undo stack its copy.
 */
package com.fenlalin.lineracer.desktop.common;

import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;
import hgb.lib.UndoStack;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Setters store the given arrays and objects as they are and getters return them directly, so a
 * caller that edits a returned array changes this track.
 */
public class Track implements UndoStack.Undoable<Track> {

    /**
     * These bounds are only checked in getGridProblems; setGridSize accepts any value, and the
     * default constructor sets 0, so a fresh track reports a grid size error until a size from 1
     * to 100 is set.
     */
    public final static int MINIMUM_GRID_SIZE = 1;
    public final static int MAXIMUM_GRID_SIZE = 100;

    /**
     * Passed with the grid size to LineRacerUtils.calcMaxGridPos in getTrackProblems to get the
     * largest grid position that the range checks accept.
     */
    public final static int FIELD_WIDTH = 1600;
    public final static int FIELD_HEIGHT = 900;

    /**
     * Severity attached to each Problem; the validators below choose it per check.
     */
    public enum ProblemType {
        WARNING,
        ERROR;
    }

    private String          name                = null;
    private String          version             = null;
    private String          author              = null;
    /**
     * Keyed by country code; after construction it is never null, because setDescriptions replaces
     * null with an empty map, and getClone relies on that when it clones the map.
     */
    private HashMap<String, String> descriptions;
    /**
     * The initializer is always overwritten, since every constructor ends in the full constructor,
     * which calls setGridSize.
     */
    private int             gridSize            = 1;
    private Color           gridColor           = null;
    /**
     * Corner points of the closed outer border in drawing order; getLines joins consecutive points
     * and closes the loop back to the first point, and innerPoints is used the same way.
     */
    private Point[]         outerPoints         = null;
    private Point[]         innerPoints         = null;
    private Color           borderColor         = null;
    private Line            finishLine          = null;
    private Color           finishLineColor     = null;
    /**
     * The validator expects exactly six entries; a null entry is reported as an undefined start
     * position rather than skipped.
     */
    private Point[]         startPositions      = null;
    /**
     * Valid only when each delta is -1, 0 or 1 and the two are not both zero, as checked in
     * getStartVectorProblems.
     */
    private Vector          startVector         = null;
    /**
     * Each check line is expected to run from a corner of one border loop to a corner of the
     * other, like the finish line.
     */
    private Line[]          checkLines          = null;
    private Color           backgroundColor     = null;
    /**
     * The decoded backgroundImage is kept in step with these bytes only through
     * setBackgroundImageData, so the raw field must not be assigned directly.
     */
    private byte[]          backgroundImageData = null;
    private ImageIcon       backgroundImage     = null;

    /**
     * Supplies an empty description map, grid size 0, light gray grid, black border and red finish
     * line colors, and null for every other field, so a new track fails several validations (grid
     * size, border points, finish line, start positions) until it is edited.
     */
    public Track() {
        this(null, null, null, new HashMap<String, String>(), 0, Color.LIGHT_GRAY, null, null, Color.BLACK, null, Color.RED, null, null, null, null, null);
    }

    /**
     * Every argument goes through its setter so that the same normalisation applies as for later
     * edits: a null description map becomes an empty one and the background bytes are decoded into
     * an image.
     */
    public Track(String name, String version, String author, HashMap<String, String> descriptions, int gridSize, Color gridColor,
            Point[] borderLineOut, Point[] borderLineIn, Color borderColor, Line finishLine, Color finishLineColor, Point[] startPositions,
            Vector startVector, Line[] checkLines, Color backgroundColor, byte[] backgroundImageData) {
        this.setName(name);
        this.setVersion(version);
        this.setAuthor(author);
        this.setDescriptions(descriptions);
        this.setGridSize(gridSize);
        this.setGridColor(gridColor);
        this.setOuterPoints(borderLineOut);
        this.setInnerPoints(borderLineIn);
        this.setBorderColor(borderColor);
        this.setFinishLine(finishLine);
        this.setFinishLineColor(finishLineColor);
        this.setStartPositions(startPositions);
        this.setStartVector(startVector);
        this.setCheckLines(checkLines);
        this.setBackgroundColor(backgroundColor);
        this.setBackgroundImageData(backgroundImageData);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Lazily creates the map so every description accessor can use it without a null check.
     */
    private void initDescriptions() {
        if (this.descriptions == null) {
            this.descriptions = new HashMap<>();
        }
    }

    /**
     * Keeps the caller's map itself rather than a copy; only null is replaced, by a new empty map.
     */
    public void setDescriptions(HashMap<String, String> descriptions) {
        this.descriptions = descriptions;
        this.initDescriptions();
    }

    /**
     * Replaces any description already stored for the same country code.
     */
    public void setDescription(String countryCode, String description) {
        this.initDescriptions();
        this.descriptions.put(countryCode, description);
    }

    public HashMap<String, String> getDescriptions() {
        this.initDescriptions();
        return descriptions;
    }

    /**
     * Returns an empty string instead of null when no description exists for the code.
     */
    public String getDescription(String countryCode) {
        this.initDescriptions();
        return this.descriptions.getOrDefault(countryCode, "");
    }

    public boolean isDescriptionAvailable(String countryCode) {
        this.initDescriptions();
        return this.descriptions.containsKey(countryCode);
    }

    /**
     * HashMap iteration order is not defined, so "first" means whichever value the map yields
     * first, not the first one added; an empty map gives an empty string.
     */
    public String getFirstDescription() {
        this.initDescriptions();
        String[] values = this.descriptions.values().toArray(new String[0]);
        return values.length > 0 ? values[0] : "";
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public int getGridSize() {
        return gridSize;
    }

    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
    }

    public Color getGridColor() {
        return gridColor;
    }

    public void setOuterPoints(Point[] outerPoints) {
        this.outerPoints = outerPoints;
    }

    public Point[] getOuterPoints() {
        return outerPoints;
    }

    /**
     * New Line objects are built on every call from the current points, so later changes to the
     * points do not affect lines already returned.
     */
    public Line[] getOuterLines() {
        return getLines(outerPoints);
    }

    private Polygon getOuterPolygon() {
        return getPolygon(outerPoints);
    }

    public void setInnerPoints(Point[] innerPoints) {
        this.innerPoints = innerPoints;
    }

    public Point[] getInnerPoints() {
        return innerPoints;
    }

    public Line[] getInnerLines() {
        return getLines(innerPoints);
    }

    private Polygon getInnerPolygon() {
        return getPolygon(innerPoints);
    }

    /**
     * Both point arrays must be non-null here, because their lengths are read and their contents
     * copied; the result lists the outer points before the inner ones.
     */
    public Point[] getTrackPoints() {
        List<Point> both = new ArrayList<>(getOuterLines().length + getInnerPoints().length);
        Collections.addAll(both, getOuterPoints());
        Collections.addAll(both, getInnerPoints());
        return both.toArray(new Point[0]);
    }

    /**
     * Null-safe because getLines returns an empty array for a null point array; the outer segments
     * come first, then the inner ones.
     */
    public Line[] getTrackLines() {
        List<Line> both = new ArrayList<>(getOuterLines().length + getInnerLines().length);
        Collections.addAll(both, getOuterLines());
        Collections.addAll(both, getInnerLines());
        return both.toArray(new Line[0]);
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setFinishLine(Line finishLine) {
        this.finishLine = finishLine;
    }

    public Line getFinishLine() {
        return finishLine;
    }

    public void setFinishLineColor(Color finishLineColor) {
        this.finishLineColor = finishLineColor;
    }

    public Color getFinishLineColor() {
        return finishLineColor;
    }

    public void setStartPositions(Point[] startPositions) {
        this.startPositions = startPositions;
    }

    public Point[] getStartPositions() {
        return startPositions;
    }

    public void setStartVector(Vector startVector) {
        this.startVector = startVector;
    }

    public Vector getStartVector() {
        return startVector;
    }

    public void setCheckLines(Line[] checkLines) {
        this.checkLines = checkLines;
    }

    public Line[] getCheckLines() {
        return checkLines;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Decodes the bytes into an ImageIcon right away so getBackgroundImage only returns the cached
     * result; null or empty data clears the image.
     */
    public void setBackgroundImageData(byte[] backgroundImageData) {
        this.backgroundImageData = backgroundImageData;
        if (backgroundImageData != null && backgroundImageData.length != 0) {
            this.backgroundImage = new ImageIcon(backgroundImageData);
        } else {
            this.backgroundImage = null;
        }
    }

    public byte[] getBackgroundImageData() {
        return backgroundImageData;
    }

    public ImageIcon getBackgroundImage() {
        return this.backgroundImage;
    }

    /**
     * The descriptions map is copied with HashMap.clone, so its keys and string values are shared,
     * which is harmless because strings are immutable.
     */
    @Override
    public Track getClone() {
        return new Track( //
                this.name, //
                this.version, //
                this.author, //
                (HashMap) this.descriptions.clone(), //
                this.gridSize, //
                CloneUtils.cloneColor(this.gridColor), //
                CloneUtils.deepClonePoints(this.outerPoints), //
                CloneUtils.deepClonePoints(this.innerPoints), //
                CloneUtils.cloneColor(this.borderColor), //
                CloneUtils.deepCloneLine(this.finishLine), //
                CloneUtils.cloneColor(this.finishLineColor), //
                CloneUtils.deepClonePoints(this.startPositions), //
                CloneUtils.cloneVector(this.startVector), //
                CloneUtils.deepCloneLines(this.checkLines), //
                CloneUtils.cloneColor(this.backgroundColor), //
                CloneUtils.cloneByteArray(this.backgroundImageData) //
        );
    }

    /**
     * A null array gives an empty polygon, which contains no point, and null entries are skipped,
     * so the polygon can have fewer vertices than the array.
     */
    private static Polygon getPolygon(Point[] points) {
        if (points == null) { return new Polygon(); }

        Polygon polygon = new Polygon();
        for (Point pos : points) {
            if (pos == null) {
                continue;
            }
            polygon.addPoint(pos.x, pos.y);
        }
        return polygon;
    }

    /**
     * Example: points A, B, C give segments AB, BC and CA; two points A, B give only AB, because a
     * closing BA would repeat it; zero or one point gives an empty array.
     */
    private static Line[] getLines(Point[] points) {
        int countPoints = points == null ? 0 : points.length;
        if (countPoints < 2) { return new Line[] {}; }

        ArrayList<Line> lines = new ArrayList<>();

        // Create lines along the points
        for (int index = 1; index < countPoints; index++) {
            // Each segment joins a point to its predecessor, so the segments follow the stored
            // point order.
            lines.add(new Line(points[index - 1], points[index]));
        }
        // Create line from the last point to the first
        if (countPoints > 2) {
            // The closing segment comes last, so for n points with n greater than 2 the array
            // holds n segments.
            lines.add(new Line(points[countPoints - 1], points[0]));
        }
        return lines.toArray(new Line[0]);
    }

    /**
     * True only when pos equals one of the given corner points, not when it merely lies on a
     * segment.
     */
    private static boolean isCornerPos(Point pos, Point[] points) {
        if (pos == null || points == null) { return false; }
        return LineRacerUtils.isPointInArray(points, pos);
    }

    /**
     * Rebuilds the closed segment loop from the points and tests each segment with Line.contains.
     */
    private static boolean isPosOnBorderLine(Point pos, Point[] points) {
        if (pos == null || points == null) { return false; }

        for (Line line : getLines(points)) {
            if (line.contains(pos)) { return true; }
        }
        return false;
    }

    /**
     * A position counts as inside only if it lies strictly within the ring between the two loops:
     * not on a corner, inside the outer polygon, outside the inner polygon, and not on any border
     * segment.
     */
    public boolean isPosInside(Point pos) {
        if (pos == null) { return false; }

        // Check if the position is a corner point of one of the border lines
        if (isCornerPos(pos, outerPoints) || isCornerPos(pos, innerPoints)) { return false; }

        // AWT Polygon.contains treats a boundary point as inside only when the interior lies
        // directly to its right or below, so points exactly on a border segment must be excluded
        // by the explicit segment test further down.
        Polygon outerPolygon = getPolygon(outerPoints);
        Polygon innerPolygon = getPolygon(innerPoints);

        // Check if the position is inside the outer polygon and not inside the inner polygon
        if (!outerPolygon.contains(pos) || innerPolygon.contains(pos)) { return false; }

        // Check if the position is on one of the border lines
        if (isPosOnBorderLine(pos, outerPoints) || isPosOnBorderLine(pos, innerPoints)) { return false; }

        // Reached only after all four exclusions failed; with null outer points the outer polygon
        // is empty, so no position is ever inside.
        return true;
    }

    /**
     * Returns null for null input, and otherwise an array (possibly empty) of the border segments
     * the line intersects, in border point order.
     */
    private static Line[] getCrossedBorderLines(Line line, Point[] points) {
        if (line == null || points == null) { return null; }

        Line[] borderLines = getLines(points);
        ArrayList<Line> crossedLines = new ArrayList<>();

        for (Line borderLine : borderLines) {
            if (line.intersectsLine(borderLine)) {
                crossedLines.add(borderLine);
            }
        }
        return crossedLines.toArray(new Line[0]);
    }

    /**
     * Outer crossings are collected before inner ones, each group in point order, so the order
     * does not reflect how close a crossing is to the start of the line.
     */
    public Line[] getCrossedBorderLines(Line line) {
        if (line == null) { return null; }

        ArrayList<Line> crossedBorderLines = new ArrayList<>();

        // Check if the line crosses the outer border line
        crossedBorderLines.addAll(Arrays.asList(getCrossedBorderLines(line, outerPoints)));

        // Check if the line crosses the inner border line
        crossedBorderLines.addAll(Arrays.asList(getCrossedBorderLines(line, innerPoints)));

        return crossedBorderLines.toArray(new Line[0]);
    }

    /**
     * Takes the first entry of the combined list, so when a move crosses both loops the outer
     * segment that comes first in point order wins, even if an inner segment is crossed earlier
     * along the move.
     */
    public Line getCrossedBorderLine(Line line) {
        if (line == null) { return null; }

        Line[] crossedBorderLines = getCrossedBorderLines(line);
        return crossedBorderLines != null && crossedBorderLines.length > 0 ? crossedBorderLines[0] : null;
    }

    public boolean crossesBorder(Line line) {
        return getCrossedBorderLine(line) != null ? true : false;
    }

    /**
     * Intersects the line with the segment chosen by getCrossedBorderLine and rounds the result to
     * a grid point; null when no segment is crossed.
     */
    public Point getBorderLineCollisionPosition(Line line) {
        Line borderLine = getCrossedBorderLine(line);
        return borderLine != null ? borderLine.getIntersectionPointRounded(line) : null;
    }

    /**
     * A track without a name is only a warning; this is the single check of the descriptive
     * attributes.
     */
    private Problem getTrackAttributeProblems() {
        return !HGBaseTools.hasContent(this.name) ? new Problem(ProblemType.WARNING, "trackerr_no_track_name") : null;
    }

    /**
     * Example: grid size 0 or 101 gives an error whose placeholders are "1" and "100"; a missing
     * grid color only warns.
     */
    private Problem[] getGridProblems() {
        ArrayList<Problem> problems = new ArrayList<>();

        // Check the grid size
        addProblem(problems,
                this.gridSize < MINIMUM_GRID_SIZE || this.gridSize > MAXIMUM_GRID_SIZE ? new Problem(ProblemType.ERROR, "trackerr_grid_size_valid", String.valueOf(MINIMUM_GRID_SIZE),
                        String.valueOf(MAXIMUM_GRID_SIZE)) : null);

        // Check if the grid color is not defined
        addProblem(problems, this.gridColor == null ? new Problem(ProblemType.WARNING, "trackerr_no_grid_color") : null);

        return problems.toArray(new Problem[0]);
    }

    /**
     * Border checks need at least three points per loop so that getLines can form a closed loop;
     * the later checks still run on shorter arrays and report whatever applies.
     */
    private Problem[] getBorderLineProblems(Point maxGridPos) {
        ArrayList<Problem> problems = new ArrayList<>();

        // Check if the outer border line has at least 3 points
        addProblem(problems,
                this.outerPoints == null || this.outerPoints.length < 3 ? new Problem(ProblemType.ERROR, "trackerr_to_less_outer_border_points")
                        : null);

        // Check if the inner border line has at least 3 points
        addProblem(problems,
                this.innerPoints == null || this.innerPoints.length < 3 ? new Problem(ProblemType.ERROR, "trackerr_to_less_inner_border_points")
                        : null);

        // Check for undefined positions, positions outside the grid and positions inside the inner border line
        if (this.outerPoints != null) {
            addNullPositionProblems(problems, this.outerPoints, "trackerr_outer_point_not_defined", null);
            addInvalidGridPosProblems(problems, this.outerPoints, maxGridPos, "trackerr_outer_point_outside_grid", null);

            // Outer corners lying inside the inner polygon and inner corners lying outside the
            // outer polygon are warned about one point at a time; null points are skipped here
            // because addNullPositionProblems already reported them.
            Polygon innerPolygon = getInnerPolygon();
            for (Point outerPoint : this.outerPoints) {
                if (outerPoint == null) {
                    continue;
                }
                addProblem(problems, innerPolygon.contains(outerPoint) ? new Problem(ProblemType.WARNING, outerPoint, "trackerr_outer_point_inside_inner_border") : null);
            }
        }
        if (this.innerPoints != null) {
            addNullPositionProblems(problems, this.innerPoints, "trackerr_inner_point_not_defined", null);
            addInvalidGridPosProblems(problems, this.innerPoints, maxGridPos, "trackerr_inner_point_outside_grid", null);

            Polygon outerPolygon = getOuterPolygon();
            for (Point innerPoint : this.innerPoints) {
                if (innerPoint == null) {
                    continue;
                }
                addProblem(problems, !outerPolygon.contains(innerPoint) ? new Problem(ProblemType.WARNING, innerPoint, "trackerr_inner_point_outside_outer_border") : null);
            }
        }

        // For the self-intersection checks the same array is passed as both source and target with
        // equalCheck true, so a segment is not compared with itself, and neighbouring segments
        // share a corner, which the endpoint test in addLineIntersectionProblems ignores.
        Line[] outerLines = getOuterLines();
        Line[] innerLines = getInnerLines();

        // Check if the outer border lines intersects itself
        addLineIntersectionProblems(problems, outerLines, outerLines, true, "trackerr_outer_line_intersection");

        // Check if the inner border lines intersects itself
        addLineIntersectionProblems(problems, innerLines, innerLines, true, "trackerr_inner_line_intersection");

        // Check if the outer and inner border lines intersects each other
        addLineIntersectionProblems(problems, outerLines, innerLines, false, "trackerr_outer_inner_line_intersection");

        // Check if the border line color is not defined
        addProblem(problems, this.borderColor == null ? new Problem(ProblemType.WARNING, "trackerr_no_border_color") : null);

        return problems.toArray(new Problem[0]);
    }

    /**
     * The finish line endpoints must be corner points of a border loop, tested by membership in
     * the point arrays rather than by lying on a segment.
     */
    private Problem[] getFinishLineProblems(Point maxGridPos) {
        ArrayList<Problem> problems = new ArrayList<>();

        // Check if a finish line is defined
        if (this.finishLine == null) {
            addProblem(problems, new Problem(ProblemType.ERROR, "trackerr_no_finish_line"));
        } else {
            // Example: a start on an outer corner and an end on an inner corner raise no warning
            // below, while both ends on outer corners trigger the "not connects outer inner"
            // warning.
            boolean startPosOnOuter = LineRacerUtils.isPointInArray(this.outerPoints, this.finishLine.getStartPos());
            boolean startPosOnInner = LineRacerUtils.isPointInArray(this.innerPoints, this.finishLine.getStartPos());
            boolean endPosOnOuter = LineRacerUtils.isPointInArray(this.outerPoints, this.finishLine.getEndPos());
            boolean endPosOnInner = LineRacerUtils.isPointInArray(this.innerPoints, this.finishLine.getEndPos());

            // Check if the finish line start pos is inside the track (on the outer or inner border line)
            addProblem(problems,
                    !startPosOnOuter && !startPosOnInner
                            ? new Problem(ProblemType.WARNING, this.finishLine.getStartPos(), "trackerr_finish_line_start_pos_not_on_track")
                            : null);

            // Check if the finish line end pos is inside the track (on the outer or inner border line)
            addProblem(problems,
                    !endPosOnOuter && !endPosOnInner
                            ? new Problem(ProblemType.WARNING, this.finishLine.getEndPos(), "trackerr_finish_line_end_pos_not_on_track")
                            : null);

            // Check if the finish line connects the outer and the inner border line
            addProblem(problems,
                    (startPosOnOuter && endPosOnOuter) || (startPosOnInner && endPosOnInner)
                            ? new Problem(ProblemType.WARNING, "trackerr_finish_not_connects_outer_inner")
                            : null);

            // Check if the finish line intersects one of the track lines in another than his start or end position
            addLineIntersectionProblems(problems, new Line[] { this.finishLine }, getTrackLines(), false, "trackerr_finish_line_intersection");

            // Check for undefined positions, positions outside the grid
            addNullPositionProblems(problems, this.finishLine.getPositions(), "trackerr_finish_line_point_not_defined", null);
            addInvalidGridPosProblems(problems, this.finishLine.getPositions(), maxGridPos, "trackerr_finish_line_outside_grid", null);
        }

        // Check if the finish line color is not defined
        addProblem(problems, this.finishLineColor == null ? new Problem(ProblemType.WARNING, "trackerr_no_finish_line_color") : null);

        return problems.toArray(new Problem[0]);
    }

    /**
     * Any count other than six is an error; each defined position is then checked on its own, with
     * a 1-based index as placeholder.
     */
    private Problem[] getStartPositionProblems(Point maxGridPos) {
        ArrayList<Problem> problems = new ArrayList<>();

        // Check if the start positions are defined (exactly 6)
        if (this.startPositions != null) {
            // Fires for more than six positions as well as fewer, because the test is inequality.
            addProblem(problems, this.startPositions.length != 6 ? new Problem(ProblemType.ERROR, "trackerr_to_less_start_positions") : null);

            for (int index = 0; index < this.startPositions.length; index++) {
                String[] posPlaceholder = new String[] { String.valueOf(index + 1) };

                // The continue skips the remaining checks for a null entry, so it produces exactly
                // one error.
                if (this.startPositions[index] == null) {
                    addProblem(problems, new Problem(ProblemType.ERROR, "trackerr_start_position_not_defined", posPlaceholder));
                    continue;
                }

                // Check if the start position is inside the track
                addProblem(problems,
                        !isPosInside(this.startPositions[index])
                                ? new Problem(ProblemType.WARNING, this.startPositions[index], "trackerr_start_position_not_inside_track", posPlaceholder)
                                : null);

                // Check if the start position is a corner on the track
                addProblem(problems,
                        LineRacerUtils.isPointInArray(this.outerPoints, this.startPositions[index]) || LineRacerUtils.isPointInArray(this.innerPoints, this.startPositions[index])
                                ? new Problem(ProblemType.WARNING, this.startPositions[index], "trackerr_start_position_is_on_border_point", posPlaceholder)
                                : null);

                // Check if the start positions are used more than once
                for (int index2 = index + 1; index2 < this.startPositions.length; index2++) {
                    // Each pair is compared once, because index2 starts after index; for example,
                    // equal positions 2 and 5 give one warning with placeholders "2" and "5". A
                    // corner start position gets both the "not inside" and the "on border point"
                    // warning, because isPosInside also rejects corners.
                    addProblem(problems,
                            this.startPositions[index].equals(this.startPositions[index2])
                                    ? new Problem(ProblemType.WARNING, this.startPositions[index], "trackerr_start_positions_multipe_usage", String.valueOf(index + 1),
                                            String.valueOf(index2 + 1))
                                    : null);
                }
            }

            // Check for positions outside the grid
            addInvalidGridPosProblems(problems, this.startPositions, maxGridPos, "trackerr_start_position_outside_grid", null);
        } else {
            addProblem(problems, new Problem(ProblemType.ERROR, "trackerr_no_start_positions"));
        }

        return problems.toArray(new Problem[0]);
    }

    /**
     * Accepts only the eight single-step directions: (1,-1) passes, while (2,0) or (0,0) gives a
     * warning; a missing vector is also only a warning.
     */
    private Problem[] getStartVectorProblems() {
        ArrayList<Problem> problems = new ArrayList<>();

        if (this.startVector == null) {
            addProblem(problems, new Problem(ProblemType.WARNING, "trackerr_no_start_vector"));
        } else {
            // Check if the start vector is valid
            addProblem(problems,
                    (this.startVector.getDeltaX() < -1 || this.startVector.getDeltaX() > 1 || this.startVector.getDeltaY() < -1 || this.startVector.getDeltaY() > 1
                            || (this.startVector.getDeltaX() == 0 && this.startVector.getDeltaY() == 0)) ? new Problem(ProblemType.WARNING, "trackerr_start_vector_invalid")
                                    : null);
        }

        return problems.toArray(new Problem[0]);
    }

    /**
     * With no check lines at all the method returns right after a single warning, so no per-line
     * checks run.
     */
    private Problem[] getCheckLineProblems(Point maxGridPos) {
        ArrayList<Problem> problems = new ArrayList<>();

        // Check if any check line is defined
        if (this.checkLines == null || this.checkLines.length == 0) {
            addProblem(problems, new Problem(ProblemType.WARNING, "trackerr_no_check_lines"));
            return problems.toArray(new Problem[0]);
        }

        // The track segments are rebuilt by getTrackLines for each check line, and the line's own
        // text is passed as placeholder to every message about it.
        for (Line line : this.checkLines) {
            boolean startPosOnOuter = LineRacerUtils.isPointInArray(this.outerPoints, line.getStartPos());
            boolean startPosOnInner = LineRacerUtils.isPointInArray(this.innerPoints, line.getStartPos());
            boolean endPosOnOuter = LineRacerUtils.isPointInArray(this.outerPoints, line.getEndPos());
            boolean endPosOnInner = LineRacerUtils.isPointInArray(this.innerPoints, line.getEndPos());

            String[] linePlaceholder = new String[] { line.toString() };

            // Check if the check line start pos is inside the track (on the outer or inner border line)
            addProblem(problems,
                    !startPosOnOuter && !startPosOnInner
                            ? new Problem(ProblemType.WARNING, line.getStartPos(), "trackerr_check_line_start_pos_not_on_track", linePlaceholder)
                            : null);

            // Check if the check line end pos is inside the track (on the outer or inner border line)
            addProblem(problems,
                    !endPosOnOuter && !endPosOnInner
                            ? new Problem(ProblemType.WARNING, line.getEndPos(), "trackerr_check_line_end_pos_not_on_track", linePlaceholder)
                            : null);

            // Check if the check line connects the outer and the inner border line
            addProblem(problems,
                    (startPosOnOuter && endPosOnOuter) || (startPosOnInner && endPosOnInner)
                            ? new Problem(ProblemType.WARNING, "trackerr_check_not_connects_outer_inner", linePlaceholder)
                            : null);

            // Check if the check line intersects one of the track lines in another than his start or end position
            addLineIntersectionProblems(problems, new Line[] { line }, getTrackLines(), false, "trackerr_check_line_intersection");

            // Check for undefined positions, positions outside the grid
            addNullPositionProblems(problems, line.getPositions(), "trackerr_check_line_point_not_defined", linePlaceholder);
            addInvalidGridPosProblems(problems, line.getPositions(), maxGridPos, "trackerr_check_line_outside_grid", linePlaceholder);
        }

        return problems.toArray(new Problem[0]);
    }

    /**
     * Accepting null lets each check pass its "condition ? problem : null" expression straight in.
     */
    private void addProblem(ArrayList<Problem> problemList, Problem problem) {
        if (problem == null) {
            return;
        }
        problemList.add(problem);
    }

    /**
     * Adds the entries in array order through addProblem, which drops null ones.
     */
    private void addProblems(ArrayList<Problem> problemList, Problem[] problems) {
        if (problems == null) {
            return;
        }
        for (Problem problem : problems) {
            addProblem(problemList, problem);
        }
    }

    /**
     * The array itself must be non-null; each null entry gives an error whose first placeholder is
     * the 0-based index, followed by any extra placeholders. For example, a null end point of a
     * check line gives "1" and then the line text.
     */
    private void addNullPositionProblems(ArrayList<Problem> problemList, Point[] gridPos, String msgKey, String[] msgPlaceholders) {
        for (int index = 0; index < gridPos.length; index++) {
            ArrayList<String> placeholders = new ArrayList<>();
            // This index is 0-based, unlike the 1-based numbering of start positions.
            placeholders.add(String.valueOf(index));
            if (msgPlaceholders != null) {
                placeholders.addAll(Arrays.asList(msgPlaceholders));
            }
            addProblem(problemList,
                    gridPos[index] == null ? new Problem(ProblemType.ERROR, msgKey, placeholders.toArray(new String[0])) : null);
        }
    }

    /**
     * Null entries are skipped because a null check reports them; each remaining position outside
     * the range from calcMaxGridPos gives an error located at that position.
     */
    private void addInvalidGridPosProblems(ArrayList<Problem> problemList, Point[] gridPos, Point maxGridPos, String msgKey, String[] msgPlaceholders) {
        for (Point pos : gridPos) {
            if (pos == null) {
                continue;
            }
            addProblem(problemList,
                    !LineRacerUtils.isGridPosValid(pos, maxGridPos) ? new Problem(ProblemType.ERROR, pos, msgKey, msgPlaceholders) : null);
        }
    }

    /**
     * A warning is added only when two lines really intersect and neither endpoint of line2 is
     * among line1's positions, so segments that only touch at a shared corner pass.
     */
    private void addLineIntersectionProblems(ArrayList<Problem> problemList, Line[] sourceLines, Line[] targetLines, boolean equalCheck, String msgKey) {
        for (Line line1 : sourceLines) {
            if (line1 == null) {
                continue;
            }
            for (Line line2 : targetLines) {
                if (line2 == null) {
                    continue;
                }
                // Every ordered pair is tested, so when the same array is both source and target,
                // a crossing of segments i and j is reported twice, once as (i, j) and once as (j,
                // i).
                addProblem(problemList,
                        (line1.equals(line2) && equalCheck) || !line1.intersectsLine(line2) ||
                                LineRacerUtils.isPointInArray(line1.getPositions(), line2.getStartPos()) ||
                                LineRacerUtils.isPointInArray(line1.getPositions(), line2.getEndPos()) ? null
                                        : new Problem(ProblemType.WARNING, msgKey, new String[] { line1.toString(), line2.toString() }));
            }
        }
    }

    /**
     * Returns an empty array for a track with no findings; the order of categories (attributes,
     * grid, borders, finish line, start positions, start vector, check lines) sets the order of
     * the result.
     */
    public Problem[] getTrackProblems() {
        ArrayList<Problem> problems = new ArrayList<>();
        // Computed once and shared by every range check, so all of them use the same grid size.
        Point maxGridPos = LineRacerUtils.calcMaxGridPos(this.gridSize, Track.FIELD_WIDTH, Track.FIELD_HEIGHT);

        // Check the track attributes
        addProblem(problems, getTrackAttributeProblems());

        // Check the grid
        addProblems(problems, getGridProblems());

        // Check the border lines
        addProblems(problems, getBorderLineProblems(maxGridPos));

        // Check the finish line
        addProblems(problems, getFinishLineProblems(maxGridPos));

        // Check the start position
        addProblems(problems, getStartPositionProblems(maxGridPos));

        // Check the start vector
        addProblems(problems, getStartVectorProblems());

        // Check the check lines
        addProblems(problems, getCheckLineProblems(maxGridPos));

        return problems.toArray(new Problem[0]);
    }

    /**
     * An inner, non-static class whose constructors are private, so only Track creates problems;
     * each instance is tied to the Track that made it.
     */
    public class Problem {
        private ProblemType type;
        private Point gridPos;
        private String msgKey;
        private String[] msgPlaceholders;

        /**
         * Calls with a Point argument bind to the grid-position constructors; calls with only
         * strings bind to the non-varargs form first, so new Problem(type, key) leaves the
         * placeholders null.
         */
        private Problem(ProblemType type, String msgKey) {
            this(type, null, msgKey, null);
        }

        private Problem(ProblemType type, String msgKey, String... msgPlaceholders) {
            this(type, null, msgKey, msgPlaceholders);
        }

        private Problem(ProblemType type, Point gridPos, String msgKey) {
            this(type, gridPos, msgKey, null);
        }

        private Problem(ProblemType type, Point gridPos, String msgKey, String... msgPlaceholders) {
            this.type = type;
            this.gridPos = gridPos;
            this.msgKey = msgKey;
            this.msgPlaceholders = msgPlaceholders;
        }

        public ProblemType getType() {
            return type;
        }

        public Point getGridPos() {
            return gridPos;
        }

        /**
         * Example: a problem at grid position (3,7) yields "3/7: " followed by the localized text
         * for its key with the placeholders filled in; without a position only the text is
         * returned.
         */
        public String getMessage() {
            return (gridPos != null ? gridPos.x + "/" + gridPos.y + ": " : "") + HGBaseText.getText(this.msgKey, this.msgPlaceholders);
        }

    }

}
