package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that does nothing; subclasses override actionPerformed.
 */
public class ActionAdapter
        extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent ev) {
    }

}
