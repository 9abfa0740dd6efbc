/*
 * Drives the race program's File and Settings menus end to end on the frame that RaceTestBase
 * provides. The covered paths are saving and reopening a race, refusing broken files, opening a
 * race from the command line, starting the next race, toggling the background image, choosing a
 * colour set, and closing with a save prompt. Each test acts through menus, file choosers and
 * option panes. It then reads the result through engine(), state() and player(), using call or
 * onEdt so that Swing and game objects are touched on the event thread. Helpers that open modal
 * windows run through later, so the test thread stays free to answer them.
 */
package com.fenlalin.lineracer.desktop.ui.frame;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenlalin.lineracer.desktop.RaceTestBase;
import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.game.LineRacerRules;
import com.fenlalin.lineracer.desktop.ui.game.LineRacerPlayerStatePanel;

import fenlalin.game.completed.GameManager;
import fenlalin.gui.internal.PartsDlg;

class FileMenuTest extends RaceTestBase {

	@TempDir
	Path dir;

	/**
	 * The show/hide background menu id is checked by several tests, because its enabled state
	 * depends on whether the track has an image.
	 */
	private static final String SHOW_HIDE = LineRacerMainFrame.MENU_ID_SHOW_HIDE_BACKGROUND_IMAGE;

	/**
	 * Queries the menu item inside call, so the Swing component is read on the event thread rather
	 * than the test thread.
	 */
	private boolean enabled(String id) {
		return call(() -> menuItem(frame, id).isEnabled());
	}

	/** Two players: player 0 collides and drops out, player 1 is to move. */
	private void driveRaceWithCollision() throws Exception {
		// The race has two players on the small track, and the two sliders are set before it
		// starts; the save/open test later expects a skip-move counter of 2 and a collision limit
		// of 0 for them.
		startRace(smallTracksFolder(dir), SMALL_TRACK, 2, dialog -> {
			List<JSlider> sliders = findAll(dialog, JSlider.class);
			sliders.get(0).setValue(2);
			sliders.get(1).setValue(0);
		});
		// Player 0 runs into the border, and the move of 12,1 then leaves player 1 as the one to
		// move.
		driveToTheRightBorder();
		drive(12, 1);
		assertCurrent(1);
	}

	@Test
	void saveAndOpenBringTheRaceBack() throws Exception {
		driveRaceWithCollision();
		onEdt(() -> state().toggleBackgroundImageHidden());
		// Lane arrays are captured before saving, so the reopened race can be compared point by
		// point and by reference.
		Point[][] lanes = call(() -> new Point[][] {state().getPlayerLanePositions(player(0)), state().getPlayerLanePositions(player(1))});
		chooseMenu(frame, "file.saveas");
		// Only "race" is given to the chooser; the program adds the .lrs extension, so the test
		// waits for race.lrs.
		chooseFile(dir.resolve("race").toFile());
		File saved = dir.resolve("race.lrs").toFile();
		waitUntil(saved::exists);
		assertFalse(frame.isChanged());

		chooseMenu(frame, "file.open");
		chooseFile(saved);
		// The reference check on the lane array tells the loaded state apart from the old one,
		// because both hold equal points.
		waitUntil(() -> engine().isActiveGame() && lanes[0] != state().getPlayerLanePositions(player(0)));
		onEdt(() -> {
			assertEquals(2, engine().getActivePlayers().length);
			assertEquals(1, engine().getCurrentPlayerIndex());
			for (int i = 0; i < 2; i++) assertArrayEquals(lanes[i], state().getPlayerLanePositions(player(i)));
			assertTrue(player(0).isDropOut());
			assertEquals(-1, player(0).getScore(4));
			assertEquals(4, player(0).getScore(2));
			assertEquals(1, state().getPlayerCollisionCounter(player(0)));
			assertEquals(2, state().getPlayerSkipMoveCounter(player(0)));
			assertEquals(0, ((LineRacerRules) GameManager.getInstance().getGameRules()).getMaxCollisionsNumber());
			assertTrue(state().isBackgroundImageHidden());
			// The hidden flag comes back from the file, yet the menu item stays disabled because
			// the small track has no background image, as
			// showHideBackgroundImageOnlyForTracksWithAnImage shows.
			assertFalse(menuItem(frame, SHOW_HIDE).isEnabled());
			assertEquals(SMALL_TRACK, state().getTrackName());
		});
		// player 0 is out: player 1 moves again
		drive(9, 2);
		assertCurrent(1);
	}

	@Test
	void openRefusesUnreadableFilesAndTracksWithProblems() throws Exception {
		Path garbage = Files.writeString(dir.resolve("garbage.lrs"), "no race");
		// Run later so the modal error pane can be answered from the test thread; a direct call
		// would block here.
		later(() -> frame.onFileOpen(garbage.toFile()));
		assertEquals(call(() -> hgb.lib.HGBaseText.getText("err_file_open", -1)), answerOptionPane(JOptionPane.OK_OPTION));
		// A failed open leaves no game running.
		assertTrue(engine().isStoppedGame());

		startSmallRace(dir, 1);
		later(() -> frame.onFileSave(false));
		chooseFile(dir.resolve("race.lrs").toFile());
		waitUntil(() -> !frame.isChanged() && dir.resolve("race.lrs").toFile().exists());
		// A valid saved race is edited to set its gridsize attribute to 0, and the error text must
		// then contain the code -10706.
		Path broken = Files.writeString(dir.resolve("broken.lrs"), Files.readString(dir.resolve("race.lrs")).replace("gridsize=\"20\"", "gridsize=\"0\""));
		later(() -> frame.onFileOpen(broken.toFile()));
		assertTrue(answerOptionPane(JOptionPane.OK_OPTION).contains("-10706"));
		assertTrue(engine().isStoppedGame());
		// Emptying the first scores attribute makes the file unreadable as a race, which gives the
		// generic open error.
		Path badNumber = Files.writeString(dir.resolve("badnumber.lrs"), Files.readString(dir.resolve("race.lrs")).replaceFirst("scores=\"[^\"]*\"", "scores=\"\""));
		later(() -> frame.onFileOpen(badNumber.toFile()));
		assertEquals(call(() -> hgb.lib.HGBaseText.getText("err_file_open", -1)), answerOptionPane(JOptionPane.OK_OPTION));
	}

	@Test
	void commandLineOpensTheNamedRace() throws Exception {
		startSmallRace(dir, 2);
		drive(6, 1);
		later(() -> frame.onFileSave(false));
		chooseFile(dir.resolve("race.lrs").toFile());
		waitUntil(() -> !frame.isChanged());
		// A second frame is built on the event thread and given the saved file as its only
		// argument, just as a command line would pass it.
		LineRacerMainFrame second = call(() -> {
			LineRacerMainFrame mainFrame = new LineRacerMainFrame();
			mainFrame.testCommandLineForFile(new String[] {dir.resolve("race.lrs").toString()});
			return mainFrame;
		});
		assertTrue(second.isShowing());
		// Two lane positions mean the start plus the single move made before saving.
		assertEquals(2, call(() -> state().getPlayerLanePositions(player(0)).length));
		assertCurrent(1);
	}

	@Test
	void nextStartsANewRaceWithTheSamePlayersAndTrack() {
		startRace(Paths.get("tracks"), "Hexagon", 2, d -> { });
		// The first 5 points at the middle target and the second moves there, the same pattern
		// keysPointAndMove checks.
		pressKey(panel(), KeyEvent.VK_5);
		pressKey(panel(), KeyEvent.VK_5);
		String name = call(() -> player(0).getName());
		click(menuItem(frame, "file.next"));
		onEdt(() -> {
			assertEquals(2, engine().getActivePlayers().length);
			assertEquals(name, player(0).getName());
			// The next race resets scores and lanes to a single start position, but keeps the
			// player names and the track.
			assertEquals(0, player(0).getScore(2));
			assertEquals(1, state().getPlayerLanePositions(player(0)).length);
			assertEquals("Hexagon", state().getTrackName());
			assertTrue(menuItem(frame, SHOW_HIDE).isEnabled());
		});
		assertCurrent(0);
	}

	@Test
	void showHideBackgroundImageOnlyForTracksWithAnImage() throws Exception {
		startSmallRace(dir, 1);
		assertFalse(enabled(SHOW_HIDE));
		// The race is closed before starting another one on a track that has a background image.
		click(menuItem(frame, "file.close"));
		startRace(Paths.get("tracks"), "Hexagon", 1, d -> { });
		assertTrue(enabled(SHOW_HIDE));
		click(menuItem(frame, SHOW_HIDE));
		assertTrue(call(() -> state().isBackgroundImageHidden()));
		click(menuItem(frame, SHOW_HIDE));
		assertFalse(call(() -> state().isBackgroundImageHidden()));
	}

	@Test
	void partsDialogChoosesTheColourSet() throws Exception {
		startSmallRace(dir, 2);
		Color before = call(() -> LineRacerUtils.getPlayerLaneColor(engine(), player(0)));
		chooseMenu(frame, "settings.parts");
		PartsDlg dialog = waitForWindow(PartsDlg.class);
		// Selecting index 1 in the dialog's first combo box switches the colour set.
		onEdt(() -> find(dialog, JComboBox.class, c -> true).setSelectedIndex(1));
		click(button(dialog, "ok"));
		// Waits for the dialog to close before reading colours, so the new set is applied.
		waitUntil(() -> !dialog.isShowing());
		onEdt(() -> {
			assertNotEquals(before, LineRacerUtils.getPlayerLaneColor(engine(), player(0)));
			// Player 0's lane colour and the current-player colour must both become 0xFF8080 after
			// the switch.
			assertEquals(new Color(0xFF8080), LineRacerUtils.getPlayerLaneColor(engine(), player(0)));
			assertEquals(new Color(0xFF8080), LineRacerUtils.getCurrentPlayerLaneColor());
		});
	}

	@Test
	void closeAsksToSaveAChangedRaceThenEndsIt() throws Exception {
		startRace(Paths.get("tracks"), "Hexagon", 2, d -> { });
		// Two presses make one move, which marks the race as changed so close has to ask.
		pressKey(panel(), KeyEvent.VK_5);
		pressKey(panel(), KeyEvent.VK_5);
		assertTrue(frame.isChanged());
		chooseMenu(frame, "file.close");
		// Cancel keeps the race running.
		answerOptionPane(JOptionPane.CANCEL_OPTION);
		assertTrue(call(() -> engine().isActiveGame()));
		chooseMenu(frame, "file.close");
		// Answering No discards the changes, and the race stops without saving.
		assertEquals(call(() -> hgb.lib.HGBaseText.getText("question_save_changes")), answerOptionPane(JOptionPane.NO_OPTION));
		waitUntil(() -> engine().isStoppedGame());
		onEdt(() -> {
			assertFalse(engine().isActiveGame());
			assertFalse(panel().isPaintingAllowed());
			assertFalse(menuItem(frame, SHOW_HIDE).isEnabled());
			// Closing also empties the player state panel.
			assertEquals(0, find(frame, LineRacerPlayerStatePanel.class, p -> true).getComponentCount());
		});
	}
}
