package com.fenlalin.lineracer.desktop.network;

import static com.fenlalin.lineracer.desktop.SwingTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenlalin.lineracer.desktop.RaceTestBase;
import com.fenlalin.lineracer.desktop.ui.dialog.LineRacerNewGameDialog;
import com.fenlalin.lineracer.desktop.ui.frame.LineRacerMainFrame;

import fenlalin.MainFrame;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;

/**
 * A host (this test's game) and a client (a second game, loaded by a class loader of its own so
 * that it has its own engine) play one race over loopback.
 */
class NetworkGameTest extends RaceTestBase {

	@TempDir
	Path dir;

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Calls a public method by name on an object of either game. */
	private static Object invoke(Object target, String name, Object... args) {
		return call(() -> {
			for (Method method : target.getClass().getMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) return method.invoke(target, args);
			}
			throw new NoSuchMethodException(name);
		});
	}

	private static Object clientStatic(ClassLoader loader, String className, String method) throws Exception {
		return loader.loadClass(className).getMethod(method).invoke(null);
	}

	/** Chooses the network mode, port and player name in a new-game dialog of either game. */
	private static void setUpNetwork(Container dialog, String mode, int port, String playerName) {
		onEdt(() -> {
			find(dialog, JSpinner.class, s -> true).setValue(1);
			find(dialog, JTextField.class, f -> HGBaseText.getText("default_playername", 1).equals(f.getText())).setText(playerName);
			find(dialog, JRadioButton.class, b -> HGBaseText.getText(mode).equals(b.getText())).doClick();
			find(dialog, JTextField.class, f -> HGBaseSettings.get("networkport").equals(f.getText())).setText(String.valueOf(port));
		});
	}

	private static Component gamePanel(Object frame) {
		return (Component) invoke(frame, "getGamePanel");
	}

	/** Hosts a race on the first track through File > New and returns the dialog that waits for the client. */
	private JDialog host(int port) throws Exception {
		LineRacerNewGameDialog host = openNewGameDialog(smallTracksFolder(dir));
		onEdt(() -> find(host, JList.class, l -> true).setSelectedIndex(0));
		setUpNetwork(host, "label_network_host", port, "Host");
		later(() -> button(host, "ok").doClick());
		return waitForWindow(JDialog.class, d -> d.getOwner() == frame && d != host);
	}

	@Test
	void hostAndClientPlayTheSameRace() throws Exception {
		int port = freePort();
		host(port);

		URL[] urls = {LineRacerMainFrame.class.getProtectionDomain().getCodeSource().getLocation(),
				MainFrame.class.getProtectionDomain().getCodeSource().getLocation()};
		ClassLoader clientLoader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		JFrame client = call(() -> {
			JFrame clientFrame = (JFrame) clientLoader.loadClass(LineRacerMainFrame.class.getName()).getConstructor().newInstance();
			invoke(clientFrame, "testCommandLineForFile", (Object) new String[0]);
			return clientFrame;
		});
		later(menuItem(client, "file.new")::doClick);
		JDialog clientDialog = waitForWindow(JDialog.class, d -> d.getOwner() == client && d.getClass().getSimpleName().equals("LineRacerNewGameDialog"));
		setUpNetwork(clientDialog, "label_network_join", port, "Guest");
		onEdt(() -> assertFalse(find(clientDialog, JList.class, l -> true).isEnabled()));
		later(() -> button(clientDialog, "ok").doClick());

		Object clientEngine = clientStatic(clientLoader, "fenlalin.game.completed.GameEngine", "getInstance");
		waitUntil(() -> engine().isActiveGame() && (Boolean) invoke(clientEngine, "isActiveGame"));
		Object clientState = invoke(clientEngine, "getGameState");
		Object[] clientPlayers = (Object[]) invoke(clientEngine, "getActivePlayers");
		onEdt(() -> {
			assertEquals(2, clientPlayers.length);
			assertEquals("Host", player(0).getName());
			assertEquals("Guest", player(1).getName());
			assertEquals("Host", invoke(clientPlayers[0], "getName"));
			assertFalse(player(0).isRemote());
			assertTrue(player(1).isRemote());
			assertTrue((Boolean) invoke(clientPlayers[0], "isRemote"));
			assertFalse((Boolean) invoke(clientPlayers[1], "isRemote"));
			assertEquals(SMALL_TRACK, invoke(clientState, "getTrackName"));
		});

		// the host's player moves with the keys; the client's panel ignores them
		pressKey(gamePanel(client), KeyEvent.VK_5);
		pressKey(gamePanel(client), KeyEvent.VK_5);
		pressKey(panel(), KeyEvent.VK_5);
		pressKey(panel(), KeyEvent.VK_5);
		waitUntil(() -> (Integer) invoke(clientEngine, "getCurrentPlayerIndex") == 1);
		// now the guest moves on the client
		pressKey(panel(), KeyEvent.VK_5);
		pressKey(panel(), KeyEvent.VK_5);
		assertCurrent(1);
		pressKey(gamePanel(client), KeyEvent.VK_5);
		pressKey(gamePanel(client), KeyEvent.VK_ENTER);
		waitUntil(() -> engine().getCurrentPlayerIndex() == 0);
		// the host's player drives on and collides with the right border, the guest follows it
		for (int[] move : new int[][] {{8, 1}, {11, 1}}) {
			drive(move[0], move[1]);
			waitUntil(() -> (Integer) invoke(clientEngine, "getCurrentPlayerIndex") == 1);
			pressKey(gamePanel(client), KeyEvent.VK_5);
			pressKey(gamePanel(client), KeyEvent.VK_5);
			waitUntil(() -> engine().getCurrentPlayerIndex() == 0);
		}
		drive(12, 1);
		waitUntil(() -> (Integer) invoke(clientState, "getPlayerCollisionCounter", clientPlayers[0]) == 1);
		onEdt(() -> {
			for (int i = 0; i < 2; i++) {
				assertArrayEquals(state().getPlayerLanePositions(player(i)), (Point[]) invoke(clientState, "getPlayerLanePositions", clientPlayers[i]));
				assertEquals(player(i).getScore(2), invoke(clientPlayers[i], "getScore", 2));
			}
			assertEquals(2, state().getPlayerSkipMoveCounter(player(0)));
			assertEquals(engine().getCurrentPlayerIndex(), invoke(clientEngine, "getCurrentPlayerIndex"));
		});
		// Next starts no game while the two games are linked
		click(menuItem(frame, "file.next"));
		click(menuItem(client, "file.next"));
		onEdt(() -> {
			assertTrue(player(1).isRemote());
			assertEquals(6, state().getPlayerLanePositions(player(0)).length);
		});
		// the guest leaves: the host is told and stops the race, the guest shows nothing
		chooseMenu(client, "file.close");
		answerOptionPane(JOptionPane.NO_OPTION);
		assertEquals(HGBaseText.getText("info_peer_left"), answerOptionPane(JOptionPane.OK_OPTION));
		assertTrue(engine().isStoppedGame());
		assertFalse(call(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing())));
	}

	@Test
	void aStartThatFailsShowsAnError() throws Exception {
		int port = freePort();
		// joining with nobody hosting keeps the dialog
		LineRacerNewGameDialog dialog = openNewGameDialog(smallTracksFolder(dir));
		setUpNetwork(dialog, "label_network_join", port, "Guest");
		later(() -> button(dialog, "ok").doClick());
		assertEquals(HGBaseText.getText("err_network_connect"), answerOptionPane(JOptionPane.OK_OPTION));
		assertTrue(dialog.isShowing());
		assertTrue(call(() -> button(dialog, "ok").isEnabled()));
		click(button(dialog, "cancel"));
		assertTrue(engine().isStoppedGame());

		// a host whose client leaves before its first message
		host(port);
		new Socket("localhost", port).close();
		assertEquals(HGBaseText.getText("err_network_connect"), answerOptionPane(JOptionPane.OK_OPTION));
		assertTrue(engine().isStoppedGame());

		// a host whose client stays silent: Cancel closes the client's connection and ends the wait
		JDialog wait = host(port);
		try (Socket silent = new Socket("localhost", port)) {
			waitUntil(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("network-host")
					&& Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getMethodName().equals("receive"))));
			later(() -> button(wait, "cancel").doClick());
			assertEquals(HGBaseText.getText("err_network_connect"), answerOptionPane(JOptionPane.OK_OPTION));
			assertEquals(-1, silent.getInputStream().read());
		}
		assertTrue(engine().isStoppedGame());

		// a client whose host leaves before its first message
		try (ServerSocket server = new ServerSocket(0)) {
			LineRacerNewGameDialog join = openNewGameDialog(dir);
			setUpNetwork(join, "label_network_join", server.getLocalPort(), "Guest");
			later(() -> button(join, "ok").doClick());
			server.accept().close();
			assertEquals(HGBaseText.getText("err_network_connect"), answerOptionPane(JOptionPane.OK_OPTION));
		}
		assertTrue(engine().isStoppedGame());
	}
}
