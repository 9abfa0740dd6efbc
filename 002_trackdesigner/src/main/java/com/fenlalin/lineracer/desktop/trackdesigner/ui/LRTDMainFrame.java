package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;

import hgb.lib.HGBaseLog;

import java.io.File;

import fenlalin.MainFrame;
import fenlalin.MainPanel;
import fenlalin.lib.GameConfigurationException;

/**
 * LRDesigner Main Frame Class
 */
public class LRTDMainFrame extends MainFrame {

    /**
     * Creates a new <code>LRTDMainFrame</code> and prepares this
     * frame for use as designer frame.
     */
    public LRTDMainFrame() throws GameConfigurationException {
        super("/xml/settings.xml", true);
        // The status bar and menu must be set before setTrackMenuActive runs below, because it
        // goes through getMainMenu.
        this.setStatusBar(new LRTDStatusBar(this));
        this.setMenu(new LRTDMainMenu(this));
        this.setPanels(new MainPanel(), new DesignerPanel());
        // No track is open at start, so the track items begin disabled.
        this.setTrackMenuActive(false);
    }

    public static void main(String args[]) {
        try {
            LRTDMainFrame main = new LRTDMainFrame();
            main.testCommandLineForFile(args);

        } catch (GameConfigurationException e) {
            // If configuration fails, the error is only logged and no frame is created.
            HGBaseLog.logError("Could not start the designer: " + e.getMessage());
        }
    }

    // --------------------------------------------------------
    //  MainMenu Functions
    // --------------------------------------------------------

    /**
     * Activates or inactivates all menu entries that belong to the track menu.
     */
    private void setTrackMenuActive(boolean active) {
        // The state is read once here and used for the two background image items below.
        DesignerState designerState = (DesignerState)getGameManager().getGameState();
        // These items are switched off whatever value active has, so both opening and closing a
        // track leave them disabled here.
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_UNDO, false);
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_REDO, false);
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_EDIT_TRACK_ATTRIBUTES, active);
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_EDIT_GRID_ATTRIBUTES, active);
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_EDIT_COLORS, active);
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_EDIT_START_VECTOR, active);
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_ADD_POINT, false);
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_REMOVE_POINT, false);
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_ADD_CHECK_LINE, false);


        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_ADD_BACKGROUND_IMAGE, active);
        // Removing or showing and hiding the background image needs an open track and also the
        // state's permission.
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_REMOVE_BACKGROUND_IMAGE, active && designerState.isRemoveBackgroundImageAllowed());
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_SHOW_HIDE_BACKGROUND_IMAGE, active && designerState.isShowHideBackgroundImageAllowed());
        getMainMenu().setItemEnabled(LRTDMainMenu.MENU_ID_EXPORT_TRACK, active);

    }

    /**
     * Overwritten to enable the track menu after a new track file has been created.
     */
    public int onFileNew() {
        int ret = super.onFileNew();
        // All three file overrides treat 0 as success. Any other value leaves the menu and state
        // untouched.
        if (ret == 0) {
            setTrackMenuActive(true);
            // A newly created track starts out marked as unchanged.
            setChanged(false);
        }

        return ret;
    }

    /**
     * A convenience method that returns the current game state. It is in fact
     * identical to calling <code>(DesignerState)getGameManager().getGameState()</code>.
     */
    private DesignerState getDesignerState() {
        return (DesignerState)getGameManager().getGameState();
    }

    /**
     * Overwritten to disable the track menu after a track file has been closed.
     */
    public int onFileClose() {
        int ret = super.onFileClose();
        if (ret == 0) {
            // The menu is disabled before the track is cleared. With no track, isPaintingAllowed
            // becomes false, so painting and key handling stop.
            setTrackMenuActive(false);
            getDesignerState().setTrack(null);
            LRTDStatusBar.clearAll(); // Clear the pointed position and the grid info
        }

        return ret;
    }

    /**
     * Overwritten to enable the track menu after a track file has been opened.
     */
    public int onFileOpen(File file) {
        int ret = super.onFileOpen(file);
        if (ret == 0) {
            setTrackMenuActive(true);
            // A track that has just been opened starts out marked as unchanged.
            setChanged(false);
        }

        return ret;
    }

}
