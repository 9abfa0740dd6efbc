// Stand-in for the framework class of the same name: paints the game field (getFieldWidth x
// getFieldHeight) scaled to fit the panel, keeps the mouse position in field coordinates and
// offers drawing helpers.
package fenlalin.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import fenlalin.game.GamePlayer;
import fenlalin.game.GameState;
import fenlalin.game.SimpleGameRules;
import fenlalin.game.completed.GameConfig;
import fenlalin.game.completed.GameEngine;
import fenlalin.game.completed.GameManager;
import fenlalin.gui.completed.Background;
import fenlalin.gui.completed.Part;

public class GamePanel extends JPanel {
	private int fieldMouseX = 0;
	private int fieldMouseY = 0;

	public GamePanel() {
		setBackground(Color.WHITE);
		MouseAdapter mouseTracker = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				track(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				track(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				track(e);
			}
		};
		addMouseListener(mouseTracker);
		addMouseMotionListener(mouseTracker);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (getGameManager().getMainFrame().getStatusBar() != null) getGameManager().getMainFrame().getStatusBar().actualizeText();
			}
		});
	}

	private void track(MouseEvent e) {
		fieldMouseX = (int) (e.getX() / getScale());
		fieldMouseY = (int) (e.getY() / getScale());
	}

	/** The factor from field to panel coordinates. */
	public double getScale() {
		if (getWidth() == 0 || getHeight() == 0) return 1;
		return Math.min(getWidth() / (double) getFieldWidth(), getHeight() / (double) getFieldHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.scale(getScale(), getScale());
		g2.clipRect(0, 0, getFieldWidth(), getFieldHeight());
		paintBackground(g2);
		paintParts(g2);
		g2.dispose();
	}

	protected void paintBackground(Graphics g) {
	}

	protected void paintParts(Graphics g) {
	}

	private GameManager getGameManager() {
		return GameManager.getInstance();
	}

	public GameState getGameState() {
		return getGameManager().getGameState();
	}

	public GameEngine getGameEngine() {
		return GameEngine.getInstance();
	}

	public SimpleGameRules getGameRules() {
		return getGameManager().getGameRules();
	}

	public GameConfig getGameConfig() {
		return getGameManager().getGameConfig();
	}

	/** True while a game is active and its current player is a local human. */
	public boolean isHumanPlayer() {
		GamePlayer current = getGameEngine().getCurrentPlayer();
		return getGameEngine().isActiveGame() && current != null && !current.isRemote();
	}

	public int getMouseX() {
		return fieldMouseX;
	}

	public int getMouseY() {
		return fieldMouseY;
	}

	public int getFieldWidth() {
		return getGameConfig().getFieldWidth();
	}

	public int getFieldHeight() {
		return getGameConfig().getFieldHeight();
	}

	/** Fills the field with the colour, or draws the image at the top left at its own size. */
	public void paintBackground(Background background, Graphics g) {
		if (background.getImage() != null) {
			g.drawImage(background.getImage().getImage(), 0, 0, this);
		} else if (background.getColor() != null) {
			Color oldColor = changeColor(background.getColor(), g);
			g.fillRect(0, 0, getFieldWidth(), getFieldHeight());
			changeColor(oldColor, g);
		}
	}

	public Color changeColor(Color color, Graphics g) {
		Color oldColor = g.getColor();
		g.setColor(color);
		return oldColor;
	}

	public Font changeFont(float size, Graphics g) {
		Font oldFont = g.getFont();
		g.setFont(oldFont.deriveFont(size));
		return oldFont;
	}

	public Font changeFont(Font font, Graphics g) {
		Font oldFont = g.getFont();
		g.setFont(font);
		return oldFont;
	}

	public Stroke changeStroke(Stroke stroke, Graphics g) {
		Stroke oldStroke = ((Graphics2D) g).getStroke();
		((Graphics2D) g).setStroke(stroke);
		return oldStroke;
	}

	public void drawLine(int x1, int y1, int x2, int y2, Graphics g) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawPolygon(Polygon polygon, boolean filled, Graphics g) {
		if (filled) g.fillPolygon(polygon);
		else g.drawPolygon(polygon);
	}

	public void drawOval(int x, int y, int width, int height, boolean filled, Graphics g) {
		if (filled) g.fillOval(x, y, width, height);
		else g.drawOval(x, y, width, height);
	}

	/** A line with an arrow head of arrowSize at its end. */
	public void drawArrow(int x1, int y1, int x2, int y2, int arrowSize, Graphics g) {
		g.drawLine(x1, y1, x2, y2);
		double angle = Math.atan2(y2 - y1, x2 - x1);
		for (double side : new double[] {Math.PI * 0.8, -Math.PI * 0.8}) {
			g.drawLine(x2, y2, x2 + (int) Math.round(arrowSize * Math.cos(angle + side)), y2 + (int) Math.round(arrowSize * Math.sin(angle + side)));
		}
	}

	public void drawString(String text, int x, int y, Graphics g) {
		g.drawString(text, x, y);
	}

	/** Draws the part's image centred on (x, y) in a square of the given size. */
	public void drawPart(int x, int y, int size, Part part, Graphics g) {
		if (part == null || part.getImage() == null) return;
		g.drawImage(part.getImage().getImage(), x - size / 2, y - size / 2, size, size, this);
	}

}
