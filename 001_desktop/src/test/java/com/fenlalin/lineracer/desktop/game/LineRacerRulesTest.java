/*
 * Rule tests that play races on the small track through the real dialog and game panel. Each race
 * is set up with a skip count and a maximum collision count on the dialog's sliders, driven by
 * mouse clicks or number keys, and checked through the game state, the players and the sound
 * messages written to standard error. One test checks a diagonal Line on its own, with no frame
 * involved.
 */
package com.fenlalin.lineracer.desktop.game;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenlalin.lineracer.desktop.RaceTestBase;
import com.fenlalin.lineracer.desktop.common.Line;

import hgb.lib.HGBaseText;

class LineRacerRulesTest extends RaceTestBase {

	@TempDir
	Path dir;

	/**
	 * The first slider in the dialog tree is the number of turns skipped after a collision, the
	 * second the collisions a player may have before dropping out.
	 */
	private void startSmallRace(int players, int skip, int maxCollisions) throws Exception {
		startRace(smallTracksFolder(dir), SMALL_TRACK, players, dialog -> {
			List<JSlider> sliders = findAll(dialog, JSlider.class);
			sliders.get(0).setValue(skip);
			sliders.get(1).setValue(maxCollisions);
		});
	}

	@Test
	void noAllowedPositionForcesACollisionOnTheBorderAndSkipsTurns() throws Exception {
		// Two turns skipped and up to five collisions, so one crash must neither drop the player
		// out nor be ignored.
		startSmallRace(2, 2, 5);
		driveToTheRightBorder();
		onEdt(() -> {
			DrivePosition[] positions = panel().getDrivePositions();
			assertEquals(1, positions.length);
			assertEquals(new Point(12, 1), positions[0].getPos());
			assertTrue(positions[0].isPossible() && positions[0].causesCollision());
		});
		// The sound is only written to standard error here, so capturing it shows that the
		// collision sound played.
		String log = captureErr(() -> {
			pressKey(panel(), KeyEvent.VK_5);
			pressKey(panel(), KeyEvent.VK_5);
		});
		assertTrue(log.contains("audio: collision"), log);
		onEdt(() -> {
			assertEquals(1, state().getPlayerCollisionCounter(player(0)));
			// The skip counter takes the slider value set at the start, 2.
			assertEquals(2, state().getPlayerSkipMoveCounter(player(0)));
			assertFalse(player(0).isDropOut());
		});
		// player 0 skips two turns, player 1 drives three times in a row
		int[][] moves = {{9, 2}, {10, 2}, {11, 3}};
		// Player 1 starts at (8, 2) with speed 1 and keeps that step, then turns down to (11, 3);
		// each move must come while player 0 is still skipping.
		for (int[] move : moves) {
			assertCurrent(1);
			drive(move[0], move[1]);
		}
		assertCurrent(0);
		onEdt(() -> {
			// after the standstill, positions around the collision point inside the track are allowed
			assertTrue(panel().isPositionPossible(new Point(11, 1)));
			// x 13 lies outside the track, whose outer border ends at x 12.
			assertFalse(panel().isPositionPossible(new Point(13, 1)));
		});
	}

	@Test
	void aDiagonalBorderLineHoldsItsEndsAndOnlyItsOwnPoints() {
		// Both slopes are checked, falling and rising, since the grid points a line holds depend
		// on its direction.
		Line down = new Line(new Point(0, 0), new Point(4, 2));
		Line up = new Line(new Point(4, 0), new Point(0, 2));
		assertTrue(down.contains(new Point(0, 0)) && down.contains(new Point(2, 1)) && down.contains(new Point(4, 2)));
		assertTrue(up.contains(new Point(4, 0)) && up.contains(new Point(0, 2)));
		// (1, 0) is a grid point next to the line, not on it: the line passes x 1 at y 0.5.
		assertFalse(down.contains(new Point(1, 0)));
	}

	@Test
	void tooManyCollisionsDropThePlayerOut() throws Exception {
		// With no skipped turns and no collisions allowed, the first crash drops the player out.
		startSmallRace(2, 0, 0);
		driveToTheRightBorder();
		drive(12, 1);
		onEdt(() -> {
			assertTrue(player(0).isDropOut());
			assertFalse(state().hasPlayerFinished(player(0)));
			assertEquals(-1, player(0).getScore(4));
			// The dropped player's last point is freed, so it no longer blocks other players.
			assertFalse(state().isPosOccupied(new Point(12, 1)));
		});
		assertCurrent(1);
		// With player 0 out, player 1 is to move again after its own move.
		drive(9, 2);
		assertCurrent(1);
	}

	@Test
	void finishersAreRankedAndTheScoreDialogListsEveryPlayer() throws Exception {
		// Three players, two skipped turns, no collisions allowed: one crash drops a player out
		// while the other two race to the finish.
		startSmallRace(3, 2, 0);
		// player 2 crashes into the right border and drops out; player 1 follows player 0 round the
		// track, from the bottom corridor on one move behind it
		int[][] moves = {{6, 1}, {6, 2}, {5, 1}, {8, 1}, {7, 2}, {7, 1}, {9, 2}, {8, 2}, {10, 1}, {10, 4}, {10, 3}, {12, 1},
				{10, 5}, {11, 4}, {9, 6}, {11, 6}, {8, 7}, {10, 7}, {6, 7}, {8, 7}, {4, 6}, {6, 7}, {2, 5}, {4, 6}, {1, 4}, {2, 5},
				{1, 2}, {1, 4}, {2, 1}, {1, 2}, {4, 1}, {2, 1}, {7, 1}, {4, 1}, {7, 1}};
		String log = captureErr(() -> {
			for (int i = 0; i < moves.length; i++) {
				drive(moves[i][0], moves[i][1]);
				// from (6, 1) on the finish line, player 0 crosses it before any check line: no finish
				if (i == 3) assertFalse(call(() -> state().hasPlayerFinished(player(0))));
			}
		});
		assertTrue(log.contains("audio: move") && log.contains("audio: finish"), log);
		// The score dialog is found by its localized title, which appears once the race has ended.
		JDialog scores = waitForWindow(JDialog.class, d -> HGBaseText.getText("dlg_title_score").equals(d.getTitle()));
		onEdt(() -> {
			assertFalse(engine().isActiveGame());
			assertFalse(engine().isStoppedGame());
			assertTrue(state().hasPlayerFinished(player(0)) && state().hasPlayerFinished(player(1)));
			// Score slot 4 is 1 for the winner, 0 for the runner-up and -2 for player 2, who
			// dropped out.
			assertEquals(1, player(0).getScore(4));
			assertEquals(0, player(1).getScore(4));
			assertEquals(-2, player(2).getScore(4));
			List<JLabel> labels = findAll(scores, JLabel.class);
			assertEquals("1.", labels.get(0).getText());
			List<ImageIcon> icons = labels.stream().map(JLabel::getIcon).filter(ImageIcon.class::isInstance).map(ImageIcon.class::cast)
					.filter(i -> i.getDescription() != null).toList();
			assertTrue(icons.get(0).getDescription().endsWith("rank1.png"));
			assertTrue(icons.get(1).getDescription().endsWith("rank2.png"));
			// the rank images can be seen and told apart
			assertEquals(255, middleColour(icons.get(0)).getAlpha());
			assertNotEquals(middleColour(icons.get(0)), middleColour(icons.get(1)));
			// A player who dropped out is listed last, with its name followed by the
			// did-not-finish label.
			assertEquals(HGBaseText.getText("label_did_not_finish"), labels.get(labels.size() - 1).getText());
			assertEquals(player(2).getName(), labels.get(labels.size() - 2).getText());
		});
	}
}
