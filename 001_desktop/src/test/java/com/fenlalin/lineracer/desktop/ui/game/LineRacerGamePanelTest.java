/*
 * Checks how mouse and keyboard input on the race panel point at grid positions and make moves.
 * The status bar and player panel update as the pointer moves and after each move. Grid positions
 * are turned into panel pixels with gridToPanel, using a grid size of 20 for the small track. Both
 * tests start a two-player race in which player 0 starts at (5,1) and player 1 at (5,2).
 */
package com.fenlalin.lineracer.desktop.ui.game;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenlalin.lineracer.desktop.RaceTestBase;
import com.fenlalin.lineracer.desktop.common.LineRacerUtils;

class LineRacerGamePanelTest extends RaceTestBase {

	@TempDir
	Path dir;

	/**
	 * Reads a status bar label on the event thread by its index.
	 */
	private String statusText(int index) {
		return call(() -> frame.getStatusBar().getLabel(index).getText());
	}

	@Test
	void mousePointsAtTheGridAndClickMoves() throws Exception {
		startSmallRace(dir, 2);
		Point target = gridToPanel(panel(), 20, new Point(6, 1));
		moveMouse(panel(), gridToPanel(panel(), 20, new Point(20, 20)));
		// (20,20) is far from any legal target, so the position is pointed at but label 1 stays
		// empty.
		assertEquals(new Point(20, 20), call(() -> panel().getPointedGridPos()));
		assertEquals("", statusText(1));
		moveMouse(panel(), target);
		assertEquals("6/1", statusText(0));
		// Label 1 shows the step from (5,1) to (6,1) as a right arrow with 1 and an up-down arrow
		// with 0.
		assertEquals("\u21921 \u21C50", statusText(1));
		onEdt(() -> assertNotNull(frame.getStatusBar().getLabel(2).getIcon()));

		moveMouse(panel(), gridToPanel(panel(), 20, new Point(7, 1)));
		// A click on (7,1) is not a legal move, so the lane keeps only its start position.
		clickMouse(panel(), gridToPanel(panel(), 20, new Point(7, 1)));
		assertEquals(1, call(() -> state().getPlayerLanePositions(player(0)).length));
		moveMouse(panel(), target);
		clickMouse(panel(), target);
		assertArrayEquals(new Point[] {new Point(5, 1), new Point(6, 1)}, call(() -> state().getPlayerLanePositions(player(0))));
		assertCurrent(1);
		onEdt(() -> {
			LineRacerPlayerStatePanel players = find(frame, LineRacerPlayerStatePanel.class, p -> true);
			assertEquals("1", ((JLabel) players.getComponent(3)).getText());
			assertEquals("0", ((JLabel) players.getComponent(4)).getText());
			// After the move, the current-player colour follows player 1.
			assertEquals(LineRacerUtils.getPlayerLaneColor(engine(), player(1)), LineRacerUtils.getCurrentPlayerLaneColor());
		});
	}

	@Test
	void keysPointAndMove() throws Exception {
		startSmallRace(dir, 2);
		pressKey(panel(), KeyEvent.VK_1);
		// Key 1 leaves nothing pointed for the first move.
		assertNull(call(() -> panel().getPointedGridPos()));
		// The middle key points at (6,1), one step on from the start at (5,1).
		pressKey(panel(), KeyEvent.VK_NUMPAD5);
		assertEquals(new Point(6, 1), call(() -> panel().getPointedGridPos()));
		pressKey(panel(), KeyEvent.VK_5);
		assertEquals(2, call(() -> state().getPlayerLanePositions(player(0)).length));
		pressKey(panel(), KeyEvent.VK_5);
		pressKey(panel(), KeyEvent.VK_ENTER);
		assertArrayEquals(new Point[] {new Point(5, 2), new Point(6, 2)}, call(() -> state().getPlayerLanePositions(player(1))));
		// second move: the 3 x 3 positions around (7,1); 9 (top right) lies on the border
		pressKey(panel(), KeyEvent.VK_9);
		assertEquals(new Point(6, 2), call(() -> panel().getPointedGridPos()));
		// 6 is the middle right of the block, (7+1, 1) = (8,1); 3 is the lower right, (8, 1+1) =
		// (8,2).
		pressKey(panel(), KeyEvent.VK_6);
		assertEquals(new Point(8, 1), call(() -> panel().getPointedGridPos()));
		pressKey(panel(), KeyEvent.VK_3);
		assertEquals(new Point(8, 2), call(() -> panel().getPointedGridPos()));
		// Enter moves to the pointed position.
		pressKey(panel(), KeyEvent.VK_ENTER);
		assertEquals(new Point(8, 2), call(() -> state().getPlayerLastLanePosition(player(0))));
	}
}
