/*
 * Edits the grid size with a spinner and the grid color with a chooser, previewing both through
 * the parent. The spinner reports through stateChanged and the chooser through actionPerformed,
 * and both call previewChanges. canLeave blocks OK while any existing track point would fall
 * outside the grid for the chosen size. It also runs on every size change, so the error message
 * updates while the user scrolls the spinner.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;

import hgb.gui.HGBaseFrame;
import hgb.gui.config.HGBaseConfigColorChooser;
import hgb.lib.HGBaseText;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditGridAttributesDialog extends AbstractEditPreviewDialog implements ChangeListener {
	
	private int orgGridSize;
	private Color orgGridColor;
	private JGridSizeSpinner gridSize;
	private HGBaseConfigColorChooser gridColor;
	
	public EditGridAttributesDialog(HGBaseFrame mainFrame, int gridSize, Color gridColor) {
		super(mainFrame, "dlg_title_editgridattributes");
		this.orgGridSize = gridSize;
		this.orgGridColor = gridColor;
		this.gridSize = new JGridSizeSpinner(gridSize);
		this.gridSize.addChangeListener(this);
		this.gridColor = new HGBaseConfigColorChooser("gridcolor", gridColor, 30);
		this.gridColor.addActionListener(this);
	}
	
	@Override
	protected boolean canLeave() {
		// Every track point must lie within the grid computed for the chosen size on the fixed
		// track field area.
		Point maxGridPos = LineRacerUtils.calcMaxGridPos((int) gridSize.getValue(), Track.FIELD_WIDTH, Track.FIELD_HEIGHT);
		for (Point pos : getDesigerState().getTrack().getTrackPoints()) {
			if (!LineRacerUtils.isGridPosValid(pos, maxGridPos)) {
				// The scan stops at the first point found outside the grid; the message stays
				// until a later check passes.
				setErrorMessage(HGBaseText.getText("err_track_point_outside_grid"));
				return false;
			}
		}
		setErrorMessage("");
		return true;
	}
	
	@Override
	protected JPanel createConfigPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		DialogUtils.addField(panel, "label_gridsize", gridSize);
		DialogUtils.addField(panel, MSGKEY_GRID_COLOR, gridColor);
		makeForm(panel, 2);
		return panel;
	}
	
	@Override
	public void stateChanged(ChangeEvent ev) {
		if (ev.getSource().equals(gridSize)) {
			previewChanges();
			// The return value is ignored here; only the message side effect matters.
			canLeave(); // set error message
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		super.actionPerformed(ev);
		if (ev.getSource().equals(gridColor)) {
			previewChanges();
		}
	}
	
	private void setStateValues(DesignerState state, int gridSize, Color gridColor) {
		// Size and color are always written together, even when only one of them changed.
		state.setGridSize(gridSize);
		state.setGridColor(gridColor);
	}
	
	@Override
	protected void setCurrentStateValues(DesignerState state) {
		// Casting the spinner's Object value to int requires its model to hold Integer values.
		setStateValues(state, (int) gridSize.getValue(), gridColor.getColor());
	}
	
	@Override
	protected void restoreStateValues(DesignerState state) {
		setStateValues(state, orgGridSize, orgGridColor);
	}

}
