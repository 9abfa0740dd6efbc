/*
 * Opens the track attributes dialog, filled with the track's name, version, descriptions and
 * author from the designer state.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog.EditTrackAttributesDialog;

import hgb.gui.config.HGBaseConfigDialog;

import fenlalin.MainMenu;

public class OpenEditTrackAttributesDialog
        extends AbstractOpenDialogMenuAction {

    public OpenEditTrackAttributesDialog(MainMenu menu) {
        super(menu);
    }

    @Override
    protected HGBaseConfigDialog createDialog() {
        DesignerState state = getDesignerState();
        // The values are read at the moment the menu item is chosen, so edits made since the last
        // opening appear in the new dialog.
        return new EditTrackAttributesDialog(getMainFrame(), state.getTrackName(), state.getTrackVersion(),
            state.getTrackDescriptions(), state.getTrackAuthor());
    }
}
