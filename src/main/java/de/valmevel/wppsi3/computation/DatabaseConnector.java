/*
 * Holds the program-wide choice between a local store and a server store and hands out whichever
 * is active. All state lives in static fields, so every caller of getInstance sees the same store;
 * location 0 selects the local store, and any other value selects the server store. Backup and
 * restore disconnect the local store before touching the user directory, create a fresh local
 * store afterwards, and report the outcome in dialog boxes.
 */
package de.valmevel.wppsi3.computation;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wppsi3.data.TestLabel;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Title: DatabaseConnector
 * Description: A static access point to all databases
 * 
 */

public class DatabaseConnector {

	/**
	 * Singleton instance used for backup, restore and location switching; getInstance returns the
	 * active store rather than this object.
	 */
	private static DatabaseConnector connector = null;
	private static DataStore localStore = new LocalStore();
	private static DataStore serverStore = null;
	
	/** The current location. 0: local location, 1: server location */
	private static int location = 0;
	
	/**
	 * Creates a new DatabaseConnector object.
	 */
	private DatabaseConnector() {}
	
	public void backup(String filename) {
		try {
                // Disconnects the local store before the user directory is archived; any exception
                // here is swallowed so the backup still proceeds.
                localStore.disconnect();
                localStore = null;
            } catch (Exception e) {}
			try {
                FileUtil.zipDirectory(TestLabel.getUserDir(), filename, "error.log");
                JOptionPane.showMessageDialog(null, "Die lokale Datenbank wurde gesichert.", "Backup", JOptionPane.INFORMATION_MESSAGE);                
			} catch (IllegalArgumentException e) {
				JOptionPane.showMessageDialog(null, "Beim Sichern der lokalen Daten ist ein Fehler aufgetreten:\n"+e.getLocalizedMessage(), "Backup-Fehler", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, "Beim Sichern der lokalen Daten ist ein Fehler aufgetreten:\n"+e.getLocalizedMessage(), "Backup-Fehler", 
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}              
            // Recreated on both the success and failure paths, leaving a usable local store after
            // the backup.
            localStore = new LocalStore();		
		
	}
	
	public void restore(String backup) {
		try {
			localStore.disconnect();
			localStore = null;
		} catch (Exception e) {}
		boolean success = FileUtil.decompressZip(backup, TestLabel.getUserDir());
		if (!success) {
			JOptionPane.showMessageDialog(null, "Beim Einspielen der lokalen Daten ist ein Fehler aufgetreten.", "Backup-Fehler", JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(null, "Das Backup wurde lokal eingespielt.", "Backup", JOptionPane.INFORMATION_MESSAGE);
		}
		// As in backup, a new local store is built after extraction whether or not it succeeded.
		localStore = new LocalStore();
	}
	
	public static DataStore getInstance() {
		if (connector == null) {
			connector = new DatabaseConnector();
		}
		if (location == 0) return localStore;
		// The server store is created lazily on first request whenever location is not 0.
		if (serverStore==null) serverStore = new ServerStore(); 
		return serverStore;
	}
	
	public static DatabaseConnector getConnector() {
		if (connector == null) connector = new DatabaseConnector();
		return connector;
	}
	
	public DataStore getServerStore() {
		return serverStore;
	}
	
	public DataStore getLocalStore() {
		return localStore;
	}
	
	public void setLocalDatastore() {
		location = 0;
		try {
			// serverStore may be null here; the resulting exception is swallowed.
			serverStore.disconnect();
		} catch (Exception e) {}
		serverStore = null;
	}
	
	public void setServerDatastore() {
		try {
			serverStore.disconnect();
		} catch (Exception e) {}
		location = 1;
		// Any previous server store is disconnected and replaced by a new one on every call.
		serverStore = new ServerStore();
	}
	
	/**
	 * Sets a datastore.
	 * @param location 0: local location, otherwise: server location
	 */
	public void setLocation(int location) {
		if (location == 0) {
			setLocalDatastore();
		} else {
			setServerDatastore();
		}
	}
	
    public int getLocation() {
        return location;
    }
	
}
