/*
 * Edits the default track through mouse, keyboard, menus and status-bar labels. The tests cover
 * pointing and selecting, choosing among point types that share a position, dragging points, and
 * adding or removing track points. They also cover adding check lines, background images and
 * export. Points are aimed with at, or with field for positions between grid points. Each test
 * begins with newTrack, and the results are read from the designer state on the event thread.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerTestBase;
import com.fenlalin.lineracer.desktop.trackdesigner.PointType;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog.ExportTrackDialog;

import hgb.lib.HGBaseText;

/** The default track of grid size 10: outer (0,0) (79,0) (158,0) (158,88) (0,88), inner 3 cells inside. */
class DesignerEditingTest extends DesignerTestBase {

	@TempDir
	Path dir;

	private void point(int x, int y) {
		moveMouse(panel(), at(x, y));
	}

	/**
	 * The pointer moves first, because the panel acts on the position it was last pointed at.
	 */
	private void clickAt(int x, int y) {
		point(x, y);
		clickMouse(panel(), at(x, y));
	}

	/**
	 * Sends press, drag and release with button 1; the drag event carries a click count of 0.
	 */
	private void drag(Point from, Point to) {
		point(from.x, from.y);
		mouse(panel(), MouseEvent.MOUSE_PRESSED, at(from.x, from.y), MouseEvent.BUTTON1, 1);
		mouse(panel(), MouseEvent.MOUSE_DRAGGED, at(to.x, to.y), MouseEvent.BUTTON1, 0);
		mouse(panel(), MouseEvent.MOUSE_RELEASED, at(to.x, to.y), MouseEvent.BUTTON1, 1);
	}

	private static String text(PointType type) {
		return HGBaseText.getText(type.getMessageKey());
	}

	@Test
	void pointingShowsPositionsAndTypesTabCyclesClickSelectsEscClears() {
		newTrack();
		point(79, 0);
		assertEquals("79/0", statusText(1));
		assertEquals(call(() -> panel().getMouseX() + "/" + panel().getMouseY()), statusText(0));
		assertEquals(text(PointType.OUTER_LINE_POS), statusText(2));
		// (79,0) is both an outer line point and the finish line start, so label 3 reports that
		// the position has several uses.
		assertEquals(HGBaseText.getText("info_multipleposusage"), statusText(3));
		// Tab cycles the chosen point type at the pointed position.
		pressKey(panel(), KeyEvent.VK_TAB);
		assertEquals(text(PointType.FINISH_LINE_START_POS), statusText(2));
		clickAt(79, 0);
		assertEquals(new Point(79, 0), call(() -> state().getSelectedGridPos()));
		assertEquals(PointType.FINISH_LINE_START_POS, call(() -> state().getSelectedGridPosChosenPointType()));
		assertEquals(HGBaseText.getText("info_multipleposusage_selected"), statusText(3));
		// a double click on the point type label cycles too
		mouse(frame.getStatusBar().getLabel(2), MouseEvent.MOUSE_CLICKED, new Point(2, 2), MouseEvent.BUTTON1, 2);
		assertEquals(PointType.OUTER_LINE_POS, call(() -> state().getSelectedGridPosChosenPointType()));
		// A right click on the type label opens a popup for choosing the type directly.
		mouse(frame.getStatusBar().getLabel(2), MouseEvent.MOUSE_CLICKED, new Point(2, 2), MouseEvent.BUTTON3, 1);
		JPopupMenu popup = waitForPopup();
		JMenuItem finish = call(() -> find(popup, JMenuItem.class, i -> text(PointType.FINISH_LINE_START_POS).equals(i.getText())));
		click(finish);
		assertEquals(PointType.FINISH_LINE_START_POS, call(() -> state().getSelectedGridPosChosenPointType()));
		pressKey(panel(), KeyEvent.VK_ESCAPE);
		assertNull(call(() -> state().getSelectedGridPos()));
	}

	private JPopupMenu waitForPopup() {
		// A one-element array lets the lambda store the popup it finds; every window is searched
		// because the popup can live in a window of its own.
		JPopupMenu[] popup = new JPopupMenu[1];
		waitUntil(() -> {
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				JPopupMenu found = find(window, JPopupMenu.class, JPopupMenu::isShowing);
				if (found != null) popup[0] = found;
			}
			return popup[0] != null;
		});
		return popup[0];
	}

	@Test
	void draggingMovesATrackPointWithTheLinesOnItOnlyToAllowedPositions() {
		newTrack();
		// onto another track point: not allowed
		drag(new Point(158, 0), new Point(79, 0));
		// Index 2 of the outer points is (158,0) in the default track.
		assertEquals(new Point(158, 0), call(() -> state().getOuterPoints()[2]));
		// A rejected drag records no undo step.
		assertFalse(enabled("edit.undo"));
		drag(new Point(158, 0), new Point(150, 2));
		onEdt(() -> {
			assertEquals(new Point(150, 2), state().getOuterPoints()[2]);
			assertEquals(new Point(150, 2), state().getCheckLines()[1].getStartPos());
		});
		assertTrue(enabled("edit.undo"));
		assertTrue(frame.isChanged());
		// the finish line end (chosen with Tab) moves alone, and only onto a track point
		point(79, 3);
		pressKey(panel(), KeyEvent.VK_TAB);
		drag(new Point(79, 3), new Point(80, 3));
		// (80,3) is no track point, so the finish line end stays put.
		assertEquals(new Point(79, 3), call(() -> state().getFinishLine().getEndPos()));
		click(menuItem(frame, "edit.undo"));
		onEdt(() -> {
			assertEquals(new Point(158, 0), state().getOuterPoints()[2]);
			assertEquals(new Point(158, 0), state().getCheckLines()[1].getStartPos());
		});
		// One undo takes back the single recorded drag.
		assertFalse(enabled("edit.undo"));
		// the second check line's start (chosen with Tab) moves alone, onto a track point other than its own end
		point(158, 0);
		pressKey(panel(), KeyEvent.VK_TAB);
		drag(new Point(158, 0), new Point(155, 3));
		// (155,3) is not a track point, so the check line start stays.
		assertEquals(new Point(158, 0), call(() -> state().getCheckLines()[1].getStartPos()));
		point(158, 0);
		pressKey(panel(), KeyEvent.VK_TAB);
		drag(new Point(158, 0), new Point(3, 3));
		onEdt(() -> {
			assertEquals(new Point(3, 3), state().getCheckLines()[1].getStartPos());
			// (3,3) is an inner track point, so the start moves there while the outer point stays.
			assertEquals(new Point(158, 0), state().getOuterPoints()[2]);
		});
	}

	@Test
	void addPointSplitsTheChosenLineAndRemovePointRemovesIt() {
		newTrack();
		assertFalse(enabled("edit.addpoint"));
		// close below the top border between (0,0) and (79,0), in the cell of grid position (40,0)
		moveMouse(panel(), field(415, 12));
		assertEquals(new Line(new Point(0, 0), new Point(79, 0)), call(() -> state().getPointedTrackLine()));
		click(menuItem(frame, "edit.addpoint"));
		// The new point is inserted at index 1, between (0,0) and (79,0), which takes the outer
		// border from 5 points to 6.
		assertEquals(new Point(40, 0), call(() -> state().getOuterPoints()[1]));
		assertEquals(6, (int) call(() -> state().getOuterPoints().length));
		assertTrue(enabled("edit.undo"));

		point(50, 50);
		clickAt(40, 0);
		assertTrue(enabled("edit.removepoint"));
		chooseMenu(frame, "edit.removepoint");
		// Answering No keeps the point.
		assertEquals(HGBaseText.getText("question_delete_track_point"), answerOptionPane(JOptionPane.NO_OPTION));
		assertEquals(6, (int) call(() -> state().getOuterPoints().length));
		chooseMenu(frame, "edit.removepoint");
		answerOptionPane(JOptionPane.YES_OPTION);
		// Removal follows the closed dialog, so the test waits for it.
		waitUntil(() -> state().getOuterPoints().length == 5);
		assertFalse(Arrays.asList(call(() -> state().getOuterPoints())).contains(new Point(40, 0)));
	}

	@Test
	void addPointSearchesAFreePositionOnASelectedLine() {
		newTrack();
		// select the right border (158,0)-(158,88), then point elsewhere
		moveMouse(panel(), field(1592, 500));
		clickMouse(panel(), field(1592, 500));
		assertEquals(new Line(new Point(158, 0), new Point(158, 88)), call(() -> state().getSelectedTrackLine()));
		point(20, 20);
		click(menuItem(frame, "edit.addpoint"));
		// The new point is the first free one next to the line's start, (158,1), inserted after
		// (158,0) at index 3.
		assertEquals(new Point(158, 1), call(() -> state().getOuterPoints()[3]));
		// the bottom border runs to the left, from (158,88) to (0,88)
		moveMouse(panel(), field(800, 892));
		clickMouse(panel(), field(800, 892));
		assertEquals(new Line(new Point(158, 88), new Point(0, 88)), call(() -> state().getSelectedTrackLine()));
		point(20, 20);
		click(menuItem(frame, "edit.addpoint"));
		// The free point is one step from (158,88) towards (0,88). After the earlier insert the
		// order is (0,0) (79,0) (158,0) (158,1) (158,88) (0,88), so it lands at index 5.
		assertEquals(new Point(157, 88), call(() -> state().getOuterPoints()[5]));
	}

	@Test
	void removePointRefusesFinishLineStartPositionAndPointsUsedByLines() {
		newTrack();
		// Each case gives a position, and the error key that removing it must show.
		String[][] cases = {{"79", "3", "err_delete_finish_line"}, {"79", "1", "err_delete_start_pos"}, {"3", "3", "err_other_usage_for_track_point"}};
		for (String[] c : cases) {
			clickAt(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
			// Only the finish case presses Tab first, to choose the finish-line type of the shared
			// position.
			if (c[2].equals("err_delete_finish_line")) pressKey(panel(), KeyEvent.VK_TAB);
			chooseMenu(frame, "edit.removepoint");
			assertEquals(HGBaseText.getText(c[2]), answerOptionPane(JOptionPane.OK_OPTION));
		}
		onEdt(() -> {
			// No refused removal changed the inner points or the start positions.
			assertEquals(5, state().getInnerPoints().length);
			assertEquals(6, state().getStartPositions().length);
		});
	}

	@Test
	void addCheckLineEndsOnAnotherTrackPoint() {
		newTrack();
		clickAt(79, 88);
		// With (79,88) selected the menu item is disabled, while (158,88) enables it.
		assertFalse(enabled("edit.addcheckline"));
		clickAt(158, 88);
		click(menuItem(frame, "edit.addcheckline"));
		assertEquals(new Point(158, 88), call(() -> state().getNewCheckLine().getStartPos()));
		// Run later because an invalid end point opens a modal error pane.
		later(() -> clickAt(79, 1));
		assertEquals(HGBaseText.getText("err_no_valid_check_line_point"), answerOptionPane(JOptionPane.OK_OPTION));
		// A failed attempt discards the pending check line.
		assertNull(call(() -> state().getNewCheckLine()));

		clickAt(158, 88);
		click(menuItem(frame, "edit.addcheckline"));
		clickAt(79, 3);
		onEdt(() -> {
			assertEquals(5, state().getCheckLines().length);
			// The new line is appended as the fifth check line.
			assertEquals(new Line(new Point(158, 88), new Point(79, 3)), state().getCheckLines()[4]);
		});
		assertTrue(enabled("edit.undo"));
	}

	@Test
	void backgroundImageAddShowHideAndRemove() throws Exception {
		newTrack();
		Path image = dir.resolve("bg.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image.toFile());
		assertFalse(enabled("edit.removebackgroundimage"));
		assertFalse(enabled("edit.showhidebackgroundimage"));
		chooseMenu(frame, "edit.addbackgroundimage");
		chooseFile(image.toFile());
		waitUntil(() -> state().getBackgroundImage() != null);
		// The track keeps the image file's bytes as they are.
		assertArrayEquals(Files.readAllBytes(image), call(() -> state().getTrack().getBackgroundImageData()));
		assertTrue(enabled("edit.removebackgroundimage"));
		assertTrue(enabled("edit.showhidebackgroundimage"));
		click(menuItem(frame, "edit.showhidebackgroundimage"));
		assertTrue(call(() -> state().isBackgroundImageHidden()));
		click(menuItem(frame, "edit.removebackgroundimage"));
		assertNull(call(() -> state().getBackgroundImage()));
		assertFalse(enabled("edit.removebackgroundimage"));
		assertFalse(enabled("edit.showhidebackgroundimage"));
	}

	@Test
	void exportWritesA1600By900ImageOfTheTickedElements() throws Exception {
		newTrack();
		chooseMenu(frame, "file.export");
		ExportTrackDialog dialog = waitForWindow(ExportTrackDialog.class);
		// Ticks only the checkbox labelled with the text for "boder_lines" and clears every other
		// box.
		onEdt(() -> findAll(dialog, JCheckBox.class).forEach(box -> box.setSelected(box.getText().equals(HGBaseText.getText("boder_lines")))));
		// Run later, because OK leads to a modal file chooser.
		later(button(dialog, "ok")::doClick);
		chooseFile(dir.resolve("track.png").toFile());
		BufferedImage image = ImageIO.read(dir.resolve("track.png").toFile());
		assertEquals(1600, image.getWidth());
		assertEquals(900, image.getHeight());
		// the outer border's top line runs along y 10; the grid is not exported
		assertNotEquals(0, image.getRGB(500, 10) >>> 24);
		assertEquals(0, image.getRGB(505, 20) >>> 24);
	}
}
