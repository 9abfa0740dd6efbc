package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.PointType;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.ActionAdapter;

import hgb.gui.HGBaseGuiTools;
import hgb.lib.HGBaseText;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import fenlalin.MainFrame;
import fenlalin.game.completed.GameManager;
import fenlalin.lib.SimpleStatusBar;

/**
 * Line Racer TD status bar with additional info
 *
 */
public class LRTDStatusBar extends SimpleStatusBar {
	
	/**
	 * Index of mouse pos panel
	 */
	private static final int MOUSE_POS_PANEL_INDEX = 0;
	
	/**
	 * Index of grid pos panel
	 */
	private static final int GRID_POS_PANEL_INDEX = 1;
	
	/**
	 * Index of chosen point type panel
	 */
	private static final int POINT_TYPE_PANEL_INDEX = 2;
	
	/**
	 * Index of info panel
	 */
	private static final int INFO_PANEL_INDEX = 3;
	
	/**
	 * Index of problem panel
	 */
	private static final int PROBLEM_PANEL_INDEX = 4;
	
	/**
	 * Index of zoom panel
	 */
	private static final int ZOOM_PANEL_INDEX = 5;
	
	/**
	 * Index of progress panel
	 */
	private static final int PROGRESS_PANEL_INDEX = 6;

	/**
	 * Constructor
	 * 
	 * @param mainFrame the mainframe instance
	 */
	public LRTDStatusBar(MainFrame mainFrame) {
		// One width per panel, in the order of the *_PANEL_INDEX constants (0 to 6), so adding or
		// moving a panel means changing both this array and the indices.
		super(new int[] { 70, 150, 150, 0, 20, 50, 100 }, mainFrame);
		setZoomPanel(ZOOM_PANEL_INDEX);
		setProgressPanel(PROGRESS_PANEL_INDEX);
		
		this.initPointTypePanel();
		this.initProblemPanel();
	}

	/**
	 * Initializes panel showing current point type on mouse pos
	 */
	private void initPointTypePanel() {
		// The label is final because the listener below shows the popup relative to it.
		final JLabel pointTypeLabel = this.getLabel(POINT_TYPE_PANEL_INDEX);
		pointTypeLabel.addMouseListener(new MouseAdapter() {
			
			/**
	         * {@inheritDoc}
	         */
			@Override
			public void mouseClicked(MouseEvent ev) {
				super.mouseClicked(ev);
				// A right click opens a popup of the point types available at the pointed
				// position. No popup appears when fewer than two types are available.
				if (ev.getButton() == MouseEvent.BUTTON3) {
					final DesignerState state = getDesignerState();
					PointType[] chooseablePointTypes = state.getChooseablePointTypes();
					JMenu menu = getChooseablePointTypesMenu(state, chooseablePointTypes);
					if (menu != null) {
						// The popup is placed at the click position, in the label's coordinates.
						menu.getPopupMenu().show(pointTypeLabel, ev.getX(), ev.getY());
					}
				} else if (ev.getButton() == MouseEvent.BUTTON1 && ev.getClickCount() == 2) {
					// A left double click cycles to the next point type. The game panel is
					// repainted so the drawing follows the new choice.
					getDesignerState().chooseNextPointType();
					getGameManager().getMainFrame().getGamePanel().repaint();
				}
			}
			
		});
	}
	
	/**
	 * Returns a chooseable point types menu
	 * 
	 * @param state the designer state
	 * @param chooseablePointTypes the chooseable point types
	 * @return the menu, or <code>null</code> if there are fewer than two point types
	 */
	private JMenu getChooseablePointTypesMenu(final DesignerState state, final PointType[] chooseablePointTypes) {
		// With zero or one type there is nothing to choose between, so no menu is built.
		if (chooseablePointTypes == null || chooseablePointTypes.length <= 1) {
			return null;
		}
		
		JMenu menu = new JMenu();
		for (final PointType type : chooseablePointTypes) {
			JMenuItem pointTypeMenuItem = new JMenuItem(new ActionAdapter() {

				/**
		         * {@inheritDoc}
		         */
				@Override
				public void actionPerformed(ActionEvent ev) {
					super.actionPerformed(ev);
					// Each item keeps its own loop type, so picking an item sets exactly that
					// type.
					state.setChosenPointType(type);
					getGameManager().getMainFrame().getGamePanel().repaint();
				}
				
			});
			pointTypeMenuItem.setText(HGBaseText.getText(type.getMessageKey()));
			menu.add(pointTypeMenuItem);
		}
		return menu;
	}

	/**
	 * Initializes the panel with problem icon
	 */
	private void initProblemPanel() {
		final JLabel problemPanel = this.getLabel(PROBLEM_PANEL_INDEX);
		problemPanel.addMouseListener(new MouseAdapter() {
			
			/**
	         * {@inheritDoc}
	         */
			@Override
			public void mouseClicked(MouseEvent ev) {
				super.mouseClicked(ev);
				if (ev.getButton() == MouseEvent.BUTTON3) {
					final DesignerState state = getDesignerState();
					Track.Problem[] problems = state.getTrackProblems();
					JMenu menu = getTrackProblemsMenu(problems);
					if (menu != null) {
						menu.getPopupMenu().show(problemPanel, ev.getX(), ev.getY());
					}
				}
			}
			
		});
	}
	
	/**
	 * Adds all menu items of items to menu
	 * 
	 * @param menu the menu to add entries to
	 * @param items the items to add
	 */
	private void addMenuItems(JMenu menu, ArrayList <JMenuItem> items) {
		// A separator goes only between two non-empty groups. For example, if there are no general
		// errors and two general warnings, the menu starts with the warnings and has no leading
		// separator.
		if (menu.getMenuComponentCount() > 0 && items.size() > 0) {
			menu.addSeparator();
		}
		for (JMenuItem item : items) {
			menu.add(item);
		}
	}

	/**
	 * Get Menu with track problems
	 * 
	 * @param problems the track problems
	 * @return the track problems menu
	 */
	private JMenu getTrackProblemsMenu(Track.Problem[] problems) {
		// A null array gives no popup. An empty array still gives an empty, non-null menu.
		if (problems == null) {
			return null;
		}
		
		ArrayList <JMenuItem> gridPosWarnings = new ArrayList <JMenuItem>(), 
			gridPosErrors = new ArrayList <JMenuItem>(), 
			generalWarnings = new ArrayList <JMenuItem>(), 
			generalErrors = new ArrayList <JMenuItem>();
		for (Track.Problem problem : problems) {
			JMenuItem problemMenuItem = new JMenuItem(problem.getMessage(), 
					HGBaseGuiTools.loadImage("/gfx/menu/" + (Track.ProblemType.WARNING.equals(problem.getType()) ? "problem" : "error") + ".png"));
			// Problems without a grid position count as general, and they are listed before the
			// position-bound ones.
			if (problem.getGridPos() == null) {
				if (Track.ProblemType.WARNING.equals(problem.getType())) {
					generalWarnings.add(problemMenuItem);
				} else {
					generalErrors.add(problemMenuItem);
				}
				continue;
			}
			
			if (Track.ProblemType.WARNING.equals(problem.getType())) {
				gridPosWarnings.add(problemMenuItem);
			} else {
				gridPosErrors.add(problemMenuItem);
			}
		}
		// The order is general errors, general warnings, grid-position errors, then grid-position
		// warnings, so errors come before warnings within each group.
		JMenu menu = new JMenu();
		this.addMenuItems(menu, generalErrors);
		this.addMenuItems(menu, generalWarnings);
		this.addMenuItems(menu, gridPosErrors);
		this.addMenuItems(menu, gridPosWarnings);
		return menu;
	}

	/**
	 * Returns the game manager instance
	 * 
	 * @return the game manager instance
	 */
	private static GameManager getGameManager() {
		return GameManager.getInstance();
	}
	
	/**
	 * Returns the designer state
	 * 
	 * @return the designer state
	 */
	private static DesignerState getDesignerState() {
		// This assumes the current game state is a DesignerState; any other state fails the cast.
		return (DesignerState) getGameManager().getGameState();
	}
	
	/**
	 * Sets text of panel at index panelIndex
	 * 
	 * @param panelIndex the index of the panel
	 * @param text the text to set
	 */
	private static void setPanelText(int panelIndex, String text) {
		// The static setters write to the status bar held by the main frame, not to a particular
		// instance.
		getGameManager().getMainFrame().getStatusBar().setText(panelIndex, text);
	}
	
	/**
	 * Sets pos the mouse is at
	 * 
	 * @param pos the mouse pos
	 */
	public static void setMousePos(Point pos) {
		// pos must not be null. For example, (12, 34) is shown as "12/34".
		setPanelText(MOUSE_POS_PANEL_INDEX, pos.x + "/" + pos.y);
	}
	
	/**
	 * Clears the mouse pos
	 */
	private static void clearMousePos() {
		setPanelText(MOUSE_POS_PANEL_INDEX, "");
	}
	
	/**
	 * Sets the current grid pos the mouse is on
	 * 
	 * @param pos the grid pos
	 * @param start the drag start point or <code>null</code> if no drag start point
	 * @param newCheckLine the new check line or <code>null</code>, if no new check line
	 */
	public static void setGridPos(Point pos, Point start, Line newCheckLine) {
		String additionalInformation = "";
		if (start != null) {
			// A drag start takes precedence over a pending check line. With pos (5, 7): drag start
			// (2, 3) gives "2/3 -> 5/7", and check line start (1, 1) gives "1/1 - 5/7".
			additionalInformation = start.x + "/" + start.y + " -> ";
		} else if (newCheckLine != null) {
			additionalInformation = newCheckLine.getStartPos().x + "/" + newCheckLine.getStartPos().y + " - ";
		}
		setPanelText(GRID_POS_PANEL_INDEX, additionalInformation + pos.x + "/" + pos.y);
	}
	
	/**
	 * Clears grid pos info
	 */
	private static void clearGridPos() {
		setPanelText(GRID_POS_PANEL_INDEX, "");
	}
	
	/**
	 * Sets the chosen point type
	 * 
	 * @param pointType the current chosen point type
	 */
	public static void setChosenPointType(PointType pointType) {
		// A null type clears the panel.
		setPanelText(POINT_TYPE_PANEL_INDEX, pointType == null ? "" : HGBaseText.getText(pointType.getMessageKey()));
	}
	
	/**
	 * Clears chosen point type
	 */
	private static void clearChosenPointType() {
		setPanelText(POINT_TYPE_PANEL_INDEX, "");
	}
	
	/**
	 * Sets info text
	 * 
	 * @param textkey the info text key
	 */
	public static void setInfoText(String textkey) {
		setPanelText(INFO_PANEL_INDEX, HGBaseText.getText(textkey));
	}
	
	/**
	 * Clears the info text
	 */
	public static void clearInfo() {
		setPanelText(INFO_PANEL_INDEX, "");
	}
	
	/**
	 * Sets problem state
	 * 
	 * @param problemExists <code>true</code> if a problem exists, <code>false</code> otherwise
	 */
	public static void setProblemState(boolean problemExists) {
		final JLabel label = getGameManager().getMainFrame().getStatusBar().getLabel(PROBLEM_PANEL_INDEX);
		// When there is no problem the icon is removed, which leaves the label empty.
		label.setIcon(problemExists ? HGBaseGuiTools.loadImage("/gfx/menu/problem.png") : null);
	}
	
	/**
	 * Clears problem state
	 */
	private static void clearProblemState() {
		setProblemState(false);
	}
	
	/**
	 * Clear all information fields
	 */
	public static void clearAll() {
		clearMousePos();
		clearGridPos();
		clearChosenPointType();
		clearInfo();
		clearProblemState();
	}
}
