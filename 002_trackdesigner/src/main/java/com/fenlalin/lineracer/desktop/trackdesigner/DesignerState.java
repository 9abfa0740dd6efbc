/*
 * Holds the editing state of a line-racer track designer: the track being edited, an undo stack of
 * earlier tracks, the grid position and track line under the mouse or selected, an in-progress
 * drag and a check line being drawn. Mouse handlers feed positions in through the setters. The
 * chosen point type then decides what a drag moves, what gets removed and which menu items are
 * enabled. A selected position always takes precedence over the pointed one. Each finished edit
 * pushes the previous track onto the undo stack, marks the main frame as changed and recomputes
 * the track problems shown in the status bar. Save and load go through TrackLoader; the game-round
 * and network callbacks are empty or return null or false.
 */
package com.fenlalin.lineracer.desktop.trackdesigner;

import com.fenlalin.lineracer.desktop.common.AbstractLineRacerGameState;
import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.common.Track.Problem;
import com.fenlalin.lineracer.desktop.common.Track.ProblemType;
import com.fenlalin.lineracer.desktop.common.TrackLoader;
import com.fenlalin.lineracer.desktop.common.Vector;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.DesignerPanel;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.LRTDMainMenu;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.LRTDStatusBar;

import hgb.gui.HGBaseDialog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;
import hgb.lib.UndoStack;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import fenlalin.MainFrame;
import fenlalin.MainMenu;
import fenlalin.game.GamePlayer;
import fenlalin.game.MoveInformation;
import fenlalin.game.completed.GameEngine;
import fenlalin.game.completed.GameManager;

/**
 * Plugs the designer into the game manager's state slot; only stopGame, save and load do real work
 * among the inherited callbacks.
 */
public class DesignerState extends AbstractLineRacerGameState {

    /**
     * Each entry is a track as it was before an edit; it is filled by addTrackToUndoStack and
     * drained by undoModification and redoModification.
     */
    private UndoStack<Track> undoStack = new UndoStack<Track>();
    /**
     * Index into pointedGridPosChooseablePointTypes; -1 means no type is chosen at the pointed
     * position.
     */
    private int pointedGridPosChosenPointTypeIndex = -1;
    /**
     * Point types at the position under the mouse, cached when that position is set; null when
     * there is no position or no track.
     */
    private PointType[] pointedGridPosChooseablePointTypes = null;
    /**
     * When not null, this position and its chosen type win over the pointed ones in every "chosen"
     * lookup.
     */
    private Point selectedGridPos = null;
    /**
     * Index into getChooseablePointTypes(selectedGridPos), which is recomputed on every read
     * rather than cached.
     */
    private int selectedGridPosChosenPointTypeIndex = -1;

    /**
     * Clone taken when a drag starts; it goes onto the undo stack only if the drag ends at a
     * different position.
     */
    private Track trackBeforeDrag = null;

    private Point dragStartGridPos = null;
    private Point dragEndGridPos = null;
    /**
     * The Point objects found in the point arrays; setDragEndGridPos moves them in place with
     * setLocation and never calls a setter to write them back.
     */
    private Point[] draggedPoints = null;
    /**
     * Type chosen when the drag began; isDragEndGridPosAllowed applies the placement rule for this
     * type.
     */
    private PointType draggedPointType = null;
    /**
     * Position of the dragged check line in getCheckLines(); -1 when no check line is being
     * dragged.
     */
    private int draggedCheckLineIndex = -1;

    private Line pointedTrackLine = null;
    /**
     * The selected line wins over the pointed one in getChosenTrackLine and
     * addPointToChosenTrackLine.
     */
    private Line selectedTrackLine = null;

    /**
     * Result of the last checkTrackProblems call; null while there is no track.
     */
    private Problem[] trackProblems = null;

    /**
     * Check line being drawn: its start is set first and its end stays null until the mouse moves
     * or the end is confirmed.
     */
    private Line newCheckLine = null;

    /**
     * Returns the designer to an empty session. The track is cleared before checkTrackProblems, so
     * the problem list becomes null and the status bar flag is cleared. The undo and redo menu
     * items are refreshed against the new, empty stack.
     */
    private void initMembers() {
        this.track = null;
        this.undoStack = new UndoStack<Track>();
        this.trackProblems = null;
        this.setBackgroundImageHidden(false);
        this.resetPointedSelectedGridPos();
        this.resetPointedSelectedTrackLine();
        this.resetDragInformation();
        this.resetNewCheckLineInformation();
        this.enableUndoRedoMenuItems();
        this.checkTrackProblems();
    }

    /**
     * The pointed types are dropped before the index is set to -1. resetSelectedGridPos then
     * copies that -1 to the selected index, so the status bar ends with no chosen type whether or
     * not a position was selected.
     */
    private void resetPointedSelectedGridPos() {
        this.pointedGridPosChooseablePointTypes = null;
        this.setPointedGridPosChosenPointTypeIndex(-1);
        this.resetSelectedGridPos();
    }

    private void resetSelectedGridPos() {
        this.setSelectedGridPos(null);
        this.setSelectedGridPosChosenPointTypeIndex(-1);
    }

    private void resetPointedSelectedTrackLine() {
        this.setPointedTrackLine(null);
        this.resetSelectedTrackLine();
    }

    private void resetSelectedTrackLine() {
        this.setSelectedTrackLine(null);
    }

    /**
     * Clears only the selection; the pointed position and pointed line stay as they are.
     */
    public void resetSelectionInformation() {
        this.resetSelectedGridPos();
        this.resetSelectedTrackLine();
    }

    /**
     * Leaves the moved points where they are; only the bookkeeping is cleared.
     */
    private void resetDragInformation() {
        this.trackBeforeDrag = null;
        this.dragStartGridPos = null;
        this.dragEndGridPos = null;
        this.draggedPoints = null;
        this.draggedPointType = null;
        this.draggedCheckLineIndex = -1;
    }

    public void resetNewCheckLineInformation() {
        this.newCheckLine = null;
    }

    /**
     * Swaps the track reference only; selection, problems and menus are not refreshed here.
     */
    public void setTrack(Track track) {
        this.track = track;
    }

    /**
     * These delegating setters need a loaded track. They neither push an undo state nor flag a
     * change, so callers do both.
     */
    public void setTrackName(String name) {
        this.track.setName(name);
    }

    public void setTrackVersion(String version) {
        this.track.setVersion(version);
    }

    public void setTrackDescriptions(HashMap<String, String> descriptions) {
        this.track.setDescriptions(descriptions);
    }

    public void setTrackAuthor(String author) {
        this.track.setAuthor(author);
    }

    public void setGridSize(int gridSize) {
        this.track.setGridSize(gridSize);
    }

    public void setGridColor(Color gridColor) {
        this.track.setGridColor(gridColor);
    }

    public void setOuterPoints(Point[] outerPoints) {
        this.track.setOuterPoints(outerPoints);
    }

    public void setInnerPoints(Point[] innerPoints) {
        this.track.setInnerPoints(innerPoints);
    }

    public void setBorderColor(Color borderColor) {
        this.track.setBorderColor(borderColor);
    }

    public void setFinishLine(Line finishLine) {
        this.track.setFinishLine(finishLine);
    }

    public void setFinishLineColor(Color finishLineColor) {
        this.track.setFinishLineColor(finishLineColor);
    }

    public void setStartPosition(Point[] startPositions) {
        this.track.setStartPositions(startPositions);
    }

    public Point[] getStartPositions() {
        return this.track.getStartPositions();
    }

    public Vector getStartVector() {
        return this.track.getStartVector();
    }

    public void setStartVector(Vector startVector) {
        this.track.setStartVector(startVector);
    }

    public Line[] getCheckLines() {
        return this.track.getCheckLines();
    }

    public void setCheckLines(Line[] checkLines) {
        this.track.setCheckLines(checkLines);
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.track.setBackgroundColor(backgroundColor);
    }

    /**
     * The undo entry is pushed before the image changes, so undo restores the previous image. The
     * image menu items are refreshed because removing and showing or hiding depend on an image
     * being present.
     */
    public void setBackgroundImageData(byte[] backgroundImageData) {
        this.addCurrentTrackToUndoStack();
        this.track.setBackgroundImageData(backgroundImageData);
        this.setTrackChanged(true);
        this.enableBackgroundImageMenuItems();
    }

    /**
     * Same order as setBackgroundImageData: undo entry first, then the change, then the menu
     * refresh.
     */
    public void removeBackgroundImage() {
        this.addCurrentTrackToUndoStack();
        this.track.setBackgroundImageData(null);
        this.setTrackChanged(true);
        this.enableBackgroundImageMenuItems();
    }

    /**
     * Call this before changing the track, so the state before the edit can be restored.
     */
    public void addCurrentTrackToUndoStack() {
        this.addTrackToUndoStack(this.getTrack());
    }

    private void addTrackToUndoStack(Track track) {
        this.undoStack.addState(track);
        this.enableUndoRedoMenuItems();
    }

    /**
     * The current track is handed to performUndo, which returns the track to restore. Positions
     * and lines selected before may not exist in that track, so all selection and any pending
     * check line are cleared and the problems are recomputed. The frame is flagged as changed even
     * when undo returns to the saved track.
     */
    public void undoModification() {
        this.setTrack(this.undoStack.performUndo(this.getTrack()));
        this.enableUndoRedoMenuItems();
        this.enableBackgroundImageMenuItems();
        this.setTrackChanged(true);
        this.resetPointedSelectedGridPos();
        this.resetPointedSelectedTrackLine();
        this.resetNewCheckLineInformation();
        this.checkTrackProblems();
    }

    /**
     * Mirrors undoModification, except that performRedo takes no current track.
     */
    public void redoModification() {
        this.setTrack(this.undoStack.performRedo());
        this.enableUndoRedoMenuItems();
        this.enableBackgroundImageMenuItems();
        this.setTrackChanged(true);
        this.resetPointedSelectedGridPos();
        this.resetPointedSelectedTrackLine();
        this.resetNewCheckLineInformation();
        this.checkTrackProblems();
    }

    private GameManager getGameManager() {
        return GameManager.getInstance();
    }

    private MainFrame getMainFrame() {
        return this.getGameManager().getMainFrame();
    }

    private MainMenu getMainMenu() {
        return this.getMainFrame().getMainMenu();
    }

    /**
     * Marks the main frame as having modifications, or clears that mark.
     */
    private void setTrackChanged(boolean changed) {
        this.getMainFrame().setChanged(changed);
    }

    /**
     * Chooses the first available type, or -1 if there is none. For a cell that is both an outer
     * point and the finish-line start, the types are [OUTER_LINE_POS, FINISH_LINE_START_POS] and
     * index 0 picks OUTER_LINE_POS.
     */
    public void setPointedGridPosChooseablePointTypes(Point pointedGridPos) {
        this.pointedGridPosChooseablePointTypes = this.getChooseablePointTypes(pointedGridPos);
        this.setPointedGridPosChosenPointTypeIndex(
                this.pointedGridPosChooseablePointTypes != null && this.pointedGridPosChooseablePointTypes.length > 0 ? 0 : -1);
    }

    /**
     * Returns null for a null array, for index -1 and for an index past the end, so callers never
     * index out of range.
     */
    public PointType getPointedGridPosChosenPointType() {
        return this.pointedGridPosChooseablePointTypes != null
                && this.pointedGridPosChosenPointTypeIndex >= 0
                && this.pointedGridPosChosenPointTypeIndex < this.pointedGridPosChooseablePointTypes.length ? 
                        this.pointedGridPosChooseablePointTypes[this.pointedGridPosChosenPointTypeIndex] : null;
    }

    /**
     * The status bar shows the pointed type only while nothing is selected, because a selection's
     * type takes precedence. The menu items are refreshed in every case.
     */
    private void setPointedGridPosChosenPointTypeIndex(int index) {
        this.pointedGridPosChosenPointTypeIndex = index;
        if(this.getSelectedGridPos() == null) {
            LRTDStatusBar.setChosenPointType(this.getPointedGridPosChosenPointType());
        }
        this.enablePointMenuItems();
    }

    /**
     * Cycles through the types of the selected position, or of the pointed one if nothing is
     * selected. With three types and index 2, the index becomes 3 and wraps to 0; from -1 it moves
     * to 0. An empty or null list sets -1.
     */
    public void chooseNextPointType() {
        PointType[] types;
        int newIndex;
        if (this.getSelectedGridPos() == null) {
            types = this.pointedGridPosChooseablePointTypes;
            newIndex = this.pointedGridPosChosenPointTypeIndex;
        } else {
            types = this.getChooseablePointTypes(this.getSelectedGridPos());
            newIndex = this.selectedGridPosChosenPointTypeIndex;
        }
        if (types == null || types.length == 0) {
            newIndex = -1;
        } else {
            newIndex++;
            if (newIndex >= types.length) {
                newIndex = 0;
            }
        }

        this.setChosenPointTypeIndex(newIndex);
    }

    /**
     * Routes the index to the selected position if there is one, otherwise to the pointed
     * position.
     */
    public void setChosenPointTypeIndex(int index) {
        if (this.getSelectedGridPos() == null) {
            this.setPointedGridPosChosenPointTypeIndex(index);
        } else {
            this.setSelectedGridPosChosenPointTypeIndex(index);
        }
    }

    /**
     * indexOf gives -1 for a type that is not present at the position, and -1 clears the choice.
     */
    public void setChosenPointType(PointType pointType) {
        int index;
        if (this.getSelectedGridPos() == null) {
            index = Arrays.asList(this.pointedGridPosChooseablePointTypes).indexOf(pointType);
        } else {
            index = Arrays.asList(this.getChooseablePointTypes(this.getSelectedGridPos())).indexOf(pointType);
        }
        this.setChosenPointTypeIndex(index);

    }

    /**
     * The selected position's type wins; the pointed type is used only when the selection yields
     * none.
     */
    private PointType getChosenPointType() {
        PointType pointType = this.getSelectedGridPosChosenPointType();
        return pointType != null ? pointType : this.getPointedGridPosChosenPointType();
    }

    /**
     * The pointed index is carried over. It names the same type only when the selected position is
     * the pointed one, because both lists are built by getChooseablePointTypes in the same order.
     */
    public void setSelectedGridPos(Point gridPos) {
        this.selectedGridPos = gridPos;
        this.setSelectedGridPosChosenPointTypeIndex(this.pointedGridPosChosenPointTypeIndex);
    }

    public Point getSelectedGridPos() {
        return this.selectedGridPos;
    }

    /**
     * Types are recomputed from the current track on each call, so the index applies to the track
     * after any edit or drag.
     */
    public PointType getSelectedGridPosChosenPointType() {
        PointType[] posUsage = this.getChooseablePointTypes(this.selectedGridPos);
        return posUsage != null && this.selectedGridPosChosenPointTypeIndex >= 0
                && this.selectedGridPosChosenPointTypeIndex < posUsage.length ? posUsage[this.selectedGridPosChosenPointTypeIndex] : null;
    }

    /**
     * Unlike the pointed variant, this always updates the status bar.
     */
    private void setSelectedGridPosChosenPointTypeIndex(int index) {
        this.selectedGridPosChosenPointTypeIndex = index;
        LRTDStatusBar.setChosenPointType(this.getSelectedGridPosChosenPointType());
        this.enablePointMenuItems();
    }
    
    public Point getDragStartGridPos() {
        return this.dragStartGridPos;
    }

    /**
     * The chosen type decides which points the drag moves. With no chosen type the drag fields are
     * cleared, so setDragEndGridPos ignores later mouse moves.
     */
    public void startDrag(Point gridPos) {
        PointType chosenPointType = this.getChosenPointType();
        this.draggedPointType = chosenPointType;
        if (chosenPointType == null) {
            this.draggedPoints = null;
            this.dragStartGridPos = null;
            return;
        }

        switch (chosenPointType) {
        case OUTER_LINE_POS:
        case INNER_LINE_POS:
            startDragTrackPoint(gridPos);
            break;
        case FINISH_LINE_START_POS:
        case FINISH_LINE_END_POS:
            startDragFinishLinePoint(gridPos);
            break;
        case CHECK_LINE_START_POS:
        case CHECK_LINE_END_POS:
            startDragCheckLinePoint(gridPos, chosenPointType);
            break;
        case START_POS:
            startDragStartPos(gridPos);
            break;
        }
    }

    /**
     * No type filter is applied, so every point at this position moves together: finish-line ends,
     * check-line ends and start positions sharing the cell follow the track point.
     */
    private void startDragTrackPoint(Point gridPos) {
        this.dragStartGridPos = gridPos;
        this.trackBeforeDrag = this.track.getClone();
        this.draggedPoints = getPointsAtPosition(gridPos, null);
    }

    /**
     * Only the finish-line end at this position is collected, so the track point underneath stays
     * where it is.
     */
    private void startDragFinishLinePoint(Point gridPos) {
        this.dragStartGridPos = gridPos;
        this.trackBeforeDrag = this.track.getClone();
        ArrayList<Point> points = new ArrayList<Point>();
        this.addPointToList(points, this.getFinishLine().getPositions(), gridPos);
        this.draggedPoints = points.toArray(new Point[0]);
    }

    private void startDragCheckLinePoint(Point gridPos, PointType pointType) {
        this.dragStartGridPos = gridPos;
        this.trackBeforeDrag = this.track.getClone();
        Line[] checkLines = this.getCheckLinesFromPoint(gridPos, pointType);
        // The index is kept in the full list, where isDragEndGridPosAllowed looks the line up.
        this.draggedCheckLineIndex = Arrays.asList(this.getCheckLines()).indexOf(checkLines[checkLines.length - 1]);
        // Only the one endpoint of the one check line moves, even if other check lines share the
        // position.
        this.draggedPoints = new Point[] {
                PointType.CHECK_LINE_START_POS.equals(pointType) ?
                        checkLines[checkLines.length - 1].getStartPos() : checkLines[checkLines.length - 1].getEndPos()
        };
    }

    /**
     * Restricted to start positions, so a track point at the same cell would not be moved.
     */
    private void startDragStartPos(Point gridPos) {
        this.dragStartGridPos = gridPos;
        this.trackBeforeDrag = this.track.getClone();
        this.draggedPoints = this.getPointsAtPosition(gridPos, new ArrayList<PointType>(Arrays.asList(PointType.START_POS)));
    }

    /**
     * An undo entry is recorded only when the drag ended somewhere other than where it started.
     * Dragging a point away and back onto its start adds no entry, and the point is back in place
     * anyway.
     */
    public void stopDrag() {
        if (this.dragStartGridPos != null && this.dragEndGridPos != null && !this.dragStartGridPos.equals(this.dragEndGridPos)) {
            this.addTrackToUndoStack(trackBeforeDrag);
            this.setTrackChanged(true);
            this.enableUndoRedoMenuItems();
            this.resetDragInformation();
            this.checkTrackProblems();
        } else {
            this.resetDragInformation();
        }
    }

    /**
     * A rejected position is ignored, so the points stay at the last allowed position and
     * dragEndGridPos keeps that value.
     */
    public void setDragEndGridPos(Point gridPos) {
        if (this.draggedPoints == null) {
            return;
        }
        if (!this.isDragEndGridPosAllowed(gridPos)) {
            return;
        }
        this.dragEndGridPos = gridPos;
        for (Point draggedPoint : this.draggedPoints) {
            draggedPoint.setLocation(gridPos);
        }
    }

    /**
     * Compares against the start or the end of each check line, depending on the type.
     */
    private Line[] getCheckLinesFromPoint(Point gridPos, PointType pointType) {
        ArrayList<Line> lines = new ArrayList<Line>();
        for (Line line : this.getCheckLines()) {
            if (gridPos.equals(
                    PointType.CHECK_LINE_START_POS.equals(pointType) ?
                            line.getStartPos() : line.getEndPos()
                    )) {
                lines.add(line);
            }
        }
        return lines.toArray(new Line[0]);
    }

    /**
     * True when the position is on the outer or the inner boundary.
     */
    private boolean isTrackLinePoint(Point gridPos) {
        if (LineRacerUtils.isPointInArray(this.getOuterPoints(), gridPos)
                || LineRacerUtils.isPointInArray(this.getInnerPoints(), gridPos)) {
            return true;
        }
        return false;
    }

    /**
     * Track points and start positions may only move onto cells that no track point or start
     * position occupies. Finish-line and check-line ends must land on a track point and may not
     * land on the other end of their own line. For example, with a finish line from (2,3) to
     * (2,7), its start cannot be dragged to (2,7).
     */
    private boolean isDragEndGridPosAllowed(Point gridPos) {
        if (this.draggedPointType == null) {
            return false;
        }

        switch (this.draggedPointType) {
        case OUTER_LINE_POS:
        case INNER_LINE_POS:
            if(this.isTrackLinePoint(gridPos) || LineRacerUtils.isPointInArray(this.getStartPositions(), gridPos)) {
                return false;
            }
            return true;
        case FINISH_LINE_START_POS:
            if(this.isTrackLinePoint(gridPos) && !gridPos.equals(this.getFinishLine().getEndPos())) {
                return true;
            }
            return false;
        case FINISH_LINE_END_POS:
            if(this.isTrackLinePoint(gridPos) && !gridPos.equals(this.getFinishLine().getStartPos())) {
                return true;
            }
            return false;
        case CHECK_LINE_START_POS:
            if(this.isTrackLinePoint(gridPos) && !gridPos.equals(this.getCheckLines()[this.draggedCheckLineIndex].getEndPos())) {
                return true;
            }
            return false;
        case CHECK_LINE_END_POS:
            if(this.isTrackLinePoint(gridPos) && !gridPos.equals(this.getCheckLines()[this.draggedCheckLineIndex].getStartPos())) {
                return true;
            }
            return false;
        case START_POS:
            if(this.isTrackLinePoint(gridPos) || LineRacerUtils.isPointInArray(this.getStartPositions(), gridPos)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public Point getDragEndGridPos() {
        return this.dragEndGridPos;
    }

    /**
     * Order matters because index 0 becomes the default choice: outer, inner, finish line, check
     * lines, then start positions. A type can appear twice, for instance when two check lines
     * start at the same cell. Returns null without a position or a track, and an empty array when
     * nothing is at the position.
     */
    public PointType[] getChooseablePointTypes(Point gridPos) {
        if (gridPos == null || this.track == null) {
            return null;
        }
        ArrayList<PointType> types = new ArrayList<PointType>();

        if(LineRacerUtils.isPointInArray(this.getOuterPoints(), gridPos)) {
            types.add(PointType.OUTER_LINE_POS);
        }
        if(LineRacerUtils.isPointInArray(this.getInnerPoints(), gridPos)) {
            types.add(PointType.INNER_LINE_POS);
        }
        Line finishLine = this.getFinishLine();
        if (gridPos.equals(finishLine.getStartPos())) {
            types.add(PointType.FINISH_LINE_START_POS);
        }
        if (gridPos.equals(finishLine.getEndPos())) {
            types.add(PointType.FINISH_LINE_END_POS);
        }
        Line[] checkLines = this.getCheckLines();
        if (checkLines != null) {
            for (Line checkLine : checkLines) {
                if (gridPos.equals(checkLine.getStartPos())) {
                    types.add(PointType.CHECK_LINE_START_POS);
                }
                if (gridPos.equals(checkLine.getEndPos())) {
                    types.add(PointType.CHECK_LINE_END_POS);
                }
            }
        }
        if(LineRacerUtils.isPointInArray(this.getStartPositions(), gridPos)) {
            types.add(PointType.START_POS);
        }

        return types.toArray(new PointType[0]);
    }

    /**
     * Gives 0 for a null position instead of dereferencing the null array.
     */
    public int getCountChooseablePointTypes(Point gridPos) {
        if (gridPos == null) {
            return 0;
        }
        return this.getChooseablePointTypes(gridPos).length;
    }

    /**
     * The selected position's list is recomputed, while the pointed list is the one cached by
     * setPointedGridPosChooseablePointTypes.
     */
    public PointType[] getChooseablePointTypes() {
        PointType[] pointTypes;
        if (this.selectedGridPos != null) {
            pointTypes = this.getChooseablePointTypes(this.selectedGridPos);
        } else {
            pointTypes = this.pointedGridPosChooseablePointTypes;
        }
        return pointTypes;
    }

    /**
     * Adds the element of the array itself, not a copy, so a drag can move it in place. Only the
     * first match in the array is taken.
     */
    private void addPointToList(ArrayList<Point> pointList, Point[] points, Point point) {
        int index = LineRacerUtils.getPointIndex(points, point);
        if (index > -1) {
            pointList.add(points[index]);
        }

    }

    /**
     * A null filter means all types. Every check line with an endpoint at the position contributes
     * that endpoint, unlike startDragCheckLinePoint, which picks one line.
     */
    private Point[] getPointsAtPosition(Point gridPos, ArrayList<PointType> pointTypes) {
        ArrayList<Point> points = new ArrayList<Point>();
        if (pointTypes == null || pointTypes.contains(PointType.OUTER_LINE_POS)) {
            this.addPointToList(points, this.getOuterPoints(), gridPos);
        }
        if (pointTypes == null || pointTypes.contains(PointType.INNER_LINE_POS)) {
            this.addPointToList(points, this.getInnerPoints(), gridPos);
        }
        if (pointTypes == null || pointTypes.contains(PointType.FINISH_LINE_START_POS)
                || pointTypes.contains(PointType.FINISH_LINE_END_POS)) {
            this.addPointToList(points, this.getFinishLine().getPositions(), gridPos);
        }
        Line[] checkLines = this.getCheckLines();
        if (checkLines != null) {
            if (pointTypes == null || pointTypes.contains(PointType.CHECK_LINE_START_POS)
                    || pointTypes.contains(PointType.CHECK_LINE_END_POS)) {
                for (Line checkLine : checkLines) {
                    this.addPointToList(points, checkLine.getPositions(), gridPos);
                }
            }
        }
        if (pointTypes == null || pointTypes.contains(PointType.START_POS)) {
            this.addPointToList(points, this.getStartPositions(), gridPos);
        }
        return points.toArray(new Point[0]);
    }

    /**
     * Removing a point and starting a check line both need a chosen point type.
     */
    private void enablePointMenuItems() {
        PointType chosenPointType = this.getChosenPointType();
        boolean enable = chosenPointType != null;
        MainMenu mainMenu = this.getMainMenu();
        mainMenu.setItemEnabled("edit.removepoint", enable);
        mainMenu.setItemEnabled("edit.addcheckline", enable);
    }

    /**
     * Adding a point needs a selected or pointed track line.
     */
    private void enableLineMenuItems() {
        Line chosenLine = this.getChosenTrackLine();
        boolean enable = chosenLine != null;
        MainMenu mainMenu = this.getMainMenu();
        mainMenu.setItemEnabled("edit.addpoint", enable);
    }

    private void enableBackgroundImageMenuItems() {
        MainMenu mainMenu = this.getMainMenu();
        mainMenu.setItemEnabled("edit.removebackgroundimage", this.isRemoveBackgroundImageAllowed());
        mainMenu.setItemEnabled("edit.showhidebackgroundimage", this.isShowHideBackgroundImageAllowed());
    }

    private void enableUndoRedoMenuItems() {
        MainMenu mainMenu = this.getMainMenu();
        mainMenu.setItemEnabled("edit.undo", this.undoStack.isUndoAvailable());
        mainMenu.setItemEnabled("edit.redo", this.undoStack.isRedoAvailable());
    }

    public boolean isRemoveBackgroundImageAllowed() {
        if(this.getBackgroundImage() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * The selected position wins; otherwise the panel's current mouse position is used.
     */
    private Point getChosenGridPos() {
        Point gridPos = this.getSelectedGridPos();
        return gridPos != null ? gridPos : this.getPointedGridPos();
    }

    /**
     * Assumes the game panel is a DesignerPanel; any other panel fails the cast.
     */
    private Point getPointedGridPos() {
        return ((DesignerPanel)this.getMainFrame().getGamePanel()).getPointedGridPos();
    }

    /**
     * Inserts a new boundary point after the chosen line's start. The mouse position is used only
     * when the mouse is on the chosen line, and is dropped if a track point already occupies it.
     * Otherwise a free grid point is searched along the line.
     */
    public void addPointToChosenTrackLine() {
        Line chosenLine = this.getSelectedTrackLine();
        Point newPoint = null;
        if (chosenLine == null) {
            chosenLine = this.getPointedTrackLine();
            newPoint = this.getPointedGridPos();
        } else if (chosenLine.equals(this.getPointedTrackLine())) {
            newPoint = this.getPointedGridPos();
        }

        if (chosenLine == null) {
            return;
        }
        if (isTrackLinePoint(newPoint)) {
            newPoint = null;
        }

        Point startPos = chosenLine.getStartPos();

        // Steps along the axis with the larger delta, in the line's direction, and rounds the other
        // coordinate, stopping before the line's end. With tan of the angle 0.5, dx = 1, 2, 3 give
        // dy = 1, 1, 2.
        if (newPoint == null) {
            Vector vector = chosenLine.getVector();
            double tanAngle = Math.tan(vector.getAngleRad());
            int stepX = vector.getDeltaX() < 0 ? -1 : 1;
            int stepY = vector.getDeltaY() < 0 ? -1 : 1;
            if (Math.abs(vector.getDeltaX()) > Math.abs(vector.getDeltaY())) {
                for (int dx = stepX; Math.abs(dx) < Math.abs(vector.getDeltaX()); dx += stepX) {
                    int dy = (int)Math.round(dx * tanAngle);
                    Point testPoint = new Point(startPos.x + dx, startPos.y + dy);
                    if (!isTrackLinePoint(testPoint)) {
                        newPoint = testPoint;
                        break;
                    }
                }
            } else {
                for (int dy = stepY; Math.abs(dy) < Math.abs(vector.getDeltaY()); dy += stepY) {
                    int dx = (int)Math.round(dy * (1.0 / tanAngle));
                    Point testPoint = new Point(startPos.x + dx, startPos.y + dy);
                    if (!isTrackLinePoint(testPoint)) {
                        newPoint = testPoint;
                        break;
                    }
                }
            }
        }

        // No free grid point lies strictly between the line's ends.
        if (newPoint == null) {
            this.showErrorDialog("err_no_possible_add_point");
            return;
        }

        // The outer array is searched first, so a start position found in both arrays is treated
        // as outer.
        int indexStartPos;
        Point[] points = getOuterPoints();
        indexStartPos = LineRacerUtils.getPointIndex(points, startPos);
        boolean useOuterPoints = true;
        if (indexStartPos == -1) {
            points = getInnerPoints();
            indexStartPos = LineRacerUtils.getPointIndex(points, startPos);
            useOuterPoints = false;
        }
        
        if(indexStartPos == -1) {
            this.showErrorDialog("err_track_line_not_found");
            return;
        }
        
        // The undo entry is pushed only after every check has passed, so a failed attempt leaves
        // the stack unchanged.
        this.addCurrentTrackToUndoStack();
        //add the point
        ArrayList<Point> pointList = new ArrayList<Point>(Arrays.asList(points));
        // Inserting at index + 1 puts the new point between the line's start and the point after
        // it in the array.
        pointList.add(indexStartPos + 1, newPoint);
        if (useOuterPoints) {
            this.setOuterPoints(pointList.toArray(new Point[0]));
        } else {
            this.setInnerPoints(pointList.toArray(new Point[0]));
        }
        // If a check line is being drawn, it now ends at the new point. No second undo entry is
        // pushed, and a copy is passed so the check line does not share the track's Point object.
        confirmNewCheckLineEndPosition(new Point(newPoint), false);
        this.resetPointedSelectedTrackLine();
        this.setTrackChanged(true);
        this.checkTrackProblems();
    }

    /**
     * Removes whatever the chosen type names at the chosen position. Boundary points and check
     * lines can be removed after a confirmation dialog; finish-line ends and start positions are
     * refused with an error.
     */
    public void removeChosenPoint() {
        PointType pointType = this.getChosenPointType();
        if (pointType == null) {
            return;
        }

        Point gridPos = this.getChosenGridPos();
        if (gridPos == null) {
            return;
        }

        switch (pointType) {
        case OUTER_LINE_POS:
        case INNER_LINE_POS:
            ArrayList<Point> points;
            if (PointType.OUTER_LINE_POS.equals(pointType)) {
                points = new ArrayList<Point>(Arrays.asList(getOuterPoints()));
            } else {
                points = new ArrayList<Point>(Arrays.asList(getInnerPoints()));
            }
            // Refused before asking, when too few points would remain or the point carries a
            // finish or check line.
            if (!checkDeleteTrackPoint(points.size())) {
                return;
            }
            if (this.showQuestionDialog("question_delete_track_point") == JOptionPane.NO_OPTION) {
                break;
            }
            this.addCurrentTrackToUndoStack();
            // Removes the first element equal to the position.
            points.remove(gridPos);
            if (PointType.OUTER_LINE_POS.equals(pointType)) {
                this.setOuterPoints(points.toArray(new Point[0]));
            } else {
                this.setInnerPoints(points.toArray(new Point[0]));
            }
            resetPointedSelectedGridPos();
            resetPointedSelectedTrackLine();
            resetNewCheckLineInformation();
            LRTDStatusBar.clearInfo();
            this.setTrackChanged(true);
            this.checkTrackProblems();
            break;
        case FINISH_LINE_START_POS:
        case FINISH_LINE_END_POS:
            this.showErrorDialog("err_delete_finish_line");
            break;
        case START_POS:
            this.showErrorDialog("err_delete_start_pos");
            break;
        case CHECK_LINE_START_POS:
        case CHECK_LINE_END_POS:
            if (this.showQuestionDialog("question_delete_check_line") == JOptionPane.NO_OPTION) {
                break;
            }
            this.addCurrentTrackToUndoStack();
            ArrayList<Line> checkLines = new ArrayList<Line>(Arrays.asList(this.getCheckLines()));
            // Only the first matching check line is removed. The break also ends the loop right
            // after the list has been modified.
            for (Line checkLine : checkLines) {
                if ((pointType == PointType.CHECK_LINE_START_POS && gridPos.equals(checkLine.getStartPos()))
                        || (pointType == PointType.CHECK_LINE_END_POS && gridPos.equals(checkLine.getEndPos()))) {
                    checkLines.remove(checkLine);
                    break;
                }
            }
            this.setCheckLines(checkLines.toArray(new Line[0]));
            resetPointedSelectedGridPos();
            resetPointedSelectedTrackLine();
            resetNewCheckLineInformation();
            LRTDStatusBar.clearInfo();
            this.setTrackChanged(true);
            this.checkTrackProblems();
            break;
        }
    }


    /**
     * Needs more than three points, so a boundary of four points can drop one and a boundary of
     * three cannot. The point also may not be a finish-line or check-line end, judged from the
     * chosen position's types.
     */
    private boolean checkDeleteTrackPoint(int countTrackPoints) {
        if (countTrackPoints <= 3) {
            this.showErrorDialog("err_to_less_track_points");
            return false;
        }

        List<PointType> pointTypes = Arrays.asList(this.getChooseablePointTypes());
        if (pointTypes.contains(PointType.FINISH_LINE_START_POS)
                || pointTypes.contains(PointType.FINISH_LINE_END_POS)
                || pointTypes.contains(PointType.CHECK_LINE_START_POS)
                || pointTypes.contains(PointType.CHECK_LINE_END_POS)) {
            this.showErrorDialog("err_other_usage_for_track_point");
            return false;
        }
        return true;
    }

    public Line getPointedTrackLine() {
        return this.pointedTrackLine;
    }

    /**
     * Both line setters refresh the add-point menu item.
     */
    public void setPointedTrackLine(Line line) {
        this.pointedTrackLine = line;
        this.enableLineMenuItems();
    }

    public Line getSelectedTrackLine() {
        return this.selectedTrackLine;
    }

    public void setSelectedTrackLine(Line line) {
        this.selectedTrackLine = line;
        this.enableLineMenuItems();
    }

    private Line getChosenTrackLine() {
        Line line = this.getSelectedTrackLine();
        return line != null ? line : this.getPointedTrackLine();
    }

    /**
     * The status bar shows a problem flag when at least one problem exists.
     */
    public void checkTrackProblems() {
        this.trackProblems = this.track != null ? this.track.getTrackProblems() : null;
        LRTDStatusBar.setProblemState(this.trackProblems != null && this.trackProblems.length > 0);
    }

    public Problem[] getTrackProblems() {
        return this.trackProblems;
    }

    /**
     * Needs checkTrackProblems to have run on a loaded track; load calls it just before this.
     */
    public Problem[] getTrackErrors() {
        Problem[] problems = this.getTrackProblems();
        ArrayList<Problem> errors = new ArrayList<Problem>();
        for(Problem problem : problems) {
            if(ProblemType.ERROR.equals(problem.getType())) {
                errors.add(problem);
            }
        }
        return errors.toArray(new Problem[0]);
    }

    /**
     * The check line starts at the chosen position with no end yet. The selection is cleared so
     * that the start point no longer counts as the chosen position.
     */
    public void setNewCheckLineStartPosition() {
        Point chosenGridPos = this.getChosenGridPos();
        if(chosenGridPos == null) {
            return;
        }
        this.newCheckLine = new Line(chosenGridPos, null);
        this.resetPointedSelectedGridPos();
        this.resetPointedSelectedTrackLine();
    }

    /**
     * Only updates the preview end; the end is checked in confirmNewCheckLineEndPosition.
     */
    public void setNewCheckLineEndPosition(Point gridPos) {
        if(gridPos == null || this.newCheckLine == null) {
            return;
        }
        this.newCheckLine.setEndPos(gridPos);
    }

    /**
     * The end must be a track point other than the start; otherwise the whole pending check line
     * is discarded. addUndo is false when the caller has already pushed an undo entry, as
     * addPointToChosenTrackLine does.
     */
    public void confirmNewCheckLineEndPosition(Point gridPos, boolean addUndo) {
        if(gridPos == null || this.newCheckLine == null) {
            return;
        }
        if (!this.isTrackLinePoint(gridPos) || gridPos.equals(this.newCheckLine.getStartPos())) {
            this.showErrorDialog("err_no_valid_check_line_point");
            resetNewCheckLineInformation();
            return;
        }
        if(addUndo) {
            addCurrentTrackToUndoStack();
        }
        this.newCheckLine.setEndPos(gridPos);
        ArrayList<Line> checkLines = new ArrayList<Line>(Arrays.asList(this.getCheckLines()));
        checkLines.add(newCheckLine);
        this.setCheckLines(checkLines.toArray(new Line[0]));
        resetNewCheckLineInformation();
        resetPointedSelectedGridPos();
        resetPointedSelectedTrackLine();
        this.setTrackChanged(true);
        this.checkTrackProblems();
    }

    public Line getNewCheckLine() {
        return this.newCheckLine;
    }

    private String getAppName() {
        return HGBaseSettings.get("appName");
    }

    private void showErrorDialog(String msgKey) {
        HGBaseDialog.printError(msgKey, this.getMainFrame());
    }

    private int showQuestionDialog(String msgKey) {
        return HGBaseDialog.showConfirmDialog(this.getMainFrame(), HGBaseText.getText(msgKey), this.getAppName());
    }

    /**
     * Rounds, turns and moves do not apply to the designer, so these callbacks do nothing.
     */
    @Override
    public void resetGame(GameEngine ge) {

    }

    @Override
    public void resetRound(GameEngine ge) {

    }

    @Override
    public void resetTurn(GameEngine ge) {

    }

    /**
     * Ending the designer session resets every field through initMembers.
     */
    @Override
    public void stopGame() {
        this.initMembers();
    }

    @Override
    public void changeState(GamePlayer player, MoveInformation move, GameEngine ge) {

    }

    @Override
    public void undoMove(GamePlayer player, MoveInformation move) {

    }

    /**
     * Writes the track under the given node and always reports 0.
     */
    @Override
    public int save(Document doc, Element node) {
        TrackLoader.saveTrack(this.track, doc, node);
        return 0;
    }

    /**
     * Replaces the track and recomputes its problems; this must come before getTrackErrors. The
     * errors are handed to the main menu, and a nonzero code is returned when there is at least
     * one error, otherwise 0.
     */
    @Override
    public int load(Node rootNode) {
        this.track = TrackLoader.loadTrack(rootNode);
        this.checkTrackProblems();
        this.enableBackgroundImageMenuItems();
        Problem[] trackErrors = getTrackErrors();
        ((LRTDMainMenu)this.getMainMenu()).setTrackErrors(trackErrors);
        return trackErrors.length > 0 ? -87225 : 0;
    }

    /**
     * The designer has no network play: these conversions return null or false.
     */
    @Override
    public String toNetworkString() {
        return null;
    }

    @Override
    public boolean fromNetworkString(String st) {
        return false;
    }

    @Override
    public String toNetworkStringMove(MoveInformation move) {
        return null;
    }

    @Override
    public MoveInformation fromNetworkStringMove(String st) {
        return null;
    }

}
