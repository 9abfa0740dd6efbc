/*
 * Covers the designer's file handling. Saving writes track XML that TrackLoader reads back with no
 * problems, and reopening restores every track attribute. Opening a track with errors lists each
 * error and loads nothing. Closing clears the panel, status bar and track menu items. The help
 * instructions open in a fixed-size window. Saved and opened tracks are compared with a clone
 * taken before saving.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.common.TrackLoader;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerTestBase;

import hgb.lib.HGBaseText;
import hgb.lib.xml.HGBaseXMLTools;

class DesignerFileTest extends DesignerTestBase {

	@TempDir
	Path dir;

	/**
	 * Fixed bytes decoded from Base64 that serve as background image data and must come back byte
	 * for byte after reopening.
	 */
	private static final byte[] IMAGE = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

	@Test
	void saveWritesATrackFileThatOpensWithEveryPart() throws Exception {
		newTrack();
		onEdt(() -> {
			state().getTrack().setDescription("de", "Beschreibung");
			state().setBackgroundColor(new Color(10, 20, 30));
			state().setBackgroundImageData(IMAGE);
		});
		// The clone is taken before saving, so later changes to the live track cannot affect the
		// comparison.
		Track saved = call(() -> state().getTrack().getClone());
		chooseMenu(frame, "file.saveas");
		// Only "ring" is given; the designer writes ring.xml.
		chooseFile(dir.resolve("ring").toFile());
		Path file = dir.resolve("ring.xml");
		waitUntil(() -> !frame.isChanged() && file.toFile().exists());
		assertEquals(TrackLoader.TRACK_NODE, HGBaseXMLTools.readXML(file.toString()).getNodeName());
		Track loaded = TrackLoader.loadTrack(file.toString());
		assertEquals(0, loaded.getTrackProblems().length);

		click(menuItem(frame, "file.close"));
		assertNull(call(() -> state().getTrack()));
		chooseMenu(frame, "file.open");
		chooseFile(file.toFile());
		// The enabled attributes item shows that loading has finished.
		waitUntil(() -> state().getTrack() != null && enabled("edit.attributes"));
		Track opened = call(() -> state().getTrack());
		// The same checks apply to the track read directly by TrackLoader and to the one the
		// designer opened.
		for (Track track : new Track[] {loaded, opened}) {
			assertEquals(saved.getName(), track.getName());
			assertEquals(saved.getVersion(), track.getVersion());
			assertEquals(saved.getAuthor(), track.getAuthor());
			assertEquals(saved.getDescriptions(), track.getDescriptions());
			assertEquals(saved.getGridSize(), track.getGridSize());
			assertEquals(saved.getGridColor(), track.getGridColor());
			assertEquals(saved.getBorderColor(), track.getBorderColor());
			assertArrayEquals(saved.getOuterPoints(), track.getOuterPoints());
			assertArrayEquals(saved.getInnerPoints(), track.getInnerPoints());
			assertEquals(saved.getFinishLine(), track.getFinishLine());
			assertEquals(saved.getFinishLineColor(), track.getFinishLineColor());
			assertArrayEquals(saved.getStartPositions(), track.getStartPositions());
			assertEquals(saved.getStartVector(), track.getStartVector());
			assertArrayEquals(saved.getCheckLines(), track.getCheckLines());
			assertEquals(saved.getBackgroundColor(), track.getBackgroundColor());
			assertArrayEquals(IMAGE, track.getBackgroundImageData());
		}
		assertTrue(enabled("edit.removebackgroundimage"));
		// A freshly opened track counts as unchanged.
		assertFalse(frame.isChanged());
	}

	@Test
	void openingATrackWithErrorsListsEveryError() throws Exception {
		newTrack();
		onEdt(() -> {
			// A grid size of 0 and a single start position make the saved track invalid.
			state().setGridSize(0);
			state().setStartPosition(new Point[] {new Point(5, 1)});
		});
		Track broken = call(() -> state().getTrack().getClone());
		// Run later, because saving opens a modal file chooser.
		later(() -> frame.onFileSave(true));
		chooseFile(dir.resolve("broken.xml").toFile());
		waitUntil(() -> !frame.isChanged());
		click(menuItem(frame, "file.close"));

		later(() -> frame.onFileOpen(dir.resolve("broken.xml").toFile()));
		String message = answerOptionPane(JOptionPane.OK_OPTION);
		assertTrue(message.startsWith(HGBaseText.getText("err_file_open_track_error")), message);
		// Counts only ERROR problems and checks that each message appears in the pane.
		long errors = java.util.Arrays.stream(broken.getTrackProblems()).filter(p -> p.getType() == Track.ProblemType.ERROR).peek(p -> assertTrue(message.contains(p.getMessage()), p.getMessage())).count();
		// The pane holds one header line plus one line per error; 2 errors give 3 lines.
		assertEquals(errors + 1, message.split("\n").length);
		// A track with errors is not opened.
		waitUntil(() -> state().getTrack() == null);
		assertFalse(enabled("edit.attributes"));
	}

	@Test
	void closeClearsTheFieldStatusBarAndTrackItems() {
		newTrack();
		moveMouse(panel(), at(3, 3));
		assertEquals("3/3", statusText(1));
		click(menuItem(frame, "file.close"));
		onEdt(() -> {
			assertFalse(panel().isPaintingAllowed());
			// Labels 0 to 3 are emptied, and label 4 loses its icon.
			for (int i = 0; i < 4; i++) assertEquals("", frame.getStatusBar().getLabel(i).getText());
			assertNull(frame.getStatusBar().getLabel(4).getIcon());
			assertFalse(menuItem(frame, "edit.attributes").isEnabled());
			assertFalse(menuItem(frame, "file.export").isEnabled());
		});
	}

	@Test
	void instructionsShowInA1200By600Window() {
		click(menuItem(frame, "help.instructions"));
		JDialog dialog = waitForWindow(JDialog.class, d -> HGBaseText.getText("dlg_title_instructions").equals(d.getTitle()));
		assertEquals(new Dimension(1200, 600), dialog.getSize());
		// The text loads after the window appears, so the test waits for it.
		waitUntil(() -> find(dialog, JEditorPane.class, p -> true).getText().contains("Designing a track"));
	}

}
