/*
 * Opens the grid attributes dialog, seeded with the current grid size and grid color from the
 * designer state.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog.EditGridAttributesDialog;

import hgb.gui.config.HGBaseConfigDialog;

import fenlalin.MainMenu;

public class OpenEditGridAttributesDialog
        extends AbstractOpenDialogMenuAction {

    public OpenEditGridAttributesDialog(MainMenu menu) {
        super(menu);
    }

    @Override
    protected HGBaseConfigDialog createDialog() {
        DesignerState state = getDesignerState();
        // The grid color can also be edited in the colors dialog, so both dialogs start from the
        // same state value.
        return new EditGridAttributesDialog(getMainFrame(), state.getGridSize(), state.getGridColor());
    }

}
