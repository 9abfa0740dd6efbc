package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import com.fenlalin.lineracer.desktop.common.AbstractLineRacerGamePanel;
import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.PointType;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *
 * Class to listen on mouse movements on the track designer
 *
 */
public class MouseListener extends MouseAdapter {
	
	/**
	 * The designer panel
	 */
	private DesignerPanel designerPanel;
	
	/**
	 * The designer state
	 */
	private DesignerState designerState;
	
	/**
	 * Constructor
	 * 
	 * @param designerPanel the designer panel
	 * @param designerState the designer state
	 */
	public MouseListener(DesignerPanel designerPanel, DesignerState designerState) {
		this.designerPanel = designerPanel;
		this.designerState = designerState;
	}

	/**
	 * Returns the mouse pos
	 * 
	 * @return the mouse pos
	 */
	private Point getMousePos() {
		// The position comes from the panel, not from the event coordinates.
		return new Point(designerPanel.getMouseX(), designerPanel.getMouseY());
	}
	
	/**
	 * Converts the mouse pos to the corresponding grid pos
	 * 
	 * @return the grid pos
	 */
	private Point convertMousePosToGridPos() {
		return designerPanel.convertScreenPosToGridPos(getMousePos(), designerState.getGridSize());
	}
	
	/**
	 * Converts the grid pos to screen pos on the designer panel
	 * 
	 * @param gridPos the grid pos
	 * @return the screen pos
	 */
	private Point convertGridPosToScreenPos(Point gridPos) {
		return AbstractLineRacerGamePanel.convertGridPosToScreenPos(gridPos, designerState.getGridSize());
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent ev) {
		super.mouseMoved(ev);
		// Mouse handling is skipped while painting is not allowed. Only the cursor changes on
		// enter and exit still happen.
		if (!this.designerPanel.isPaintingAllowed()) {
			return;
		}
		final Point gridPos = this.convertMousePosToGridPos();
		final Point mousePos = this.getMousePos();
		// The status bar uses the pointed state from before this move is applied.
		this.setStatusBarInfo(mousePos, gridPos, null, this.designerState.getNewCheckLine(), true);
		this.setPointedGridPos(gridPos);
		// This must run after setPointedGridPos, which clears the pointed track line whenever the
		// grid position changes. Swapping the two calls would wipe out the line found here.
		this.setPointedTrackLine(mousePos);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent ev) {
		super.mousePressed(ev);
		if (!this.designerPanel.isPaintingAllowed()) {
			return;
		}
		this.designerState.startDrag(this.convertMousePosToGridPos());
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent ev) {
		super.mouseReleased(ev);
		if (!this.designerPanel.isPaintingAllowed()) {
			return;
		}
		// The drag ends first, so the status bar shows no drag start. setDragEndGridPos cleared
		// the panel's pointed position, so the position differs again and pointing is restored
		// here.
		this.designerState.stopDrag();
		final Point gridPos = this.convertMousePosToGridPos();
		this.setPointedGridPos(gridPos);
		this.setStatusBarInfo(this.getMousePos(), gridPos, null, this.designerState.getNewCheckLine(), true);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent ev) {
		super.mouseDragged(ev);
		if (!this.designerPanel.isPaintingAllowed()) {
			return;
		}
		final Point gridPos = this.convertMousePosToGridPos();
		// The drag start is passed so the status shows "start -> pos". Multiple-usage info is
		// suppressed while dragging.
		this.setDragEndGridPos(gridPos);
		this.setStatusBarInfo(this.getMousePos(), gridPos, this.designerState.getDragStartGridPos(), this.designerState.getNewCheckLine(), false);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent ev) {
		super.mouseEntered(ev);
		this.designerPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent ev) {
		super.mouseExited(ev);
		this.designerPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent ev) {
		super.mouseClicked(ev);
		if (!this.designerPanel.isPaintingAllowed()) {
			return;
		}
		// Only a single left click counts; the second event of a double click has click count 2
		// and is ignored.
		if (ev.getClickCount() == 1 && ev.getButton() == MouseEvent.BUTTON1) {
			// select point or deselect it
			final PointType pointedGridPosChosenPointType = this.designerState.getPointedGridPosChosenPointType();
			// When no point type is at the pointed position, the selection and any pending check
			// line are dropped.
			if (pointedGridPosChosenPointType == null) {
				this.designerState.setSelectedGridPos(null);
				this.designerState.resetNewCheckLineInformation();
			} else {
				final Point pointedGridPos = this.designerPanel.getPointedGridPos();
				this.designerState.setSelectedGridPos(pointedGridPos);
				this.designerState.confirmNewCheckLineEndPosition(pointedGridPos, true);
			}
			// The selected track line follows the pointed one, so clicking away from any line
			// clears it.
			this.designerState.setSelectedTrackLine(this.designerState.getPointedTrackLine());
			this.designerPanel.repaint();
			this.setStatusBarInfo(this.getMousePos(), this.convertMousePosToGridPos(), null, this.designerState.getNewCheckLine(), true);
		}
	}
	
	/**
	 * Sets additional information to statusbar
	 * 
	 * @param mousePos the mouse pos
	 * @param gridPos the grid pos
	 * @param dragStartGridPos  the drag start pos or <code>null</code>, if not dragging currently
	 * @param newCheckLine the new check line that has been drawn, <code>null</code> if no new check line
	 * @param showMultipeUsageInfo should the info be shown if multiple usage of point type is possible 
	 */
	private void setStatusBarInfo(Point mousePos, Point gridPos, Point dragStartGridPos, Line newCheckLine,
			boolean showMultipeUsageInfo) {
		LRTDStatusBar.setMousePos(mousePos);
		// With a null grid position only the mouse position is updated. The grid and info panels
		// keep their previous text.
		if (gridPos == null) {
			return;
		}
		
		LRTDStatusBar.setGridPos(gridPos, dragStartGridPos, newCheckLine);
		String infoMsgKey = null;
		if (showMultipeUsageInfo) {
			final Point selectedGridPos = this.designerState.getSelectedGridPos();
			// The selected position wins over the hovered one. More than one available point type
			// there triggers the multiple-usage hint.
			final int countChooseablePointTypes = this.designerState.getCountChooseablePointTypes(selectedGridPos != null ? selectedGridPos : gridPos);
			infoMsgKey = countChooseablePointTypes > 1 ? (selectedGridPos != null ? "info_multipleposusage_selected" : "info_multipleposusage") : null;
		}
		if (infoMsgKey != null) {
			LRTDStatusBar.setInfoText(infoMsgKey);
		} else {
			LRTDStatusBar.clearInfo();
		}
	}
	
	/**
	 * Sets the pointed grid pos in all dependent components
	 * 
	 * @param gridPos the pointed grid pos
	 */
	private void setPointedGridPos(Point gridPos) {
		if (gridPos == null) {
			return;
		}
		// Updates and the repaint happen only when the pointed cell changes, not on every pixel of
		// movement.
		if (!gridPos.equals(this.designerPanel.getPointedGridPos())) {
			this.designerPanel.setPointedGridPos(gridPos);
			this.designerState.setPointedGridPosChooseablePointTypes(gridPos);
			this.designerState.setPointedTrackLine(null);
			this.designerState.setNewCheckLineEndPosition(gridPos);
			this.designerPanel.repaint();
		}
	}
	
	/**
	 * Sets end pos of drag in all dependent components
	 * 
	 * @param gridPos end pos of drag
	 */
	private void setDragEndGridPos(Point gridPos) {
		if (gridPos == null) {
			return;
		}
		// Invalid grid positions are ignored, so the drag end keeps its last valid cell. A real
		// change clears pointing, selection and any pending check line.
		if (!gridPos.equals(this.designerState.getDragEndGridPos()) && this.designerPanel.isGridPosValid(gridPos)) {
			this.designerPanel.setPointedGridPos(null);
			this.designerState.setPointedGridPosChooseablePointTypes(null);
			this.designerState.setSelectedGridPos(null);
			this.designerState.setPointedTrackLine(null);
			this.designerState.setDragEndGridPos(gridPos);
			this.designerState.resetNewCheckLineInformation();
			this.designerPanel.repaint();
		}
	}
	
	/**
	 * Set currently pointed track line to designer state
	 * 
	 * @param mousePos the mouse pos
	 */
	private void setPointedTrackLine(Point mousePos) {
		final Line[] trackLines = this.designerState.getTrack().getTrackLines();
		Line pointedLine = null;
		for (Line line : trackLines) {
			// Lines without both endpoints cannot be hit-tested.
			if (line == null || line.getStartPos() == null || line.getEndPos() == null) {
				continue;
			}
			// create virtual rectangle for each line and check if mouse pos is inside this rect
			final Line screenLine = new Line(this.convertGridPosToScreenPos(line.getStartPos()),
					this.convertGridPosToScreenPos(line.getEndPos()));
			// The width 10 is in screen units, because the line was converted to screen
			// coordinates. The first matching line in array order wins.
			final Polygon lineRect = screenLine.toRectangle(10);
			if (lineRect.contains(mousePos)) {
				pointedLine = line;
				break;
			}
		}
		this.designerState.setPointedTrackLine(pointedLine);
		this.designerPanel.repaint();
	}
}
