/*
 * Drives the designer's edit dialogs through the frame's menu on a new default track and checks
 * what reaches the track state. Each test checks a validation message shown while typing, a live
 * preview that Cancel takes back, or that OK makes the change undoable. The last test follows a
 * track problem from the status bar icon to the marker painted on the track and to the popup list
 * of problems.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.common.Vector;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerTestBase;

import hgb.gui.config.HGBaseConfigColorChooser;
import hgb.gui.config.HGBaseConfigDialog;
import hgb.lib.HGBaseText;

class EditDialogsTest extends DesignerTestBase {

	/**
	 * Chooses the menu item with this id and returns the dialog of the given type that
	 * waitForWindow finds, so callers get the open dialog without searching for it.
	 */
	private <T extends HGBaseConfigDialog> T open(String id, Class<T> type) {
		chooseMenu(frame, id);
		return waitForWindow(type);
	}

	/**
	 * The dialog's error text is the label whose foreground equals Color.RED; a second red label
	 * in the dialog would make this lookup ambiguous.
	 */
	private String error(HGBaseConfigDialog dialog) {
		return call(() -> find(dialog, JLabel.class, l -> l.getForeground().equals(Color.RED)).getText());
	}

	/**
	 * The three text fields are taken by order: name, version, author. Emptying the name shows the
	 * error at once, before OK is pressed; after OK, undo enabled and redo disabled show the
	 * change was recorded for undo with nothing left to redo.
	 */
	@Test
	void trackAttributesChangeTheTrackAsOneUndoStep() {
		newTrack();
		EditTrackAttributesDialog dialog = open("edit.attributes", EditTrackAttributesDialog.class);
		List<JTextField> fields = call(() -> findAll(dialog, JTextField.class));
		onEdt(() -> fields.get(0).setText(""));
		assertEquals(HGBaseText.getText("err_notrackname"), error(dialog));
		onEdt(() -> {
			fields.get(0).setText("Ring");
			fields.get(1).setText("2.0");
			fields.get(2).setText("me");
		});
		click(button(dialog, "ok"));
		waitUntil(() -> !dialog.isShowing());
		onEdt(() -> {
			assertEquals("Ring", state().getTrackName());
			assertEquals("2.0", state().getTrackVersion());
			assertEquals("me", state().getTrackAuthor());
		});
		assertTrue(frame.isChanged());
		assertTrue(enabled("edit.undo"));
		assertFalse(enabled("edit.redo"));
	}

	/**
	 * The new track has grid size 10 and reaches grid position (158, 88). Size 11 gives the
	 * outside-grid error and OK leaves the dialog open, while size 8 is accepted. The second
	 * dialog checks the preview: with the check box on, size 9 is already in the state before OK,
	 * and Cancel restores 8.
	 */
	@Test
	void gridRefusesASizeThatLeavesPointsOutsideAndPreviews() {
		newTrack();
		EditGridAttributesDialog dialog = open("edit.grid", EditGridAttributesDialog.class);
		JGridSizeSpinner size = call(() -> find(dialog, JGridSizeSpinner.class, s -> true));
		onEdt(() -> size.setValue(11));
		assertEquals(HGBaseText.getText("err_track_point_outside_grid"), error(dialog));
		click(button(dialog, "ok"));
		// Still showing: OK is refused while the error stands.
		assertTrue(dialog.isShowing());
		// back to a valid size, OK takes it
		onEdt(() -> size.setValue(8));
		click(button(dialog, "ok"));
		assertFalse(dialog.isShowing());
		assertEquals(8, (int) call(() -> state().getGridSize()));
		assertTrue(enabled("edit.undo"));

		EditGridAttributesDialog again = open("edit.grid", EditGridAttributesDialog.class);
		onEdt(() -> {
			find(again, JGridSizeSpinner.class, s -> true).setValue(9);
			// The first check box found is the preview switch, as the assertion after this block
			// shows.
			find(again, JCheckBox.class, c -> true).doClick();
		});
		assertEquals(9, (int) call(() -> state().getGridSize()));
		click(button(again, "cancel"));
		assertEquals(8, (int) call(() -> state().getGridSize()));
	}

	/**
	 * Border colour is chooser 1 and finish line colour chooser 2; the first button with an icon
	 * removes the background colour, leaving it null. The yellow background is set first so both
	 * its removal and its return on Cancel can be seen; black is the new track's border colour.
	 */
	@Test
	void coloursPreviewRemoveTheBackgroundColourAndCancelPutsThemBack() {
		newTrack();
		onEdt(() -> state().setBackgroundColor(Color.YELLOW));
		EditColorsDialog dialog = open("edit.colors", EditColorsDialog.class);
		List<HGBaseConfigColorChooser> choosers = call(() -> findAll(dialog, HGBaseConfigColorChooser.class));
		onEdt(() -> {
			find(dialog, JCheckBox.class, c -> true).doClick();
			choosers.get(1).setColor(Color.BLUE);
			find(dialog, JButton.class, b -> b.getIcon() != null).doClick();
		});
		onEdt(() -> {
			assertEquals(Color.BLUE, state().getBorderColor());
			assertNull(state().getBackgroundColor());
		});
		// Cancel after a preview puts back both the border colour and the background colour
		// removed in the preview.
		click(button(dialog, "cancel"));
		onEdt(() -> {
			assertEquals(Color.BLACK, state().getBorderColor());
			assertEquals(Color.YELLOW, state().getBackgroundColor());
		});

		EditColorsDialog again = open("edit.colors", EditColorsDialog.class);
		onEdt(() -> findAll(again, HGBaseConfigColorChooser.class).get(2).setColor(Color.GREEN));
		// Without a preview, OK applies only the changed finish line colour; the background stays
		// yellow.
		click(button(again, "ok"));
		onEdt(() -> {
			assertEquals(Color.GREEN, state().getFinishLineColor());
			assertEquals(Color.YELLOW, state().getBackgroundColor());
		});
		assertTrue(frame.isChanged());

		// OK after a preview is one step, and undo takes it back
		EditColorsDialog previewed = open("edit.colors", EditColorsDialog.class);
		onEdt(() -> {
			find(previewed, JCheckBox.class, c -> true).doClick();
			findAll(previewed, HGBaseConfigColorChooser.class).get(1).setColor(Color.BLUE);
		});
		// OK after a preview: a single undo brings the border back to black, so preview and OK
		// together count as one step.
		click(button(previewed, "ok"));
		assertEquals(Color.BLUE, call(() -> state().getBorderColor()));
		click(menuItem(frame, "edit.undo"));
		assertEquals(Color.BLACK, call(() -> state().getBorderColor()));
	}

	/**
	 * Check boxes are JToggleButtons too, so they are removed before counting the eight direction
	 * buttons. Button 4 starts selected for the default vector (1, 0); button 1 gives (0, -1), and
	 * in the next test button 6 gives (0, 1).
	 */
	@Test
	void startVectorChoosesOneOfEightDirections() {
		newTrack();
		EditStartVectorDialog dialog = open("edit.startvector", EditStartVectorDialog.class);
		List<JToggleButton> buttons = call(() -> findAll(dialog, JToggleButton.class));
		buttons.removeIf(b -> b instanceof JCheckBox);
		assertEquals(8, buttons.size());
		assertTrue(buttons.get(4).isSelected());
		click(buttons.get(1));
		click(button(dialog, "ok"));
		assertEquals(new Vector(0, -1), call(() -> state().getStartVector()));
		assertTrue(enabled("edit.undo"));
	}

	/**
	 * Two steps: grid 10 to 9, then start vector (1, 0) to (0, 1). The first undo reverts only the
	 * vector, the second the grid, after which undo is disabled; two redos reapply both in order
	 * and leave redo disabled.
	 */
	@Test
	void undoAndRedoStepThroughTheChangesInOrder() {
		newTrack();
		EditGridAttributesDialog grid = open("edit.grid", EditGridAttributesDialog.class);
		onEdt(() -> find(grid, JGridSizeSpinner.class, s -> true).setValue(9));
		click(button(grid, "ok"));
		EditStartVectorDialog vector = open("edit.startvector", EditStartVectorDialog.class);
		click(call(() -> findAll(vector, JToggleButton.class)).get(6));
		click(button(vector, "ok"));

		click(menuItem(frame, "edit.undo"));
		onEdt(() -> {
			assertEquals(new Vector(1, 0), state().getStartVector());
			assertEquals(9, state().getGridSize());
		});
		assertTrue(enabled("edit.redo"));
		click(menuItem(frame, "edit.undo"));
		assertEquals(10, (int) call(() -> state().getGridSize()));
		assertFalse(enabled("edit.undo"));
		click(menuItem(frame, "edit.redo"));
		click(menuItem(frame, "edit.redo"));
		onEdt(() -> {
			assertEquals(9, state().getGridSize());
			assertEquals(new Vector(0, 1), state().getStartVector());
		});
		assertFalse(enabled("edit.redo"));
		assertTrue(enabled("edit.undo"));
	}

	/**
	 * Clearing the name and leaving one start position at 0/0 gives problems the default track
	 * does not have. Status bar label 4 then gets an icon, the pixel painted at grid position 0/0
	 * has the icon's opaque middle colour, and a right click lists one menu item per problem: the
	 * too-few-start-positions error, then the missing-name warning, with a positioned problem
	 * last.
	 */
	@Test
	void problemsShowTheIconAndListErrorsBeforeWarnings() {
		newTrack();
		JLabel problemLabel = call(() -> frame.getStatusBar().getLabel(4));
		assertNull(problemLabel.getIcon());
		onEdt(() -> {
			state().setTrackName(null);
			state().setStartPosition(new Point[] {new Point(0, 0)});
			state().checkTrackProblems();
		});
		assertNotNull(problemLabel.getIcon());
		Track.Problem[] problems = call(() -> state().getTrackProblems());
		// the icon and the marker on the track can be seen
		Color problemColour = middleColour(problemLabel.getIcon());
		assertEquals(255, problemColour.getAlpha());
		// Paints the track panel into an offscreen ARGB image of its current size so that one
		// pixel can be compared with the icon.
		BufferedImage field = call(() -> {
			BufferedImage image = new BufferedImage(panel().getWidth(), panel().getHeight(), BufferedImage.TYPE_INT_ARGB);
			panel().paint(image.getGraphics());
			return image;
		});
		Point marker = at(0, 0);
		assertEquals(problemColour.getRGB(), field.getRGB(marker.x, marker.y));
		mouse(problemLabel, java.awt.event.MouseEvent.MOUSE_CLICKED, new Point(2, 2), java.awt.event.MouseEvent.BUTTON3, 1);
		// Looks through every open window and keeps the last showing popup found; its menu items
		// are the problem list.
		List<JMenuItem> items = call(() -> {
			JPopupMenu shown = null;
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				JPopupMenu found = find(window, JPopupMenu.class, p -> p.isShowing());
				if (found != null) shown = found;
			}
			return findAll(shown, JMenuItem.class);
		});
		assertEquals(problems.length, items.size());
		// general errors, general warnings, then the ones at a grid position
		assertEquals(HGBaseText.getText("trackerr_to_less_start_positions"), items.get(0).getText());
		assertEquals(HGBaseText.getText("trackerr_no_track_name"), items.get(1).getText());
		// A problem tied to a grid position is prefixed with that position, here 0/0.
		assertTrue(items.get(items.size() - 1).getText().startsWith("0/0: "));
	}
}
