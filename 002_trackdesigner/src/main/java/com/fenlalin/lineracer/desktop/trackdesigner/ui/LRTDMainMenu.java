package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import com.fenlalin.lineracer.desktop.common.ShowHideBackgroundImage;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.AddBackgroundImage;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.AddCheckLine;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.AddPoint;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.OpenEditColorsDialog;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.OpenEditGridAttributesDialog;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.OpenEditStartVectorDialog;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.OpenEditTrackAttributesDialog;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.OpenExportTrackDialog;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.RedoModification;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.RemoveBackgroundImage;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.RemovePoint;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.menu.UndoModification;

import hgb.gui.HGBaseDialog;
import hgb.lib.HGBaseText;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import fenlalin.MainFrame;
import fenlalin.MainMenu;

/**
 * Overwrites the common MainMenu and adds the designer IDs.
 */
public class LRTDMainMenu extends MainMenu {

    // ID-Definitions
    /** Constant for menuitem id. */
    public static final String MENU_ID_UNDO = "edit.undo";
    /** Constant for menuitem id. */
    public static final String MENU_ID_REDO = "edit.redo";
    /** Constant for menuitem id. */
    public static final String MENU_ID_EDIT_TRACK_ATTRIBUTES = "edit.attributes";
    /** Constant for menuitem id. */
    public static final String MENU_ID_EDIT_GRID_ATTRIBUTES = "edit.grid";
    /** Constant for menuitem id. */
    public static final String MENU_ID_EDIT_COLORS = "edit.colors";
    /** Constant for menuitem id. */
    public static final String MENU_ID_EDIT_START_VECTOR = "edit.startvector";
    /** Constant for menuitem id. */
    public static final String MENU_ID_ADD_POINT = "edit.addpoint";
    /** Constant for menuitem id. */
    public static final String MENU_ID_REMOVE_POINT = "edit.removepoint";
    /** Constant for menuitem id. */
    public static final String MENU_ID_ADD_CHECK_LINE = "edit.addcheckline";
    /** Constant for menuitem id. */
    public static final String MENU_ID_ADD_BACKGROUND_IMAGE = "edit.addbackgroundimage";
    /** Constant for menuitem id. */
    public static final String MENU_ID_REMOVE_BACKGROUND_IMAGE = "edit.removebackgroundimage";
    /** Constant for menuitem id. */
    public static final String MENU_ID_SHOW_HIDE_BACKGROUND_IMAGE = "edit.showhidebackgroundimage";
    /** Constant for menuitem id. */
    public static final String MENU_ID_EXPORT_TRACK = "file.export";

    // CONSTANTS
    public static final int ERR_TRACK_PROBLEMS = -87225;

    /**
     * Holds the problems from the last failed open. When it is null, showFileOpenError falls back
     * to the generic message even for ERR_TRACK_PROBLEMS.
     */
    private Track.Problem[] trackErrors;

    /**
     * Creates the <code>LRTDMainMenu</code> and registers all
     * custom actions with their IDs.
     */
    public LRTDMainMenu(MainFrame mainFrame) {
        super(mainFrame);

        // The menu starts with no stored problems, so file open errors use the base message until
        // problems are set.
        setTrackErrors(null);

        // Each id is linked to its action here. The same ids are used by LRTDMainFrame to enable
        // and disable the items.
        registerAction(MENU_ID_UNDO, new UndoModification(this));
        registerAction(MENU_ID_REDO, new RedoModification(this));
        registerAction(MENU_ID_EDIT_TRACK_ATTRIBUTES, new OpenEditTrackAttributesDialog(this));
        registerAction(MENU_ID_EDIT_GRID_ATTRIBUTES, new OpenEditGridAttributesDialog(this));
        registerAction(MENU_ID_EDIT_COLORS, new OpenEditColorsDialog(this));
        registerAction(MENU_ID_EDIT_START_VECTOR, new OpenEditStartVectorDialog(this));
        registerAction(MENU_ID_ADD_POINT, new AddPoint(this));
        registerAction(MENU_ID_REMOVE_POINT, new RemovePoint(this));
        registerAction(MENU_ID_ADD_CHECK_LINE, new AddCheckLine(this));
        registerAction(MENU_ID_ADD_BACKGROUND_IMAGE, new AddBackgroundImage(this));
        registerAction(MENU_ID_REMOVE_BACKGROUND_IMAGE, new RemoveBackgroundImage(this));
        registerAction(MENU_ID_SHOW_HIDE_BACKGROUND_IMAGE, new ShowHideBackgroundImage(this));
        registerAction(MENU_ID_EXPORT_TRACK, new OpenExportTrackDialog(this));
    }

    /**
     * On a track problem error prints all the track problems.
     */
    protected void showFileOpenError(int errorCode) {
        // A detailed dialog needs both the matching error code and stored problems. Either one
        // alone falls through to the base handling.
        if (errorCode == ERR_TRACK_PROBLEMS && trackErrors != null) {
            // printing all the track problems
           StringBuilder builder = new StringBuilder(HGBaseText.getText("err_file_open_track_error"));
           // The heading text comes first, followed by one problem message per line.
           for (Track.Problem error : trackErrors) {
               builder.append("\n");
               builder.append(error.getMessage());
           }
           HGBaseDialog.showMessageDialog(getMainFrame(),
                                          builder.toString(),
                                          HGBaseText.getText("dlg.error"),
                                          JOptionPane.ERROR_MESSAGE);
        } else { // not track problem error
            super.showFileOpenError(errorCode);
        }
    }

    /**
     * Sets the internal track error array.
     *
     * @param errors an array containing all the errors of a track
     */
    public void setTrackErrors(Track.Problem[] errors) {
        // Only the array reference is kept, so later changes to the caller's array show up in the
        // next error dialog. Passing null switches back to the generic message.
        trackErrors = errors;
    }

    /**
     * Removes all information about a newly created check-line if another action takes place.
     */
    public void onAction(String id, ActionEvent e) {
        // Every action except adding a point drops an unfinished check line and repaints. This
        // happens before dispatching, so the action never sees a pending check line from an
        // earlier command.
        if (!MENU_ID_ADD_POINT.equals(id)) {
            ((DesignerState)(getGameManager().getGameState())).resetNewCheckLineInformation();
            getGameManager().getMainFrame().getGamePanel().repaint();
        }

        // Pass on all actions to the default action dispatcher.
        super.onAction(id, e);
    }

}
