// Stand-in for the framework class of the same name: the main frame of a game, or (designer) of a
// program that edits one document. It creates the state, rules and dialogs named in the settings
// and runs the file menu: new, open, save, save as, next, close and exit.
package fenlalin;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import fenlalin.game.GamePlayer;
import fenlalin.game.GameState;
import fenlalin.game.SimpleGameRules;
import fenlalin.game.completed.GameEngine;
import fenlalin.game.completed.GameManager;
import fenlalin.game.completed.NetworkLink;
import fenlalin.gui.GameDialogs;
import fenlalin.gui.GamePanel;
import fenlalin.gui.NewGameDialog;
import fenlalin.lib.GameConfigurationException;
import fenlalin.lib.SimpleStatusBar;
import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseFrame;
import hgb.lib.HGBaseFileTools;
import hgb.lib.HGBaseLog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;
import hgb.lib.xml.HGBaseXMLTools;

public class MainFrame extends HGBaseFrame {
	/** Error code of a file that can't be read or written. */
	public static final int ERR_FILE = -1;

	private final boolean designer;
	private final Class<?> newGameDialogClass;
	private final GameManager gameManager;
	private SimpleStatusBar statusBar;
	private MainMenu mainMenu;
	private GamePanel gamePanel;
	private File currentFile;

	public MainFrame(String settingsResource) throws GameConfigurationException {
		this(settingsResource, false);
	}

	/** With designer true, the frame edits one document: no players, no turns. */
	public MainFrame(String settingsResource, boolean designer) throws GameConfigurationException {
		if (!HGBaseSettings.load(settingsResource)) throw new GameConfigurationException("settings " + settingsResource + " missing or broken");
		this.designer = designer;
		HGBaseText.load(split(HGBaseSettings.get("texts")), split(HGBaseSettings.get("languages")));
		GameState state = (GameState) create("gamestate", null);
		SimpleGameRules rules = (SimpleGameRules) create("gamerules", new SimpleGameRules());
		GameDialogs dialogs = (GameDialogs) create("gamedialogs", new GameDialogs());
		try {
			newGameDialogClass = Class.forName(HGBaseSettings.get("newgamedialog"));
		} catch (ClassNotFoundException | NullPointerException ex) {
			throw new GameConfigurationException("no new-game dialog: " + ex.getMessage());
		}
		gameManager = new GameManager(this, state, rules, dialogs);
		setBaseTitle(HGBaseSettings.get("appName"));
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onFileExit();
			}
		});
	}

	private static String[] split(String list) {
		return HGBaseTools.hasContent(list) ? list.trim().split("\\s*,\\s*") : new String[0];
	}

	private static Object create(String key, Object defaultObject) throws GameConfigurationException {
		String className = HGBaseSettings.get(key);
		if (!HGBaseTools.hasContent(className) && defaultObject != null) return defaultObject;
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException ex) {
			throw new GameConfigurationException("can't create " + key + " " + className + ": " + ex);
		}
	}

	/** Lays the frame out, shows it and opens the file named by args[0], if any. */
	public void testCommandLineForFile(String[] args) {
		setSize(1280, 820);
		setLocationRelativeTo(null);
		setVisible(true);
		if (args != null && args.length > 0) onFileOpen(new File(args[0]));
	}

	public void setStatusBar(SimpleStatusBar statusBar) {
		this.statusBar = statusBar;
		getContentPane().add(statusBar, BorderLayout.SOUTH);
	}

	public SimpleStatusBar getStatusBar() {
		return statusBar;
	}

	public void setStatusText(int panelIndex, String text) {
		statusBar.setText(panelIndex, text);
	}

	public void setMenu(MainMenu mainMenu) {
		this.mainMenu = mainMenu;
		setJMenuBar(mainMenu);
	}

	public MainMenu getMainMenu() {
		return mainMenu;
	}

	public void setPanels(MainPanel mainPanel, GamePanel gamePanel) {
		this.gamePanel = gamePanel;
		mainPanel.add(gamePanel, BorderLayout.CENTER);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	public GamePanel getGamePanel() {
		return gamePanel;
	}

	public GameManager getGameManager() {
		return gameManager;
	}

	private GameEngine getEngine() {
		return GameEngine.getInstance();
	}

	/** The stand-in for the sound device: logs the sound's name. */
	public void playAudio(String media) {
		HGBaseLog.log("audio: " + media);
	}

	private boolean isDocumentOpen() {
		return !getEngine().isStoppedGame();
	}

	private void setCurrentFile(File file) {
		currentFile = file;
		setBaseTitle(HGBaseSettings.get("appName") + (file == null ? "" : " - " + file.getName()));
	}

	/** Asks to save a changed document: 0 goes on, anything else aborts. */
	private int askToSave() {
		if (!isDocumentOpen() || !isChanged()) return 0;
		int answer = JOptionPane.showConfirmDialog(this, HGBaseText.getText("question_save_changes"), HGBaseSettings.get("appName"), JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) return onFileSave(false);
		return answer == JOptionPane.NO_OPTION ? 0 : 1;
	}

	/** Closes an open document through onFileClose (so a subclass's override runs): 0 goes on. */
	private int closeOpenDocument() {
		return isDocumentOpen() ? onFileClose() : 0;
	}

	public int onFileNew() {
		int closed = closeOpenDocument();
		if (closed != 0) return closed;
		NewGameDialog dialog;
		try {
			dialog = (NewGameDialog) newGameDialogClass.getConstructor(HGBaseFrame.class, String.class).newInstance(this, null);
		} catch (ReflectiveOperationException ex) {
			HGBaseLog.logError("Could not create the new-game dialog: " + ex);
			return ERR_FILE;
		}
		dialog.show();
		if (!dialog.isOkPressed()) return 1;
		setCurrentFile(null);
		switch (dialog.getNetworkMode()) {
		case HOST:
			return hostGame(dialog.getServerSocket(), dialog.getPlayerNames());
		case JOIN:
			return joinGame(dialog.getSocket(), dialog.getPlayerNames());
		default:
			getEngine().startGame(createPlayers(dialog.getPlayerNames(), 0, 0), null);
			setChanged(false);
			return 0;
		}
	}

	/** Players with the given names; those from remoteFrom to before remoteTo play through the network. */
	private static GamePlayer[] createPlayers(String[] names, int remoteFrom, int remoteTo) {
		GamePlayer[] players = new GamePlayer[names.length];
		for (int i = 0; i < names.length; i++) players[i] = new GamePlayer(names[i], i >= remoteFrom && i < remoteTo);
		return players;
	}

	public int onFileOpen(File file) {
		int closed = closeOpenDocument();
		if (closed != 0) return closed;
		Element root = HGBaseXMLTools.readXML(file.getPath());
		int ret;
		try {
			ret = root == null ? ERR_FILE : designer ? gameManager.getGameState().load(root) : loadGame(root);
		} catch (NumberFormatException ex) {
			ret = ERR_FILE;
		}
		if (ret != 0) {
			mainMenu.showFileOpenError(ret);
			getEngine().stopGame();
			return ret;
		}
		getEngine().continueLoadedGame();
		setCurrentFile(file);
		setChanged(false);
		return 0;
	}

	/** Players, the current player and the new-game information come back before the state. */
	private int loadGame(Element root) {
		Element playersNode = child(root, "players");
		Element stateNode = child(root, "state");
		if (playersNode == null || stateNode == null) return ERR_FILE;
		List<GamePlayer> players = new ArrayList<>();
		for (Element node : HGBaseSettings.getElements(playersNode, "player")) {
			GamePlayer player = new GamePlayer(node.getAttribute("name"), false);
			player.setDropOut(Boolean.parseBoolean(node.getAttribute("dropout")));
			String[] scores = node.getAttribute("scores").trim().split(" ");
			for (int i = 0; i < scores.length && i < GamePlayer.SCORE_SLOTS; i++) player.setScore(Integer.parseInt(scores[i]), i);
			players.add(player);
		}
		getEngine().setLoadedPlayers(players.toArray(new GamePlayer[0]), HGBaseXMLTools.getAttributeIntValue(playersNode, "current"));
		gameManager.getNewGameInformation().clear();
		Element infoNode = child(root, "newgameinformation");
		for (Element info : infoNode == null ? new Element[0] : HGBaseSettings.getElements(infoNode, "info")) {
			gameManager.setNewGameInformation(info.getAttribute("key"), info.getAttribute("value"));
		}
		return gameManager.getGameState().load(stateNode);
	}

	private static Element child(Element parent, String name) {
		Element[] children = HGBaseSettings.getElements(parent, name);
		return children.length > 0 ? children[0] : null;
	}

	/** Writes the open document to its file, or (saveAs, or no file yet) to a chosen one. */
	public int onFileSave(boolean saveAs) {
		if (!isDocumentOpen()) return 1;
		File file = saveAs || currentFile == null ? chooseFile(true) : currentFile;
		if (file == null) return 1;
		Document doc = HGBaseXMLTools.createDocument();
		Element root = doc.createElement(HGBaseSettings.get("documentroot"));
		doc.appendChild(root);
		if (designer) {
			gameManager.getGameState().save(doc, root);
		} else {
			GameEngine engine = getEngine();
			Element playersNode = doc.createElement("players");
			playersNode.setAttribute("current", String.valueOf(engine.getCurrentPlayerIndex()));
			for (GamePlayer player : engine.getActivePlayers()) {
				Element node = doc.createElement("player");
				node.setAttribute("name", player.getName());
				node.setAttribute("dropout", String.valueOf(player.isDropOut()));
				StringBuilder scores = new StringBuilder();
				for (int i = 0; i < GamePlayer.SCORE_SLOTS; i++) scores.append(player.getScore(i)).append(' ');
				node.setAttribute("scores", scores.toString().trim());
				playersNode.appendChild(node);
			}
			root.appendChild(playersNode);
			Element infoNode = doc.createElement("newgameinformation");
			for (Map.Entry<String, String> entry : gameManager.getNewGameInformation().entrySet()) {
				Element info = doc.createElement("info");
				info.setAttribute("key", entry.getKey());
				info.setAttribute("value", entry.getValue());
				infoNode.appendChild(info);
			}
			root.appendChild(infoNode);
			Element stateNode = doc.createElement("state");
			root.appendChild(stateNode);
			gameManager.getGameState().save(doc, stateNode);
		}
		try {
			Files.writeString(file.toPath(), HGBaseXMLTools.transformDocument(doc, true), StandardCharsets.UTF_8);
		} catch (IOException | javax.xml.transform.TransformerException ex) {
			HGBaseDialog.printError("err_file_save", this);
			return ERR_FILE;
		}
		setCurrentFile(file);
		setChanged(false);
		return 0;
	}

	/** Lets the user choose a document file; null when cancelled. */
	public File chooseFile(boolean save) {
		String extension = HGBaseSettings.get("fileextension");
		JFileChooser chooser = new JFileChooser(currentFile == null ? HGBaseFileTools.getCurrentDir() : currentFile.getParent());
		chooser.setFileFilter(new FileNameExtensionFilter(HGBaseText.getText("file_description"), extension));
		int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (result != JFileChooser.APPROVE_OPTION) return null;
		File file = chooser.getSelectedFile();
		if (save && !file.getName().toLowerCase().endsWith("." + extension)) file = new File(file.getPath() + "." + extension);
		return file;
	}

	public int onFileClose() {
		int ret = askToSave();
		if (ret != 0) return ret;
		getEngine().stopGame();
		setCurrentFile(null);
		setChanged(false);
		return 0;
	}

	/** File > Next: a new game with the same players and new-game information; none in a network game. */
	public void nextGame() {
		GamePlayer[] players = getEngine().getActivePlayers();
		if (players.length == 0 || getEngine().getNetworkLink() != null) return;
		String[] names = Arrays.stream(players).map(GamePlayer::getName).toArray(String[]::new);
		getEngine().startGame(createPlayers(names, 0, 0), null);
		setCurrentFile(null);
		setChanged(false);
		onFileNext();
	}

	/** Runs after File > Next has started the next game. */
	public void onFileNext() {
	}

	public int onFileExit() {
		int ret = askToSave();
		if (ret != 0) return ret;
		if (getEngine().getNetworkLink() != null) getEngine().getNetworkLink().close();
		dispose();
		return 0;
	}

	// ------------------------------------------------------------------ network game

	/**
	 * Waits for the client, then starts the game with the client's players as remote ones; until
	 * then, Cancel closes the server and the client's connection.
	 */
	private int hostGame(ServerSocket server, String[] names) {
		AtomicReference<Socket> client = new AtomicReference<>();
		JDialog waitDialog = createWaitDialog(() -> {
			server.close();
			if (client.get() != null) client.get().close();
		});
		Thread thread = new Thread(() -> {
			try (server) {
				client.set(server.accept());
				if (server.isClosed()) client.get().close();
				NetworkLink link = new NetworkLink(client.get());
				String[] hello = link.receive();
				if (hello == null || !"HELLO".equals(hello[0])) {
					link.close();
					throw new IOException("no HELLO from the client");
				}
				SwingUtilities.invokeLater(() -> {
					if (client.get().isClosed()) {
						waitDialog.dispose();
						return;
					}
					List<String> all = new ArrayList<>(Arrays.asList(names));
					all.addAll(Arrays.asList(hello).subList(1, hello.length));
					GamePlayer[] players = createPlayers(all.toArray(new String[0]), names.length, all.size());
					getEngine().setNetworkLink(link);
					getEngine().startGame(players, null);
					List<String> start = new ArrayList<>(List.of("START", String.valueOf(names.length), String.valueOf(all.size())));
					start.addAll(all);
					for (Map.Entry<String, String> entry : gameManager.getNewGameInformation().entrySet()) {
						start.add(entry.getKey());
						start.add(entry.getValue());
					}
					start.add(gameManager.getGameState().toNetworkString());
					link.send(start.toArray(new String[0]));
					link.startReceiving(getEngine());
					waitDialog.dispose();
				});
			} catch (IOException ex) {
				SwingUtilities.invokeLater(waitDialog::dispose);
			}
		}, "network-host");
		return waitForPeer(thread, waitDialog);
	}

	/** Sends the own players to the host and starts the game the host sends back. */
	private int joinGame(Socket socket, String[] names) {
		NetworkLink link;
		try {
			link = new NetworkLink(socket);
		} catch (IOException ex) {
			HGBaseDialog.printError("err_network_connect", this);
			return ERR_FILE;
		}
		List<String> hello = new ArrayList<>(List.of("HELLO"));
		hello.addAll(Arrays.asList(names));
		link.send(hello.toArray(new String[0]));
		JDialog waitDialog = createWaitDialog(link::close);
		Thread thread = new Thread(() -> {
			try {
				String[] start = link.receive();
				if (start == null || start.length < 4 || !"START".equals(start[0])) throw new IOException("no START from the host");
				int hostPlayers = Integer.parseInt(start[1]);
				int count = Integer.parseInt(start[2]);
				String[] all = Arrays.copyOfRange(start, 3, 3 + count);
				SwingUtilities.invokeLater(() -> {
					gameManager.getNewGameInformation().clear();
					for (int i = 3 + count; i + 1 < start.length - 1; i += 2) gameManager.setNewGameInformation(start[i], start[i + 1]);
					getEngine().setNetworkLink(link);
					getEngine().startGame(createPlayers(all, 0, hostPlayers), start[start.length - 1]);
					link.startReceiving(getEngine());
					waitDialog.dispose();
				});
			} catch (IOException | RuntimeException ex) {
				link.close();
				SwingUtilities.invokeLater(waitDialog::dispose);
			}
		}, "network-client");
		return waitForPeer(thread, waitDialog);
	}

	private int waitForPeer(Thread thread, JDialog waitDialog) {
		thread.setDaemon(true);
		thread.start();
		statusBar.showProgress(true);
		waitDialog.setVisible(true);
		statusBar.showProgress(false);
		if (!isDocumentOpen()) {
			HGBaseDialog.printError("err_network_connect", this);
			return ERR_FILE;
		}
		return 0;
	}

	private JDialog createWaitDialog(java.io.Closeable cancel) {
		JDialog dialog = new JDialog(this, HGBaseSettings.get("appName"), Dialog.ModalityType.DOCUMENT_MODAL);
		JButton cancelButton = new JButton(HGBaseText.getText("cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(e -> {
			try {
				cancel.close();
			} catch (IOException ex) {
				HGBaseLog.logError(ex.getMessage());
			}
		});
		dialog.getContentPane().add(new JLabel(HGBaseText.getText("info_waiting_for_peer")), BorderLayout.CENTER);
		dialog.getContentPane().add(cancelButton, BorderLayout.SOUTH);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		return dialog;
	}
}
