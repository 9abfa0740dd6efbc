/*
 * Spinner for choosing a grid size between the track's minimum and maximum, moving in steps of 1
 * and starting at 10 unless told otherwise.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.common.Track;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JGridSizeSpinner extends JSpinner {

	private static final int		INITIAL_GRID_SIZE	= 10;
	private static final int		STEP_SIZE			= 1;
	
	public JGridSizeSpinner() {
		this(INITIAL_GRID_SIZE);
	}

	public JGridSizeSpinner(int inialGridSize) {
		super(new SpinnerNumberModel(inialGridSize, Track.MINIMUM_GRID_SIZE, Track.MAXIMUM_GRID_SIZE, STEP_SIZE));
	}
	
}
