// Stand-in for the framework class of the same name: the new-game dialog with the player setup
// (number of players and their names) and the network panel (local game, host or join).
package fenlalin.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import fenlalin.game.completed.GameConfig;
import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseFrame;
import hgb.gui.HGBasePanel;
import hgb.gui.config.HGBaseConfigStateDialog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;

public class NewGameDialog extends HGBaseConfigStateDialog {
	public enum NetworkMode { LOCAL, HOST, JOIN }

	private JSpinner playerCount;
	private JTextField[] playerNames;
	private JRadioButton local, host, join;
	private JTextField hostName, port;
	private String[] chosenNames = new String[0];
	private NetworkMode networkMode = NetworkMode.LOCAL;
	private ServerSocket serverSocket;
	private Socket socket;

	public NewGameDialog(HGBaseFrame mainFrame, String askToSave) {
		super(mainFrame, HGBaseText.getText("dlg_title_newgame"));
	}

	@Override
	protected void createComponents(HGBasePanel pnDialog) {
		pnDialog.add(getDefaultPanel());
	}

	protected JPanel getDefaultPanel() {
		GameConfig config = GameConfig.getInstance();
		int max = config.getMaxPlayers();
		playerCount = new JSpinner(new SpinnerNumberModel(Math.min(2, max), config.getMinPlayers(), max, 1));
		playerCount.addChangeListener(e -> showPlayerNames());
		JPanel names = new JPanel(new GridLayout(0, 2, 5, 5));
		names.add(new JLabel(HGBaseText.getText("label_players")));
		names.add(playerCount);
		playerNames = new JTextField[max];
		for (int i = 0; i < max; i++) {
			playerNames[i] = new JTextField(HGBaseText.getText("default_playername", i + 1), 15);
			playerNames[i].getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					checkState();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					checkState();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					checkState();
				}
			});
			names.add(new JLabel(HGBaseText.getText("label_playername", i + 1)));
			names.add(playerNames[i]);
		}
		showPlayerNames();
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.add(names, BorderLayout.CENTER);
		panel.add(getNetworkPanel(), BorderLayout.SOUTH);
		return panel;
	}

	private void showPlayerNames() {
		for (int i = 0; i < playerNames.length; i++) {
			playerNames[i].setEnabled(i < getPlayerCount());
		}
		checkState();
	}

	private int getPlayerCount() {
		return (Integer) playerCount.getValue();
	}

	protected JPanel getNetworkPanel() {
		ButtonGroup group = new ButtonGroup();
		local = new JRadioButton(HGBaseText.getText("label_network_local"), true);
		host = new JRadioButton(HGBaseText.getText("label_network_host"));
		join = new JRadioButton(HGBaseText.getText("label_network_join"));
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		for (JRadioButton button : new JRadioButton[] {local, host, join}) {
			group.add(button);
			button.addActionListener(e -> {
				onNetworkModeChanged();
				checkState();
			});
		}
		hostName = new JTextField(HGBaseSettings.get("networkhost"));
		port = new JTextField(HGBaseSettings.get("networkport"));
		panel.add(local);
		panel.add(new JLabel());
		panel.add(host);
		panel.add(new JLabel());
		panel.add(join);
		panel.add(new JLabel());
		panel.add(new JLabel(HGBaseText.getText("label_host")));
		panel.add(hostName);
		panel.add(new JLabel(HGBaseText.getText("label_port")));
		panel.add(port);
		onNetworkModeChanged();
		return panel;
	}

	protected void onNetworkModeChanged() {
		hostName.setEnabled(join.isSelected());
		port.setEnabled(!local.isSelected());
	}

	public boolean isNetworkClient() {
		return join != null && join.isSelected();
	}

	@Override
	protected boolean canLeave() {
		for (int i = 0; i < getPlayerCount(); i++) {
			if (!HGBaseTools.hasContent(playerNames[i].getText())) {
				setErrorMessage(HGBaseText.getText("err_empty_playername"));
				return false;
			}
		}
		setErrorMessage("");
		return true;
	}

	/** Stores the players and the network mode; a host listens and a client connects first. */
	@Override
	protected void okPressed() {
		networkMode = local == null || local.isSelected() ? NetworkMode.LOCAL : host.isSelected() ? NetworkMode.HOST : NetworkMode.JOIN;
		try {
			if (networkMode == NetworkMode.HOST) {
				serverSocket = new ServerSocket(Integer.parseInt(port.getText().trim()));
			} else if (networkMode == NetworkMode.JOIN) {
				socket = new Socket();
				socket.connect(new InetSocketAddress(hostName.getText().trim(), Integer.parseInt(port.getText().trim())), 5000);
			}
		} catch (IOException | RuntimeException ex) {
			HGBaseDialog.printError("err_network_connect", this);
			return;
		}
		chosenNames = new String[playerCount == null ? 0 : getPlayerCount()];
		for (int i = 0; i < chosenNames.length; i++) chosenNames[i] = playerNames[i].getText().trim();
		super.okPressed();
	}

	public String[] getPlayerNames() {
		return chosenNames;
	}

	public NetworkMode getNetworkMode() {
		return networkMode;
	}

	public ServerSocket getServerSocket() {
		return serverSocket;
	}

	public Socket getSocket() {
		return socket;
	}
}
