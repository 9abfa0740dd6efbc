/*
 * Opens a fresh track-designer main frame before each test and disposes every window after it.
 * Helpers create a track through File > New and read the designer state from the GameManager
 * singleton. Other helpers turn field or grid positions into panel pixels so that subclasses can
 * aim mouse events.
 */
package com.fenlalin.lineracer.desktop.trackdesigner;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;

import java.awt.Point;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.fenlalin.lineracer.desktop.trackdesigner.ui.DesignerPanel;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.LRTDMainFrame;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog.NewTrackDialog;

import fenlalin.game.completed.GameManager;
import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseText;

/**
 * Opens the designer's main frame for each test and creates tracks through File > New.
 */
public abstract class DesignerTestBase {
	protected LRTDMainFrame frame;

	@BeforeEach
	void openFrame() {
		// The four colour settings are emptied before the frame is built, so each test starts from
		// the same configuration rather than whatever values are stored.
		for (String key : new String[] {"gridcolor", "bordercolor", "finishlinecolor", "backgroundcolor"}) HGBaseConfig.set(key, "");
		frame = call(() -> {
			LRTDMainFrame mainFrame = new LRTDMainFrame();
			// An empty argument array opens the frame with no track loaded.
			mainFrame.testCommandLineForFile(new String[0]);
			return mainFrame;
		});
	}

	@AfterEach
	void closeFrame() {
		disposeAll();
	}

	protected NewTrackDialog openNewTrackDialog() {
		chooseMenu(frame, "file.new");
		return waitForWindow(NewTrackDialog.class);
	}

	/** File > New with the default values (grid size 10). */
	protected void newTrack() {
		NewTrackDialog dialog = openNewTrackDialog();
		click(button(dialog, "ok"));
		// A new track counts as unchanged, so the wait also checks that isChanged is false.
		waitUntil(() -> !dialog.isShowing() && state().getTrack() != null && !frame.isChanged());
		// Paints synchronously on the event thread, so the panel has been drawn once before a test
		// points into it.
		onEdt(() -> panel().paintImmediately(0, 0, panel().getWidth(), panel().getHeight()));
	}

	protected static JTextField nameField(NewTrackDialog dialog) {
		// The name field is found by its default text, not by position.
		return find(dialog, JTextField.class, f -> HGBaseText.getText("default_trackname").equals(f.getText()));
	}

	protected DesignerState state() {
		return (DesignerState) GameManager.getInstance().getGameState();
	}

	protected DesignerPanel panel() {
		return (DesignerPanel) frame.getGamePanel();
	}

	protected boolean enabled(String id) {
		return call(() -> menuItem(frame, id).isEnabled());
	}

	protected String statusText(int index) {
		return call(() -> frame.getStatusBar().getLabel(index).getText());
	}

	/** The panel point of a field position. */
	protected Point field(int x, int y) {
		double scale = call(() -> panel().getScale());
		// Scales and rounds up; with a scale of 0.5, field(415, 12) gives (ceil 207.5, 6) = (208,
		// 6).
		return new Point((int) Math.ceil(x * scale), (int) Math.ceil(y * scale));
	}

	/** The panel point of a grid position of the open track. */
	protected Point at(int x, int y) {
		// Uses the open track's grid size, so it needs a track to be loaded.
		return call(() -> gridToPanel(panel(), state().getGridSize(), new Point(x, y)));
	}
}
