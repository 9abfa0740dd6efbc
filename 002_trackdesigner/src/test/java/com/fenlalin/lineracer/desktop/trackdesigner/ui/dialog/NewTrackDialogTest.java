/*
 * Checks the new-track dialog: a blank name blocks OK, the description is kept separately for each
 * chosen language, and OK builds a default track whose shape, start and check lines are fixed for
 * grid size 10 and which enables the menu items that need a track.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.Vector;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerTestBase;

import hgb.lib.HGBaseText;

class NewTrackDialogTest extends DesignerTestBase {

	/**
	 * A name of two spaces counts as empty. Language 0 is stored under "en" and language 1 under
	 * "de"; switching languages swaps the text area's content, and a language with no text yet
	 * shows an empty area.
	 */
	@Test
	void refusesAnEmptyNameAndKeepsADescriptionPerLanguage() {
		NewTrackDialog dialog = openNewTrackDialog();
		javax.swing.JTextField name = call(() -> nameField(dialog));
		onEdt(() -> name.setText("  "));
		onEdt(() -> {
			assertEquals(HGBaseText.getText("err_notrackname"), find(dialog, JLabel.class, l -> l.getForeground().equals(java.awt.Color.RED)).getText());
			assertFalse(button(dialog, "ok").isEnabled());
		});
		JComboBox<?> language = call(() -> find(dialog, JComboBox.class, c -> true));
		JTextArea description = call(() -> find(dialog, JTextArea.class, t -> true));
		onEdt(() -> {
			language.setSelectedIndex(0);
			description.setText("english text");
			language.setSelectedIndex(1);
			assertEquals("", description.getText());
			description.setText("deutscher Text");
			language.setSelectedIndex(0);
			assertEquals("english text", description.getText());
			name.setText("Ring");
		});
		assertTrue(call(() -> button(dialog, "ok").isEnabled()));
		click(button(dialog, "ok"));
		// The track only exists after OK, so the test waits for it before reading the state.
		waitUntil(() -> state().getTrack() != null);
		onEdt(() -> {
			assertEquals("Ring", state().getTrackName());
			assertEquals("english text", state().getTrackDescriptions().get("en"));
			assertEquals("deutscher Text", state().getTrackDescriptions().get("de"));
		});
	}

	/**
	 * Outer points run from (0, 0) over the top midpoint (79, 0) to the corner (158, 88); the
	 * inner ring lies 3 positions inside on each side, from (3, 3) to (155, 85). The finish line
	 * joins the two top midpoints at x 79. A new track has no undo step yet, so undo stays
	 * disabled.
	 */
	@Test
	void okDrawsTheDefaultTrackAndEnablesTheTrackItems() {
		newTrack();
		onEdt(() -> {
			// grid size 10: the largest grid position is (158, 88)
			assertEquals(10, state().getGridSize());
			assertArrayEquals(new Point[] {new Point(0, 0), new Point(79, 0), new Point(158, 0), new Point(158, 88), new Point(0, 88)}, state().getOuterPoints());
			assertArrayEquals(new Point[] {new Point(3, 3), new Point(79, 3), new Point(155, 3), new Point(155, 85), new Point(3, 85)}, state().getInnerPoints());
			assertEquals(new Line(new Point(79, 0), new Point(79, 3)), state().getFinishLine());
			assertEquals(6, state().getStartPositions().length);
			assertEquals(new Vector(1, 0), state().getStartVector());
			assertEquals(4, state().getCheckLines().length);
			assertEquals(0, state().getTrackProblems().length);
			assertTrue(panel().isPaintingAllowed());
			for (String id : new String[] {"edit.attributes", "edit.grid", "edit.colors", "edit.startvector", "edit.addbackgroundimage", "file.export"}) {
				assertTrue(menuItem(frame, id).isEnabled(), id);
			}
			assertFalse(menuItem(frame, "edit.undo").isEnabled());
		});
	}
}
