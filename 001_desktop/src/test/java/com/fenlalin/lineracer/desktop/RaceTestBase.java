/*
 * Test base that opens a fresh main frame before each test, closes all its windows after it, and
 * starts races the way a player does: through the File > New dialog, then by mouse clicks on the
 * game panel. smallTrack and writeTrack put a small track on disk. openNewGameDialog points the
 * tracks folder setting at it and waits for the modal dialog. startRace fills in the dialog and
 * waits until the engine has an active game. The remaining helpers read the engine, the state and
 * the panel on the event thread.
 */
package com.fenlalin.lineracer.desktop;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.swing.JList;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.common.TrackLoader;
import com.fenlalin.lineracer.desktop.common.Vector;
import com.fenlalin.lineracer.desktop.game.LineRacerRules;
import com.fenlalin.lineracer.desktop.game.LineRacerState;
import com.fenlalin.lineracer.desktop.ui.dialog.LineRacerNewGameDialog;
import com.fenlalin.lineracer.desktop.ui.frame.LineRacerMainFrame;
import com.fenlalin.lineracer.desktop.ui.game.LineRacerGamePanel;

import fenlalin.game.GamePlayer;
import fenlalin.game.completed.GameEngine;
import hgb.lib.HGBaseConfig;
import hgb.lib.xml.HGBaseXMLTools;

/**
 * Opens the game's main frame for each test and starts races through File > New.
 */
public abstract class RaceTestBase {
	/** A small valid track: 12 x 8 cells, finish line at x 6, check lines at the four corners. */
	public static final String SMALL_TRACK = "Small";

	protected LineRacerMainFrame frame;

	@BeforeEach
	void openFrame() {
		// The collision and tracks-folder settings are blanked before every test, so a value a
		// slider or an earlier test stored cannot carry over into the next frame.
		for (String key : new String[] {LineRacerRules.GAMEINFO_COLLISION_SKIP_NUMBER, LineRacerRules.GAMEINFO_DAMAGE_ON_COLLISION,
				LineRacerRules.GAMEINFO_MAX_COLLISIONS_NUMBER, "tracksfolder"}) {
			HGBaseConfig.set(key, "");
		}
		// The frame is built on the event thread because Swing components must be created there;
		// call blocks until it is done and returns the frame.
		frame = call(() -> {
			LineRacerMainFrame mainFrame = new LineRacerMainFrame();
			mainFrame.testCommandLineForFile(new String[0]);
			return mainFrame;
		});
	}

	@AfterEach
	void closeFrame() {
		disposeAll();
	}

	public static Track smallTrack() {
		HashMap<String, String> descriptions = new HashMap<>();
		descriptions.put("en", "small");
		// Grid size 20 and start direction (1, 0). The six start positions run from x 5 leftwards
		// in pairs on rows 1 and 2, so player i starts at index i: player 0 at (5, 1), player 1 at
		// (5, 2), player 2 at (4, 1).
		return new Track(SMALL_TRACK, "2", "tester", descriptions, 20, Color.LIGHT_GRAY,
				new Point[] {new Point(0, 0), new Point(6, 0), new Point(12, 0), new Point(12, 8), new Point(0, 8)},
				new Point[] {new Point(3, 3), new Point(6, 3), new Point(9, 3), new Point(9, 5), new Point(3, 5)},
				Color.BLACK, new Line(new Point(6, 0), new Point(6, 3)), Color.RED,
				new Point[] {new Point(5, 1), new Point(5, 2), new Point(4, 1), new Point(4, 2), new Point(3, 1), new Point(3, 2)},
				new Vector(1, 0),
				new Line[] {new Line(new Point(12, 0), new Point(9, 3)), new Line(new Point(12, 8), new Point(9, 5)),
						new Line(new Point(0, 8), new Point(3, 5)), new Line(new Point(0, 0), new Point(3, 3))},
				null, null);
	}

	/**
	 * Saves through TrackLoader, so the file has the same XML form the game reads back; an
	 * existing file at the path is overwritten.
	 */
	public static void writeTrack(Track track, Path file) throws Exception {
		Document doc = HGBaseXMLTools.createDocument();
		Element root = doc.createElement(TrackLoader.TRACK_NODE);
		doc.appendChild(root);
		TrackLoader.saveTrack(track, doc, root);
		Files.writeString(file, HGBaseXMLTools.transformDocument(doc, true));
	}

	/** A tracks folder with the small track in it. */
	public static Path smallTracksFolder(Path dir) throws Exception {
		writeTrack(smallTrack(), dir.resolve("small.xml"));
		return dir;
	}

	protected LineRacerNewGameDialog openNewGameDialog(Path tracksFolder) {
		// A null folder stores an empty string rather than leaving the previous test's folder in
		// the settings.
		HGBaseConfig.set("tracksfolder", tracksFolder == null ? "" : tracksFolder.toString());
		chooseMenu(frame, "file.new");
		// The menu click is queued with later because the dialog is modal and would block a
		// waiting call; waitForWindow then polls until it shows, failing after ten seconds.
		return waitForWindow(LineRacerNewGameDialog.class);
	}

	/** Starts a race through File > New on the named track. */
	protected void startRace(Path tracksFolder, String trackName, int players, Consumer<LineRacerNewGameDialog> setup) {
		LineRacerNewGameDialog dialog = openNewGameDialog(tracksFolder);
		onEdt(() -> {
			// The dialog's first spinner is the player count.
			find(dialog, JSpinner.class, s -> true).setValue(players);
			@SuppressWarnings("unchecked")
			JList<Track> list = find(dialog, JList.class, l -> true);
			// Every entry is checked, so with duplicate names the last one is selected, and an
			// unknown name leaves the selection unchanged.
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (trackName.equals(list.getModel().getElementAt(i).getName())) list.setSelectedIndex(i);
			}
			// setup runs last in the same event-thread task, so it can override the player count
			// or the track chosen above.
			setup.accept(dialog);
		});
		click(button(dialog, "ok"));
		// Waiting for both the dialog closing and an active game means a refused choice, which
		// keeps the dialog open, ends in a timeout instead of a hang.
		waitUntil(() -> !dialog.isShowing() && GameEngine.getInstance().isActiveGame());
	}

	protected void startSmallRace(Path dir, int players) throws IOException {
		// smallTracksFolder declares Exception, so only IOException passes through as it is;
		// anything else is wrapped as unchecked.
		try {
			startRace(smallTracksFolder(dir), SMALL_TRACK, players, d -> { });
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	protected GameEngine engine() {
		return GameEngine.getInstance();
	}

	protected LineRacerState state() {
		return (LineRacerState) engine().getGameState();
	}

	protected LineRacerGamePanel panel() {
		return (LineRacerGamePanel) frame.getGamePanel();
	}

	protected GamePlayer player(int index) {
		return engine().getPlayerWithIndex(index);
	}

	/** The current player drives to (x, y) as a player does: points at it with the mouse and clicks. */
	protected void drive(int x, int y) {
		// Grid point to pixel, traced with scale 1 and grid size 20: (6, 1) becomes ((6+1)*20+10,
		// (1+1)*20+10) = (150, 50), the middle of that cell.
		Point at = call(() -> gridToPanel(panel(), state().getGridSize(), new Point(x, y)));
		moveMouse(panel(), at);
		clickMouse(panel(), at);
	}

	/**
	 * Two players on the small track: player 0 speeds up to the right, player 1 follows; then
	 * player 0 is to move and can only collide with the border at (12, 1).
	 */
	protected void driveToTheRightBorder() {
		// Moves alternate between the players. Player 0 goes (5, 1) to (6, 1), (8, 1), (11, 1),
		// reaching speed 3 to the right, while player 1 steps along row 2 at speed 1.
		int[][] moves = {{6, 1}, {6, 2}, {8, 1}, {7, 2}, {11, 1}, {8, 2}};
		for (int[] move : moves) drive(move[0], move[1]);
	}

	protected void assertCurrent(int index) {
		// The index is read on the event thread, where the engine is changed.
		assertEquals(index, (int) call(() -> engine().getCurrentPlayerIndex()));
	}
}
