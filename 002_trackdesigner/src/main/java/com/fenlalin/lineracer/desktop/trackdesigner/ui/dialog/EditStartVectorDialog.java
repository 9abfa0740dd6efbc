/*
 * Offers eight toggle buttons in a 3x3 grid, one per unit direction including the diagonals, with
 * an empty centre cell. A shared ButtonGroup keeps at most one of them selected. Clicking a button
 * stores its vector as the selection and previews it, while the original vector is kept for
 * restoring.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.common.Vector;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;

import hgb.gui.HGBaseFrame;
import hgb.gui.HGBaseGuiTools;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class EditStartVectorDialog extends AbstractEditPreviewDialog {
	
	private JToggleButton leftup, up, rightup, left, right, leftdown, down, rightdown;
	private Vector orgStartVector, selectedStartVector;
	
	public EditStartVectorDialog(HGBaseFrame mainFrame, Vector startVector) {
		super(mainFrame, "dlg_title_editstartvector");
		this.orgStartVector = startVector;
		// The selection starts at the original, so OK without any click writes the same vector
		// back.
		this.selectedStartVector = startVector;
		ButtonGroup buttonGroup = new ButtonGroup();
		leftup = createButton("leftup", new Vector(-1, -1), selectedStartVector, buttonGroup);
		up = createButton("up", new Vector(0, -1), selectedStartVector, buttonGroup);
		rightup = createButton("rightup", new Vector(1, -1), selectedStartVector, buttonGroup);
		left = createButton("left", new Vector(-1, 0), selectedStartVector, buttonGroup);
		right = createButton("right", new Vector(1, 0), selectedStartVector, buttonGroup);
		leftdown = createButton("leftdown", new Vector(-1, 1), selectedStartVector, buttonGroup);
		down = createButton("down", new Vector(0, 1), selectedStartVector, buttonGroup);
		rightdown = createButton("rightdown", new Vector(1, 1), selectedStartVector, buttonGroup);
	}
	
	private JToggleButton createButton(String imageName, Vector vector, Vector currentVector, ButtonGroup buttonGroup) {
		JToggleButton button = new JToggleButton(HGBaseGuiTools.loadImage("/gfx/menu/" + imageName + ".png"));
		buttonGroup.add(button);
		// Pre-selects the button whose vector equals the start vector passed in.
		button.setSelected(vector.equals(currentVector));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// Each listener captures its own button's vector, so the event source never needs
				// to be checked.
				selectedStartVector = vector;
				previewChanges();
			}
		});
		return button;
	}
	
	@Override
	protected JPanel createConfigPanel() {
		// Cells fill row by row, so y = -1 is the top row, which matches up = (0, -1) and down =
		// (0, 1).
		JPanel panel = new JPanel(new GridLayout(3, 3, 5, 5));
		panel.add(leftup);
		panel.add(up);
		panel.add(rightup);
		panel.add(left);
		// A blank label fills the centre cell, where the zero vector would sit.
		panel.add(new JLabel());
		panel.add(right);
		panel.add(leftdown);
		panel.add(down);
		panel.add(rightdown);
		return panel;
	}
	
	@Override
	protected void restoreStateValues(DesignerState state) {
		state.setStartVector(orgStartVector);
	}
	
	@Override
	protected void setCurrentStateValues(DesignerState state) {
		state.setStartVector(selectedStartVector);
	}
	
	@Override
	protected boolean canLeave() {
		return true;
	}
	
}
