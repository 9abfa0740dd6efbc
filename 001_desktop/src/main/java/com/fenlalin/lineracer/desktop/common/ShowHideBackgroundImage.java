package com.fenlalin.lineracer.desktop.common;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;

/**
 * Menu action for showing and hiding the background image.
 */
public class ShowHideBackgroundImage extends AbstractLRMenuAction
	{
	public ShowHideBackgroundImage(final MainMenu mainMenu)
		{
		super(mainMenu);
		}

	@Override
	public void perform(final String key, final ActionEvent e)
		{
		// Flips the flag first, then repaints, so the panel shows the new background state.
		getState().toggleBackgroundImageHidden();
		repaintPanel();
		}
	}
