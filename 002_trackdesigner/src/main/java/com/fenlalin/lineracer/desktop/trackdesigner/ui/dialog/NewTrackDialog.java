/*
 * Collects name, version, author, grid size and a description per language for a new track, and on
 * OK replaces the designer state with a default rectangular track. Descriptions are kept in a map
 * keyed by language code. Editing the text area stores the text under the selected language, and
 * switching language loads that language's stored text back into the area. canLeave rejects a
 * blank name. okPressed computes the largest grid position from the grid size and field size,
 * builds the outlines, finish line, start positions and check lines from it, and then runs
 * checkTrackProblems.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.common.Vector;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.Language;

import hgb.gui.HGBaseFrame;
import hgb.gui.util.SpringUtilities;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import fenlalin.game.completed.GameConfig;
import fenlalin.game.completed.GameManager;
import fenlalin.gui.NewGameDialog;

public class NewTrackDialog extends NewGameDialog {

	public static final String			MSGKEY_GRID_SIZE_LABEL	= "label_gridsize";
	/**
	 * Gap in grid cells between the default outer and inner outlines.
	 */
	public static final int				DEFAULT_TRACK_WIDTH = 3;

	private JTextField					name;
	private JTextField					version;
	/**
	 * Language code to description text; filled by applyDescription and read back when the
	 * language changes.
	 */
	private HashMap<String, String>	trackDescriptions;
	private JComboBox<Language>		language;
	private JTextArea						description;
	private JTextField					author;
	private JGridSizeSpinner			gridSize;

	public NewTrackDialog(HGBaseFrame mainFrame, String askToSave) {
		super(mainFrame, askToSave);
	}

	@Override
	protected JPanel getDefaultPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		name = new JTextField(HGBaseText.getText("default_trackname"));
		// Every edit to the name runs checkState.
		name.getDocument().addDocumentListener(getCheckStateDocumentListener());
		version = new JTextField();
		trackDescriptions = new HashMap<>();
		description = new JTextArea(5, 30);
		description.getDocument().addDocumentListener(getApplyDescriptionListener());
		language = new JComboBox<>(Language.getAvailableLanguages());
		// The listener is registered before the initial selection, so that selection runs
		// actionPerformed and loads the still empty description for the current language.
		language.addActionListener(this);
		language.setSelectedItem(new Language(HGBaseText.getLanguage()));
		author = new JTextField();
		gridSize = new JGridSizeSpinner();
		DialogUtils.addField(panel, "label_trackname", name);
		DialogUtils.addField(panel, "label_version", version);
		panel.add(createDescriptionPromptPanel());
		panel.add(new JScrollPane(description));
		DialogUtils.addField(panel, "label_author", author);
		DialogUtils.addField(panel, MSGKEY_GRID_SIZE_LABEL, gridSize);
		// The 5 rows by 2 columns must match the cells added above; adding or removing a field
		// means changing the row count.
		SpringUtilities.makeCompactGrid(panel, 5, 2, 0, 0, 5, 5);
		return panel;
	}

	private DocumentListener getCheckStateDocumentListener() {
		return new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				checkState();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				checkState();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				checkState();
			}
		};
	}
	
	private DocumentListener getApplyDescriptionListener() {
		return new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				applyDescription();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				applyDescription();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				applyDescription();
			}
		};
	}

	private void applyDescription() {
		// Empty text is stored too, so clearing the area also clears that language's entry.
		trackDescriptions.put(getSelectedLanguage().getCode(), description.getText());
	}

	private Language getSelectedLanguage() {
		return language.getItemAt(language.getSelectedIndex());
	}
	
	private JPanel createDescriptionPromptPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		panel.add(DialogUtils.createLabel("label_description", description));
		panel.add(createLanguagePanel());
		SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 5);
		return panel;
	}

	private JPanel createLanguagePanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panel.add(DialogUtils.createLabel("label_language", language));
		panel.add(language);
		return panel;
	}

	@Override
	protected boolean canLeave() {
		// hasContent decides whether the name is acceptable. Setting an empty message on success
		// removes any earlier error text.
		if(!HGBaseTools.hasContent(name.getText())) {
			setErrorMessage(HGBaseText.getText("err_notrackname"));
			return false;
		} else {
			setErrorMessage("");
			return true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if(ev.getSource().equals(language)) {
			// setText fires the description listener, which writes the loaded text back under the
			// newly selected code, leaving the map unchanged. Unknown languages show an empty
			// area.
			description.setText(trackDescriptions.getOrDefault(getSelectedLanguage().getCode(), ""));
		}
		super.actionPerformed(ev);
	}

	private Point[] getDefaultOuterPoints(Point maxGridPos) {
		// With maxGridPos (40, 30) the outline is (0,0), (20,0), (40,0), (40,30), (0,30): the
		// field's edge, with an extra point at the middle of the top side.
		return new Point[] {
			new Point(0,0),
			new Point(maxGridPos.x / 2, 0),
			new Point(maxGridPos.x, 0),
			maxGridPos,
			new Point(0, maxGridPos.y)
		};
	}
	
	private Point[] getDefaultInnerPoints(Point maxGridPos) {
		// The same rectangle inset by 3 cells: with maxGridPos (40, 30) it is (3,3), (20,3),
		// (37,3), (37,27), (3,27).
		return new Point[] {
			new Point(DEFAULT_TRACK_WIDTH, DEFAULT_TRACK_WIDTH),
			new Point(maxGridPos.x / 2, DEFAULT_TRACK_WIDTH),
			new Point(maxGridPos.x - DEFAULT_TRACK_WIDTH, DEFAULT_TRACK_WIDTH),
			new Point(maxGridPos.x - DEFAULT_TRACK_WIDTH, maxGridPos.y - DEFAULT_TRACK_WIDTH),
			new Point(DEFAULT_TRACK_WIDTH, maxGridPos.y - DEFAULT_TRACK_WIDTH)
		};
	}
	
	private Line getDefaultFinishLine(Point maxGridPos) {
		// A vertical line at the top middle spanning the lane from the outer edge (y 0) to the
		// inner edge (y 3); with x 40 it runs from (20,0) to (20,3).
		return new Line(new Point(maxGridPos.x / 2, 0), new Point(maxGridPos.x / 2, DEFAULT_TRACK_WIDTH));
	}
	
	private Point[] getDefaultStartPositions(Point maxGridPos) {
		Point[] startPositions = new Point[6];
		// Three columns stepping left from the middle, two positions each at y 1 and 2. With
		// maxGridPos.x 40 this gives (20,1), (20,2), (19,1), (19,2), (18,1), (18,2).
		for(int row = 0; row < 3; row++) {
			int x = (maxGridPos.x / 2) - row;
			startPositions[2 * row] = new Point(x, 1);
			startPositions[2 * row + 1] = new Point(x, 2);
		}
		return startPositions;
	}
	
	private Line[] getDefaultCheckLines(Point maxGridPos) {
		// Each check line joins an outer corner to the matching inner corner, crossing the lane
		// diagonally at all four corners.
		return new Line[] {
				new Line(new Point(0, 0), new Point(DEFAULT_TRACK_WIDTH, DEFAULT_TRACK_WIDTH)),
				new Line(new Point(maxGridPos.x, 0), new Point(maxGridPos.x - DEFAULT_TRACK_WIDTH, DEFAULT_TRACK_WIDTH)),
				new Line(maxGridPos, new Point(maxGridPos.x - DEFAULT_TRACK_WIDTH, maxGridPos.y - DEFAULT_TRACK_WIDTH)),
				new Line(new Point(0, maxGridPos.y), new Point(DEFAULT_TRACK_WIDTH, maxGridPos.y - DEFAULT_TRACK_WIDTH))
		};
	}
	
	@Override
	protected void okPressed() {
		DesignerState state = (DesignerState) GameManager.getInstance().getGameState();
		// A fresh Track is set first so the following setters fill a new track rather than the
		// previous one.
		state.setTrack(new Track());
		state.setTrackName(name.getText());
		state.setTrackVersion(version.getText());
		state.setTrackDescriptions(trackDescriptions);
		state.setTrackAuthor(author.getText());
		// The spinner's number model holds ints, so the value unboxes to the chosen grid size.
		int gridSizeValue = (int)gridSize.getValue();
		state.setGridSize(gridSizeValue);
		GameConfig gameConfig = GameManager.getInstance().getGameConfig();
		// The default shapes all scale from this largest grid position, derived from the chosen
		// grid size and the configured field size.
		Point maxGridPos = LineRacerUtils.calcMaxGridPos(gridSizeValue, gameConfig.getFieldWidth(), gameConfig.getFieldHeight());
		state.setOuterPoints(getDefaultOuterPoints(maxGridPos));
		state.setInnerPoints(getDefaultInnerPoints(maxGridPos));
		state.setFinishLine(getDefaultFinishLine(maxGridPos));
		state.setStartPosition(getDefaultStartPositions(maxGridPos));
		// Initial direction is one grid step in +x.
		state.setStartVector(new Vector(1, 0));
		state.setCheckLines(getDefaultCheckLines(maxGridPos));
		// Problems are checked only after every track element is set.
		state.checkTrackProblems();
		super.okPressed();
	}

}
