/*
 * Four color choosers feed a preview dialog. Any chooser action, or the button that clears the
 * background color, goes through previewChanges, and setCurrentStateValues copies all four chooser
 * colors into the designer state together. The constructor arguments are kept as the originals
 * used for restoring. Each chooser is built on its own config key, which is reset before use.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;

import hgb.gui.HGBaseFrame;
import hgb.gui.HGBaseGuiTools;
import hgb.gui.config.HGBaseConfigColorChooser;
import hgb.lib.HGBaseConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * The dialog edits the grid, border, finish line and background color.
 */
public class EditColorsDialog extends AbstractEditPreviewDialog {
	
	/**
	 * These are captured at construction and written back on cancel, on OK before its undo
	 * snapshot, or when preview is switched off.
	 */
	private Color orgGridColor, orgBorderColor, orgFinishLineColor, orgBackgroundColor;
	private HGBaseConfigColorChooser gridColor, borderColor, finishLineColor, backgroundColor;
	private JButton removeBackgroundColorButton;
	
	public EditColorsDialog(HGBaseFrame mainFrame, Color gridColor, Color borderColor, Color finishLineColor, Color backgroundColor) {
		super(mainFrame, "dlg_title_editcolors");
		this.orgGridColor = gridColor;
		this.orgBorderColor = borderColor;
		this.orgFinishLineColor = finishLineColor;
		this.orgBackgroundColor = backgroundColor;
		// The originals above and the choosers start from the same colors, so restoring before any
		// change leaves the state as it was.
		this.gridColor = createColorChooser("gridcolor", gridColor);
		this.borderColor = createColorChooser("bordercolor", borderColor);
		this.finishLineColor = createColorChooser("finishlinecolor", finishLineColor);
		this.backgroundColor = createColorChooser("backgroundcolor", backgroundColor);
		removeBackgroundColorButton = new JButton(HGBaseGuiTools.loadImage("/gfx/menu/remove.png"));
		removeBackgroundColorButton.addActionListener(this);
	}
	
	private HGBaseConfigColorChooser createColorChooser(String configKey, Color color) {
		// The config key is set to empty before the chooser is built on it; the four keys differ,
		// so resetting one does not touch another chooser.
		HGBaseConfig.set(configKey, "");
		HGBaseConfigColorChooser colorChooser = new HGBaseConfigColorChooser(configKey, color, 30);
		colorChooser.addActionListener(this);
		return colorChooser;
	}
	
	@Override
	protected boolean canLeave() {
		return true;
	}
	
	@Override
	protected JPanel createConfigPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		DialogUtils.addField(panel, MSGKEY_GRID_COLOR, gridColor);
		DialogUtils.addField(panel, "label_bordercolor", borderColor);
		DialogUtils.addField(panel, "label_finishlinecolor", finishLineColor);
		DialogUtils.addField(panel, "label_backgroundcolor", createBackgroundColorPanel());
		// Four rows: three chooser rows plus the background row, which holds its chooser and the
		// remove button.
		makeForm(panel, 4);
		return panel;
	}
	
	private JPanel createBackgroundColorPanel() {
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(backgroundColor, BorderLayout.CENTER);
		panel.add(removeBackgroundColorButton, BorderLayout.EAST);
		return panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The parent handles the preview checkbox first; chooser events then only reach the state
		// if preview is ticked.
		super.actionPerformed(ev);
		if (ev.getSource().equals(gridColor) || ev.getSource().equals(borderColor) 
				|| ev.getSource().equals(finishLineColor) || ev.getSource().equals(backgroundColor)) {
			previewChanges();
		} else if (ev.getSource().equals(removeBackgroundColorButton)) {
			// Setting the chooser to null is how the background color is removed;
			// setCurrentStateValues reads this chooser with getColor(false), unlike the other
			// three.
			backgroundColor.setColor(null);
			previewChanges();
		}
	}
	
	private void setStateValues(DesignerState state, Color gridColor, Color borderColor, Color finishLineColor, Color backgroundColor) {
		state.setGridColor(gridColor);
		state.setBorderColor(borderColor);
		state.setFinishLineColor(finishLineColor);
		state.setBackgroundColor(backgroundColor);
	}
	
	@Override
	protected void setCurrentStateValues(DesignerState state) {
		// All four setters run on every call, so previewing a change to one color also rewrites
		// the other three with their current chooser values.
		setStateValues(state, gridColor.getColor(), borderColor.getColor(), finishLineColor.getColor(), backgroundColor.getColor(false));
	}
	
	@Override
	protected void restoreStateValues(DesignerState state) {
		// Writes back the colors passed to the constructor, whatever was previewed in between.
		setStateValues(state, orgGridColor, orgBorderColor, orgFinishLineColor, orgBackgroundColor);
	}

}
