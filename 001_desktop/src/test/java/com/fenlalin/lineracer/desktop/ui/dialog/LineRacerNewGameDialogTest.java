/*
 * Tests of the new-game dialog, opened through File > New on a temporary tracks folder. The first
 * checks the track list and the error line shown for no track, a broken track or a blank player
 * name. The second checks the damage check box against the collision slider, and the third starts
 * a valid race and checks where the players stand. Errors are read from the dialog's first red
 * label, and the Cancel and OK buttons are found by their action commands.
 */
package com.fenlalin.lineracer.desktop.ui.dialog;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.nio.file.Path;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenlalin.lineracer.desktop.RaceTestBase;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.game.DrivePosition;

import hgb.gui.config.HGBaseConfigCheckBox;
import hgb.lib.HGBaseText;

class LineRacerNewGameDialogTest extends RaceTestBase {

	@TempDir
	Path dir;

	/**
	 * The first label with a red foreground is taken as the dialog's error line.
	 */
	private String errorText(LineRacerNewGameDialog dialog) {
		return call(() -> find(dialog, JLabel.class, l -> l.getForeground().equals(java.awt.Color.RED)).getText());
	}

	@SuppressWarnings("unchecked")
	private JList<Track> trackList(LineRacerNewGameDialog dialog) {
		// The dialog's first JList holds the tracks.
		return find(dialog, JList.class, l -> true);
	}

	@Test
	void listsTracksAndRefusesMissingOrBrokenTrackAndEmptyName() throws Exception {
		smallTracksFolder(dir);
		Track broken = smallTrack();
		broken.setName("Broken");
		// A grid size of 0 makes the saved track invalid, while it can still be loaded and listed.
		broken.setGridSize(0);
		writeTrack(broken, dir.resolve("broken.xml"));
		LineRacerNewGameDialog dialog = openNewGameDialog(dir);
		JList<Track> list = trackList(dialog);
		onEdt(() -> {
			assertEquals(2, list.getModel().getSize());
			JLabel entry = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
			// An entry shows the track name followed by the second Track constructor argument in
			// parentheses, here "2".
			assertEquals("Broken (2)", entry.getText());
			assertTrue(((ImageIcon) entry.getIcon()).getDescription().endsWith("/gfx/error.png"));
			java.awt.Color error = middleColour(entry.getIcon());
			JLabel valid = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false);
			assertTrue(((ImageIcon) valid.getIcon()).getDescription().endsWith("/gfx/no_error.png"));
			// the two icons can be seen and told apart
			assertEquals(255, error.getAlpha());
			assertNotEquals(error, middleColour(valid.getIcon()));
			JTabbedPane tabs = find(dialog, JTabbedPane.class, t -> true);
			assertEquals(HGBaseText.getText("label_track_selection"), tabs.getTitleAt(0));
			assertEquals(HGBaseText.getText("label_rules"), tabs.getTitleAt(1));
		});
		// Before any track is selected, OK leaves the dialog open and the error line names the
		// missing track.
		assertEquals(HGBaseText.getText("err_no_track_selected"), errorText(dialog));
		click(button(dialog, "ok"));
		assertTrue(dialog.isShowing());

		onEdt(() -> list.setSelectedIndex(0));
		assertEquals(HGBaseText.getText("err_invalid_track_selected"), errorText(dialog));
		click(button(dialog, "ok"));
		assertTrue(dialog.isShowing());

		onEdt(() -> list.setSelectedIndex(1));
		// A valid choice leaves a single space, not an empty string, on the error line.
		assertEquals(" ", errorText(dialog));
		onEdt(() -> {
			assertEquals("small", find(dialog, JTextArea.class, t -> true).getText());
			assertNotNull(find(dialog, JLabel.class, l -> "tester".equals(l.getText())));
			// The name field is found by its default text, and a name of blanks counts as empty.
			find(dialog, JTextField.class, f -> HGBaseText.getText("default_playername", 1).equals(f.getText())).setText(" ");
		});
		assertEquals(HGBaseText.getText("err_empty_playername"), errorText(dialog));
		// An empty name disables OK, unlike a missing or invalid track, where OK stays clickable
		// but does nothing.
		assertFalse(call(() -> button(dialog, "ok").isEnabled()));
		click(button(dialog, "cancel"));
		waitUntil(() -> !dialog.isShowing());
		// Cancelling starts no game, so the engine stays stopped.
		assertTrue(engine().isStoppedGame());
	}

	@Test
	void damageCheckBoxSwitchesTheMaximumCollisions() throws Exception {
		LineRacerNewGameDialog dialog = openNewGameDialog(smallTracksFolder(dir));
		HGBaseConfigCheckBox damage = call(() -> find(dialog, HGBaseConfigCheckBox.class, c -> true));
		// The check box starts selected because openFrame blanked the damage setting before the
		// test.
		assertTrue(damage.isSelected());
		click(damage);
		// Only the second slider, the maximum collisions, follows the check box; the skip slider
		// stays enabled.
		onEdt(() -> assertFalse(findAll(dialog, JSlider.class).get(1).isEnabled()));
		click(damage);
		onEdt(() -> assertTrue(findAll(dialog, JSlider.class).get(1).isEnabled()));
		click(button(dialog, "cancel"));
	}

	@Test
	void validChoiceStartsTheRaceOnTheStartPositions() throws Exception {
		smallTracksFolder(dir);
		// Three players, and the dialog setup is left as it is.
		String log = captureErr(() -> startRace(dir, SMALL_TRACK, 3, d -> { }));
		assertTrue(log.contains("audio: start"), log);
		onEdt(() -> {
			for (int i = 0; i < 3; i++) {
				// Each player's lane starts as the single start position with its own index.
				assertArrayEquals(new Point[] {smallTrack().getStartPositions()[i]}, state().getPlayerLanePositions(player(i)));
			}
			DrivePosition[] first = panel().getDrivePositions();
			assertEquals(1, first.length);
			// At speed zero and start direction (1, 0), the only drive position is one step right
			// of (5, 1), on the finish line.
			assertEquals(new Point(6, 1), first[0].getPos());
			assertEquals(SMALL_TRACK, state().getTrackName());
		});
		assertCurrent(0);
	}
}
