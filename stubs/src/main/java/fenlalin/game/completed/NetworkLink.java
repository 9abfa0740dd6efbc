// Part of the framework stand-in: the peer link of a network game, one TCP socket with one text
// line per message; the fields of a message are URL-encoded and separated by blanks.
package fenlalin.game.completed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import fenlalin.game.GamePlayer;
import hgb.lib.HGBaseLog;

public class NetworkLink {
	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	public NetworkLink(Socket socket) throws IOException {
		this.socket = socket;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
	}

	public void send(String... fields) {
		out.println(String.join(" ", Arrays.stream(fields).map(f -> URLEncoder.encode(f, StandardCharsets.UTF_8)).toArray(String[]::new)));
	}

	/** The fields of the next message; null when the link is closed. */
	public String[] receive() throws IOException {
		String line = in.readLine();
		if (line == null) return null;
		return Arrays.stream(line.split(" ")).map(f -> URLDecoder.decode(f, StandardCharsets.UTF_8)).toArray(String[]::new);
	}

	void sendMove(int playerIndex, String move) {
		send("MOVE", String.valueOf(playerIndex), move);
	}

	/**
	 * Applies the peer's moves to its (remote) players until the link closes; when the peer closed
	 * it, the engine is told.
	 */
	public void startReceiving(GameEngine engine) {
		Thread thread = new Thread(() -> {
			try {
				String[] message;
				while ((message = receive()) != null) {
					if (message.length == 3 && "MOVE".equals(message[0])) {
						String[] move = message;
						SwingUtilities.invokeLater(() -> {
							GamePlayer player = engine.getPlayerWithIndex(Integer.parseInt(move[1]));
							if (player != null && player.isRemote()) player.performMove(engine.getGameState().fromNetworkStringMove(move[2]));
						});
					}
				}
			} catch (IOException ex) {
				if (!socket.isClosed()) HGBaseLog.logError("Network link lost: " + ex.getMessage());
			}
			if (!socket.isClosed()) SwingUtilities.invokeLater(() -> engine.peerLeft(this));
		}, "network-link");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException ex) {
			HGBaseLog.logError("Could not close the network link: " + ex.getMessage());
		}
	}
}
