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

import hgb.lib.HGBaseText;

class LineRacerRulesTest extends RaceTestBase {

	@TempDir
	Path dir;

	/** Drives player 0 along the small track: across the four check lines and then the finish line. */
	private static final int[][] LAP_1 = {{6, 1}, {11, 1}, {11, 7}, {1, 7}, {1, 1}, {7, 1}};
	private static final int[][] LAP_2 = {{6, 2}, {10, 2}, {10, 6}, {2, 6}, {2, 2}, {7, 2}};

	private void startSmallRace(int players, int skip, int maxCollisions) throws Exception {
		startRace(smallTracksFolder(dir), SMALL_TRACK, players, dialog -> {
			List<JSlider> sliders = findAll(dialog, JSlider.class);
			sliders.get(0).setValue(skip);
			sliders.get(1).setValue(maxCollisions);
		});
	}

	@Test
	void noAllowedPositionForcesACollisionOnTheBorderAndSkipsTurns() throws Exception {
		startSmallRace(2, 2, 5);
		drive(6, 1);
		drive(6, 2);
		drive(10, 1);
		drive(7, 2);
		onEdt(() -> {
			DrivePosition[] positions = panel().getDrivePositions();
			assertEquals(1, positions.length);
			assertEquals(new Point(12, 1), positions[0].getPos());
			assertTrue(positions[0].isPossible() && positions[0].causesCollision());
		});
		String log = captureErr(() -> {
			pressKey(panel(), KeyEvent.VK_5);
			pressKey(panel(), KeyEvent.VK_5);
		});
		assertTrue(log.contains("audio: collision"), log);
		onEdt(() -> {
			assertEquals(1, state().getPlayerCollisionCounter(player(0)));
			assertEquals(2, state().getPlayerSkipMoveCounter(player(0)));
			assertFalse(player(0).isDropOut());
		});
		// player 0 skips two turns, player 1 drives three times in a row
		for (int i = 0; i < 3; i++) {
			assertCurrent(1);
			drive(8 + i, 2);
		}
		assertCurrent(0);
		onEdt(() -> {
			// after the standstill, positions around the collision point inside the track are allowed
			assertTrue(panel().isPositionPossible(new Point(11, 1)));
			assertFalse(panel().isPositionPossible(new Point(13, 1)));
		});
	}

	@Test
	void tooManyCollisionsDropThePlayerOut() throws Exception {
		startSmallRace(2, 0, 0);
		drive(6, 1);
		drive(6, 2);
		drive(12, 1, true);
		onEdt(() -> {
			assertTrue(player(0).isDropOut());
			assertFalse(state().hasPlayerFinished(player(0)));
			assertEquals(-1, player(0).getScore(4));
			assertFalse(state().isPosOccupied(new Point(12, 1)));
		});
		assertCurrent(1);
		drive(7, 2);
		assertCurrent(1);
	}

	@Test
	void finishNeedsAllCheckLinesFirst() throws Exception {
		startSmallRace(1, 2, 2);
		drive(6, 1);
		drive(7, 1);
		drive(5, 1);
		drive(7, 1);
		onEdt(() -> assertFalse(state().hasPlayerFinished(player(0))));
		assertTrue(call(() -> engine().isActiveGame()));
	}

	@Test
	void finishersAreRankedAndTheScoreDialogListsEveryPlayer() throws Exception {
		startSmallRace(3, 2, 0);
		String log = captureErr(() -> {
			for (int i = 0; i < LAP_1.length; i++) {
				drive(LAP_1[i][0], LAP_1[i][1]);
				drive(LAP_2[i][0], LAP_2[i][1]);
				if (i == 0) drive(3, 0, true);
			}
		});
		assertTrue(log.contains("audio: move") && log.contains("audio: finish"), log);
		JDialog scores = waitForWindow(JDialog.class, d -> HGBaseText.getText("dlg_title_score").equals(d.getTitle()));
		onEdt(() -> {
			assertFalse(engine().isActiveGame());
			assertFalse(engine().isStoppedGame());
			assertTrue(state().hasPlayerFinished(player(0)) && state().hasPlayerFinished(player(1)));
			assertEquals(1, player(0).getScore(4));
			assertEquals(0, player(1).getScore(4));
			assertEquals(-2, player(2).getScore(4));
			List<JLabel> labels = findAll(scores, JLabel.class);
			assertEquals("1.", labels.get(0).getText());
			assertTrue(labels.stream().anyMatch(l -> l.getIcon() instanceof ImageIcon && String.valueOf(((ImageIcon) l.getIcon()).getDescription()).endsWith("rank1.png")));
			assertTrue(labels.stream().anyMatch(l -> l.getIcon() instanceof ImageIcon && String.valueOf(((ImageIcon) l.getIcon()).getDescription()).endsWith("rank2.png")));
			assertEquals(HGBaseText.getText("label_did_not_finish"), labels.get(labels.size() - 1).getText());
			assertEquals(player(2).getName(), labels.get(labels.size() - 2).getText());
		});
	}
}
