/*
 * Lets the user tick which track layers to include, then on OK asks for a PNG file and writes the
 * track to it as an image. The constructor builds six check boxes and createComponents stacks them
 * under a prompt. okPressed reads their states only after a file is chosen and passes them, with
 * the track, to the static exportImage. exportImage paints each ticked layer with its own helper
 * onto one shared Graphics2D. Because that Graphics is shared, each helper sets its own colour
 * before drawing, and the line helpers turn grid positions into image coordinates using the
 * track's grid size.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.common.AbstractLineRacerGamePanel;
import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.DesignerPanel;

import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseFrame;
import hgb.gui.HGBaseGuiTools;
import hgb.gui.HGBasePanel;
import hgb.gui.config.HGBaseConfigCheckBox;
import hgb.gui.config.HGBaseConfigDialog;
import hgb.lib.HGBaseText;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ExportTrackDialog extends HGBaseConfigDialog {

	private Track							track;
	private HGBaseConfigCheckBox	withBorderLines;
	private HGBaseConfigCheckBox	withGridLines;
	private HGBaseConfigCheckBox	withFinishLine;
	private HGBaseConfigCheckBox	withStartPositions;
	private HGBaseConfigCheckBox	withCheckLines;
	private HGBaseConfigCheckBox	withBackground;
	
	public ExportTrackDialog(HGBaseFrame mainFrame, Track track) {
		super(mainFrame, HGBaseText.getText("dlg_title_export_track"));
		this.track = track;
		withBorderLines = new HGBaseConfigCheckBox("boder_lines", "export_border_lines", "1");
		withGridLines = new HGBaseConfigCheckBox("grid_lines", "export_grid_lines", "0");
		withFinishLine = new HGBaseConfigCheckBox("finish_line", "export_finish_line", "0");
		withStartPositions = new HGBaseConfigCheckBox("start_positions", "export_start_positions", "0");
		withCheckLines = new HGBaseConfigCheckBox("check_lines", "export_check_lines", "0");
		withBackground = new HGBaseConfigCheckBox("background", "export_background", "0");
	}

	@Override
	protected void createComponents(HGBasePanel pnDialog) {
		// The vertical box layout stacks the prompt and boxes in the order added. This list order
		// differs from the paint order, which exportImage fixes independently.
		pnDialog.setLayout(new BoxLayout(pnDialog, BoxLayout.Y_AXIS));
		pnDialog.add(new JLabel(HGBaseText.getText("label_select_export_elements")));
		pnDialog.add(withBorderLines);
		pnDialog.add(withGridLines);
		pnDialog.add(withFinishLine);
		pnDialog.add(withStartPositions);
		pnDialog.add(withCheckLines);
		pnDialog.add(withBackground);
	}

	@Override
	protected void okPressed() {
		// The base handling runs before the chooser appears. Any chooser result other than approve
		// returns without writing a file.
		super.okPressed();
		JFileChooser chooser = HGBaseGuiTools.createFileChooser(HGBaseText.getText("png_imagefiles"), "png", null);
		int result = chooser.showSaveDialog(getMainFrame());
		if(result != JFileChooser.APPROVE_OPTION) return;
		exportImage(
			track,
			chooser.getSelectedFile(),
			withBorderLines.isSelected(),
			withGridLines.isSelected(),
			withFinishLine.isSelected(),
			withStartPositions.isSelected(),
			withCheckLines.isSelected(),
			withBackground.isSelected(),
			getMainFrame()
		);
	}
	
	/**
	 * The image is always FIELD_WIDTH by FIELD_HEIGHT ARGB, whatever the track size. Layers are painted from back
	 * to front, so each later element covers the earlier ones. Parts that nothing paints stay
	 * transparent.
	 */
	private static void exportImage(Track track, File file, boolean withBorderLines, boolean withGridLines, boolean withFinishLine, boolean withStartPositions, boolean withCheckLines, boolean withBackground, JFrame mainFrame) {
		BufferedImage bufferedImage = new BufferedImage(Track.FIELD_WIDTH, Track.FIELD_HEIGHT, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		// Background is painted first so grid, borders, finish line, start positions and check
		// lines all appear over it.
		if(withBackground) paintBackground(track.getBackgroundImage(), track.getBackgroundColor(), g2d);
		if(withGridLines) paintGrid(track.getGridSize(), track.getGridColor(), g2d);
		if(withBorderLines) paintTrackLines(track.getOuterPoints(), track.getInnerPoints(), track.getBorderColor(), track.getGridSize(), g2d);
		if(withFinishLine) paintFinishLine(track.getFinishLine(), track.getFinishLineColor(), track.getGridSize(), g2d);
		if(withStartPositions) paintStartPositions(track.getStartPositions(), track.getGridSize(), g2d);
		if(withCheckLines) paintCheckLines(track.getCheckLines(), track.getGridSize(), g2d);
		// The graphics context is released before writing; the painted pixels stay in
		// bufferedImage.
		g2d.dispose();
		try {
			ImageIO.write(bufferedImage, "png", file);
		} catch (IOException e) {
			// A write failure only shows an error dialog; the exception is not passed on, so
			// okPressed finishes normally.
			HGBaseDialog.printError("err_export_track_create_image", mainFrame);
		}
	}
	
	private static void paintBackground(ImageIcon backgroundImage, Color backgroundColor, Graphics g) {
		// An image takes priority over the colour and is drawn unscaled at the origin. If the
		// image is smaller than the field, the rest stays transparent; if both values are null,
		// nothing is painted.
		if(backgroundImage != null) g.drawImage(backgroundImage.getImage(), 0, 0, backgroundImage.getImageObserver());
		else if(backgroundColor != null) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, Track.FIELD_WIDTH, Track.FIELD_HEIGHT);
		}
	}
	
	private static void paintGrid(int gridSize, Color lineColor, Graphics g) {
		g.setColor(lineColor);
		paintHorizontalGridLines(Track.FIELD_WIDTH, Track.FIELD_HEIGHT, gridSize, g);
		paintVerticalGridLines(Track.FIELD_WIDTH, Track.FIELD_HEIGHT, gridSize, g);
	}
	
	private static void paintHorizontalGridLines(int imageWidth, int imageHeight, int gridSize, Graphics g) {
		// Lines start one grid step in and stop before the far edge. A height of 100 with gridSize
		// 10 gives lines at y = 10 through 90, nine in all, with none on the borders.
		for(int y = gridSize; y < imageHeight; y = y + gridSize) g.drawLine(0, y, imageWidth, y);
	}
	
	private static void paintVerticalGridLines(int imageWidth, int imageHeight, int gridSize, Graphics g) {
		for(int x = gridSize; x < imageWidth; x = x + gridSize) g.drawLine(x, 0, x, imageHeight);
	}
	
	private static void paintTrackLines(Point[] outerLinePoints, Point[] innerLinePoints, Color lineColor, int gridSize, Graphics g) {
		g.setColor(lineColor);
		// drawPolygon closes each outline back to its first point, and both boundaries share one
		// colour.
		g.drawPolygon(AbstractLineRacerGamePanel.getPolygon(outerLinePoints, gridSize));
		g.drawPolygon(AbstractLineRacerGamePanel.getPolygon(innerLinePoints, gridSize));
	}
	
	private static void paintFinishLine(Line line, Color lineColor, int gridSize, Graphics g) {
		g.setColor(lineColor);
		paintGridLine(line, gridSize, g);
	}
	
	private static void paintGridLine(Line line, int gridSize, Graphics g) {
		// A missing line or endpoint paints nothing. The finish line and check lines share this
		// helper, and each caller sets the colour first.
		if(line == null || line.getStartPos() == null || line.getEndPos() == null) return;
		Point startPos = AbstractLineRacerGamePanel.convertGridPosToScreenPos(line.getStartPos(), gridSize);
		Point endPos = AbstractLineRacerGamePanel.convertGridPosToScreenPos(line.getEndPos(), gridSize);
		g.drawLine(startPos.x, startPos.y, endPos.x, endPos.y);
	}
	
	private static void paintStartPositions(Point[] startPositions, int gridSize, Graphics g) {
		if(startPositions == null) return;
		// Shrinks the current font to 6 points for the position numbers.
		g.setFont(g.getFont().deriveFont(6f));
		g.setColor(DesignerPanel.START_POS_COLOR);
		for(int index = 0; index < startPositions.length; index++) {
			Point pos = startPositions[index];
			// Null slots are skipped, but labels still come from the array index, so positions [a,
			// null, c] are numbered 1 and 3.
			if(pos == null) continue;
			Point screenPos = AbstractLineRacerGamePanel.convertGridPosToScreenPos(pos, gridSize);
			int offset = 2;
			// A 4 by 4 filled dot centred on the grid point, 2 pixels to each side.
			g.fillOval(screenPos.x - offset, screenPos.y - offset, offset * 2, offset * 2);
			// The 1-based number sits just up and to the right of the dot.
			g.drawString(String.valueOf(index + 1), screenPos.x + 1, screenPos.y - 1);
		}
	}
	
	private static void paintCheckLines(Line[] checkLines, int gridSize, Graphics g) {
		if(checkLines == null) return;
		g.setColor(DesignerPanel.CHECK_LINE_COLOR);
		for(Line line : checkLines) paintGridLine(line, gridSize, g);
	}

}
