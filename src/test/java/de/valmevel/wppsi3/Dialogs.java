package de.valmevel.wppsi3;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: closes every dialog the code under test opens and keeps its title, so that no
 * test waits on a modal dialog.
 */
public final class Dialogs {

	/** Titles of the dialogs opened so far. */
	public static final List<String> TITLES = new CopyOnWriteArrayList<String>();

	static {
		Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
			if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
				JDialog dialog = (JDialog) event.getSource();
				TITLES.add(dialog.getTitle());
				SwingUtilities.invokeLater(dialog::dispose);
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	private Dialogs() {}

	/** Starts closing dialogs and forgets the titles seen so far. */
	public static void close() {
		TITLES.clear();
	}
}
