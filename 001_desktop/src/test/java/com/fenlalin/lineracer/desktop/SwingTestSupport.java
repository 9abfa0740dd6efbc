package com.fenlalin.lineracer.desktop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import fenlalin.gui.GamePanel;

/**
 * Drives the real frames and dialogs of the programs from a test: runs code on the event thread,
 * waits for windows, answers message boxes and file choosers, and sends mouse and key events.
 */
public class SwingTestSupport {
	private static final long TIMEOUT_MS = 10000;

	public static void onEdt(Runnable runnable) {
		call(() -> {
			runnable.run();
			return null;
		});
	}

	public static <T> T call(Callable<T> callable) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return callable.call();
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(callable.call());
				} catch (Exception ex) {
					error.set(ex);
				}
			});
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		if (error.get() != null) throw new IllegalStateException(error.get());
		return result.get();
	}

	/** Runs on the event thread without waiting, for actions that open a modal dialog. */
	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!call(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			sleep(20);
		}
		onEdt(() -> { });
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits for a showing window that matches. */
	@SuppressWarnings("unchecked")
	public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> condition) {
		AtomicReference<T> found = new AtomicReference<>();
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && type.isInstance(window) && condition.test((T) window)) {
					found.set((T) window);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	public static <T extends Window> T waitForWindow(Class<T> type) {
		return waitForWindow(type, w -> true);
	}

	/** Waits for a message box or question, answers it and returns its message. */
	public static String answerOptionPane(int answer) {
		JDialog dialog = waitForWindow(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null);
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		String message = String.valueOf(pane.getMessage());
		onEdt(() -> pane.setValue(answer));
		waitUntil(() -> !dialog.isShowing());
		return message;
	}

	/** Waits for a file chooser and chooses the file in it. */
	public static void chooseFile(File file) {
		JDialog dialog = waitForWindow(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null);
		JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitUntil(() -> !dialog.isShowing());
	}

	/** The first component of the type in the container's tree that matches. */
	public static <T> T find(Container container, Class<T> type, Predicate<T> condition) {
		List<T> all = findAll(container, type);
		for (T component : all) {
			if (condition.test(component)) return component;
		}
		return null;
	}

	public static <T> List<T> findAll(Container container, Class<T> type) {
		List<T> result = new ArrayList<>();
		collect(container, type, result);
		return result;
	}

	private static <T> void collect(Component component, Class<T> type, List<T> result) {
		if (type.isInstance(component)) result.add(type.cast(component));
		if (component instanceof JMenuItem && ((JMenuItem) component).getSubElements().length > 0) {
			collect(((javax.swing.JMenu) component).getPopupMenu(), type, result);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) collect(child, type, result);
		}
	}

	/** The menu item with the id as its action command. */
	public static JMenuItem menuItem(JFrame frame, String id) {
		return find(frame.getJMenuBar(), JMenuItem.class, item -> id.equals(item.getActionCommand()));
	}

	/** Clicks the menu item later, for items that open a modal dialog. */
	public static void chooseMenu(JFrame frame, String id) {
		JMenuItem item = menuItem(frame, id);
		later(item::doClick);
	}

	public static void click(AbstractButton button) {
		onEdt(button::doClick);
	}

	/** The button with the action command (ok, cancel) in the window. */
	public static AbstractButton button(Container container, String command) {
		return find(container, AbstractButton.class, b -> command.equals(b.getActionCommand()));
	}

	/** The panel point of a grid position (the middle of the cell it owns). */
	public static java.awt.Point gridToPanel(GamePanel panel, int gridSize, java.awt.Point gridPos) {
		double scale = panel.getScale();
		return new java.awt.Point((int) Math.ceil(((gridPos.x + 1) * gridSize + gridSize / 2) * scale),
				(int) Math.ceil(((gridPos.y + 1) * gridSize + gridSize / 2) * scale));
	}

	public static void mouse(Component target, int id, java.awt.Point at, int button, int clicks) {
		onEdt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), button == MouseEvent.BUTTON1 && id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
				at.x, at.y, clicks, false, button)));
	}

	public static void moveMouse(Component target, java.awt.Point at) {
		mouse(target, MouseEvent.MOUSE_MOVED, at, MouseEvent.NOBUTTON, 0);
	}

	/** Press, release and click of the left button. */
	public static void clickMouse(Component target, java.awt.Point at) {
		mouse(target, MouseEvent.MOUSE_PRESSED, at, MouseEvent.BUTTON1, 1);
		mouse(target, MouseEvent.MOUSE_RELEASED, at, MouseEvent.BUTTON1, 1);
		mouse(target, MouseEvent.MOUSE_CLICKED, at, MouseEvent.BUTTON1, 1);
	}

	public static void pressKey(Component target, int keyCode) {
		onEdt(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Collects what is written to standard error while the action runs. */
	public static String captureErr(Runnable action) {
		PrintStream old = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buffer, true));
		try {
			action.run();
		} finally {
			System.setErr(old);
		}
		return buffer.toString();
	}

	/** The colour, with its alpha, of the icon's middle pixel. */
	public static Color middleColour(Icon icon) {
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2), true);
	}

	/** Closes every window left open by a test. */
	public static void disposeAll() {
		onEdt(() -> {
			for (Window window : Window.getWindows()) window.dispose();
		});
	}
}
