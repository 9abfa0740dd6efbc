/*
 * Starts the track designer through its main method and checks the window it opens before any
 * track exists: the second and third menus carry the edit and help texts, the status bar is
 * showing, New is enabled and each item that needs a track, undo, redo and export among them, is
 * disabled.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import fenlalin.lib.SimpleStatusBar;
import hgb.lib.HGBaseText;

class LRTDMainFrameTest {

	@AfterEach
	void tearDown() {
		// Runs after each test, including one whose assertions failed.
		disposeAll();
	}

	@Test
	void startOpensTheWindowWithTrackItemsDisabled() {
		// An empty argument array names no track file to open at start.
		onEdt(() -> LRTDMainFrame.main(new String[0]));
		JFrame frame = waitForWindow(JFrame.class, f -> f instanceof LRTDMainFrame);
		onEdt(() -> {
			assertEquals(HGBaseText.getText("edit"), frame.getJMenuBar().getMenu(1).getText());
			assertEquals(HGBaseText.getText("help"), frame.getJMenuBar().getMenu(2).getText());
			assertTrue(find(frame, SimpleStatusBar.class, c -> true).isShowing());
			assertTrue(menuItem(frame, "file.new").isEnabled());
			for (String id : new String[] {"edit.undo", "edit.redo", "edit.attributes", "edit.grid", "edit.colors", "edit.startvector",
					"edit.addpoint", "edit.removepoint", "edit.addcheckline", "edit.addbackgroundimage", "edit.removebackgroundimage",
					"edit.showhidebackgroundimage", "file.export"}) {
				// The id is the failure message, so a failing run names the item that was enabled.
				assertFalse(menuItem(frame, id).isEnabled(), id);
			}
		});
	}
}
