package de.valmevel.wppsi3.gui.settings;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * The parent class for each SettingsPanel; every setting
 * panel in the settings dialog is expected to extend this class.
 */
public abstract class SettingsPanel extends JPanel {
	
	/**
	 * Shared highlight colour for subclasses, RGB 255/205/225.
	 */
	protected final Color WARNING = new Color(255, 205, 225);
	private static final long serialVersionUID = -4737938171311358882L;
	
	/* ****************************************************************
	 * 																Abstract members
	 * ****************************************************************/

	/**
	 * Returns the settings for this panel.
	 * 
	 * @return A HashMap of all the settings. 
	 */
	
	public abstract HashMap<String, String> getSettings();
	
	/**
	 * Should check, wether the settings are correct or not.
	 *
	 */
	public abstract boolean check();
	
	/**
	 * Reset the settings to the values from the prefs.
	 * The user has pressed the reset button.
	 */
	
	public abstract void reset();
	
	/**
	 * Called when the dialog is closed,
	 * should do, with pending actions, like killing the
	 * listeners.
	 */
	
	public abstract void stopPendingActions();
}
