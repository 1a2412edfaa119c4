/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.gui;

import java.io.File;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Opens JavaHelp windows.
 */
public final class Help {

	private Help() {
	}

	/**
	 * Opens a help window at a topic. On failure an error message is shown.
	 *
	 * @param id the topic id in the help set
	 * @param helpset path of the help set file, relative to the working directory
	 * @param title the window title
	 */
	public static void help(String id, String helpset, String title) {
		try {
			URL url = new File(helpset).toURI().toURL();
			JHelp viewer = new JHelp(new HelpSet(null, url));
			viewer.setCurrentID(id);
			JFrame frame = new JFrame(title);
			frame.getContentPane().add(viewer);
			frame.setSize(900, 600);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setLocationByPlatform(true);
			frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Beim Starten der Hilfe ist ein Fehler aufgetreten.", "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
