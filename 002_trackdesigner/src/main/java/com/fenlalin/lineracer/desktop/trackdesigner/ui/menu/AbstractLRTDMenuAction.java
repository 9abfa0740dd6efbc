/*
 * Base class for the track designer's menu actions: it hands the menu to the shared menu-action
 * base and exposes that base's state as a DesignerState.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import com.fenlalin.lineracer.desktop.common.AbstractLRMenuAction;
import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;

import fenlalin.MainMenu;

public abstract class AbstractLRTDMenuAction
        extends AbstractLRMenuAction {

    protected AbstractLRTDMenuAction(MainMenu menu) {
        super(menu);
    }

    protected final DesignerState getDesignerState() {
        // The cast throws ClassCastException unless the base's state is a DesignerState or null.
        return (DesignerState) getState();
    }

}
