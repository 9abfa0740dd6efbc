/*
 * Holds the Track being shown and a flag for whether its background image is hidden; the panel's
 * paint methods read everything through these accessors. Most getters delegate straight to track,
 * so they require a track to be set; getTrack alone returns the field as it is.
 */
package com.fenlalin.lineracer.desktop.common;

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;

import javax.swing.ImageIcon;

import fenlalin.game.GameState;

/**
 * Common super class for game states used in LineRacer.
 * <br/>Encapsulates a track and some status information needed by game panels.
 */
public abstract class AbstractLineRacerGameState implements GameState
	{
	/**
	 * Protected so subclasses can assign it; null until one does.
	 */
	protected Track track;
	/**
	 * When true, the panel paints no background even if the track has an image;
	 * ShowHideBackgroundImage flips it through toggleBackgroundImageHidden.
	 */
	private boolean backgroundImageHidden = false;

	public Track getTrack()
		{
		return track;
		}

	public String getTrackName() { return track.getName(); }
	public String getTrackVersion() { return track.getVersion(); }
	/**
	 * Returns a copy of the description map, so callers cannot add or remove entries in the
	 * track's own map.
	 */
	public HashMap<String, String> getTrackDescriptions() { return (HashMap<String,String>)track.getDescriptions().clone(); }
	public String getTrackAuthor() { return track.getAuthor(); }
	public int getGridSize() { return track.getGridSize(); }
	public Color getGridColor() { return track.getGridColor(); }
	public Point[] getOuterPoints() { return track.getOuterPoints(); }
	public Point[] getInnerPoints() { return track.getInnerPoints(); }
	public Color getBorderColor() { return track.getBorderColor(); }
	public Line getFinishLine() { return track.getFinishLine(); }
	public Color getFinishLineColor() { return track.getFinishLineColor(); }
	public Color getBackgroundColor() { return track.getBackgroundColor(); }
	public ImageIcon getBackgroundImage() { return track.getBackgroundImage(); }

	protected void setBackgroundImageHidden(final boolean param) { backgroundImageHidden = param; }
	public void toggleBackgroundImageHidden() { backgroundImageHidden = !backgroundImageHidden; }
	public boolean isBackgroundImageHidden() { return backgroundImageHidden; }

	@Override
	public Object clone()
		{
		return null;
		}

	/**
	 * Showing or hiding only makes sense when the track has a background image.
	 */
	public boolean isShowHideBackgroundImageAllowed()
		{
		if (getBackgroundImage() != null) return true;
		return false;
		}
	}
