/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.gui;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Plain message dialogs.
 */
public final class Message {

	private Message() {
	}

	/**
	 * Shows an information dialog.
	 *
	 * @param parent the parent component, may be null
	 * @param title the window title
	 * @param html the message, may be HTML
	 */
	public static void displayInfo(Component parent, String title, String html) {
		JOptionPane.showMessageDialog(parent, html, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows a warning dialog.
	 *
	 * @param parent the parent component, may be null
	 * @param title the window title
	 * @param html the message, may be HTML
	 */
	public static void displayAlert(Component parent, String title, String html) {
		JOptionPane.showMessageDialog(parent, html, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shows an error dialog with the exception's message below the text.
	 *
	 * @param parent the parent component, may be null
	 * @param title the window title
	 * @param text the message
	 * @param e the cause, may be null
	 */
	public static void displayError(Component parent, String title, String text, Exception e) {
		String message = text;
		if (e != null) {
			message += "\n\nFehlermeldung:\n" + e;
		}
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows a whole panel in a dialog with an OK button.
	 *
	 * @param parent the parent component, may be null
	 * @param title the window title
	 * @param panel the content
	 * @param messageType a JOptionPane message type, e.g. 1 for INFORMATION_MESSAGE
	 */
	public static void displayAboutBox(Component parent, String title, JPanel panel, int messageType) {
		JDialog dialog = new JOptionPane(panel, messageType).createDialog(parent, title);
		// A wrapping HTML label knows its height only once painted at its width: paint, then size again.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
		panel.paint(image.getGraphics());
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
