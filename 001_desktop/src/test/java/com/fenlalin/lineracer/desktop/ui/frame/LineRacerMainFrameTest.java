/*
 * Starts the race program through its main method and checks the empty start window. That window
 * has File and Settings menus, a visible status bar, a disabled show/hide background item and a
 * player panel with no entries. Without a shared base class, each test disposes every window
 * itself afterwards.
 */
package com.fenlalin.lineracer.desktop.ui.frame;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenlalin.lineracer.desktop.ui.game.LineRacerPlayerStatePanel;

import fenlalin.lib.SimpleStatusBar;
import hgb.lib.HGBaseText;

class LineRacerMainFrameTest {

	@AfterEach
	void tearDown() {
		disposeAll();
	}

	@Test
	void startOpensTheWindowWithMenusStatusBarAndEmptyPlayerPanel() {
		// main runs on the event thread, and the frame is then located among open windows by its
		// type.
		onEdt(() -> LineRacerMainFrame.main(new String[0]));
		JFrame frame = waitForWindow(JFrame.class, f -> f instanceof LineRacerMainFrame);
		onEdt(() -> {
			assertEquals(HGBaseText.getText("file"), frame.getJMenuBar().getMenu(0).getText());
			assertEquals(HGBaseText.getText("settings"), frame.getJMenuBar().getMenu(1).getText());
			assertNotNull(menuItem(frame, "file.new"));
			assertTrue(menuItem(frame, "settings.parts").isEnabled());
			assertFalse(menuItem(frame, LineRacerMainFrame.MENU_ID_SHOW_HIDE_BACKGROUND_IMAGE).isEnabled());
			assertTrue(find(frame, SimpleStatusBar.class, c -> true).isShowing());
			LineRacerPlayerStatePanel players = find(frame, LineRacerPlayerStatePanel.class, c -> true);
			assertEquals(0, players.getComponentCount());
		});
	}
}
