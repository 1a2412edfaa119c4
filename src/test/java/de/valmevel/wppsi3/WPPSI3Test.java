/*
 * Starts the application once for all tests and waits up to a minute until its frame shows a
 * titled border. The tests then check the title of the first panel, an XML export and import round
 * trip, the help window, the handling of window-closed events, and a setting stored through the
 * settings dialog. Two recursive helpers search the component tree depth-first. Dialogs.close
 * clears the recorded dialog titles before the steps that check them.
 */
package de.valmevel.wppsi3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;
import de.valmevel.wppsi3.gui.DataSelection;
import de.valmevel.wppsi3.gui.settings.SettingsDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start, the XML export and import of persons with their sessions, the help
 * window and a setting stored by "Übernehmen".
 */
public class WPPSI3Test {

	private static WPPSI3 app;

	@BeforeClass
	public static void start() throws Exception {
		// Calling a static method loads Dialogs and runs its static block, so the listener that
		// disposes dialogs is registered before the application starts.
		Dialogs.close();
		// The application is built on the event dispatch thread, and the call waits until
		// construction has finished.
		SwingUtilities.invokeAndWait(() -> app = new WPPSI3());
		long end = System.currentTimeMillis() + 60000;
		// Polls every 200 ms. If the deadline passes, the loop simply ends, and a missing title
		// then shows up as a failed assertion in startsWithLocalPersonAdministration.
		while (title(app.getFrame()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}

	/** The title of the first titled border in the window, or null. */
	private static String title(Component component) {
		// A component's own border is checked before its children's, so the outermost titled panel
		// found first wins.
		if (component instanceof JComponent && ((JComponent) component).getBorder() instanceof TitledBorder) {
			return ((TitledBorder) ((JComponent) component).getBorder()).getTitle();
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				String title = title(child);
				if (title != null) {
					return title;
				}
			}
		}
		return null;
	}

	/** The first component of the given type with the given text (any text if null), or null. */
	public static <T extends Component> T find(Component component, Class<T> type, String text) {
		// The cast to AbstractButton runs only when text is non-null, so a text should only be
		// given together with a button type. With null text, the first component of the type
		// matches.
		if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void startsWithLocalPersonAdministration() {
		assertEquals("Personenverwaltung (lokal)", title(app.getFrame()));
	}

	@Test
	public void exportThenImport() throws Exception {
		DataStore store = DatabaseConnector.getInstance();
		long id = store.insertPerson(LocalStoreTest.person("Export", "Eltern"));
		store.insertTestSession(id, LocalStoreTest.session());
		// The count before the import. The assertions below take the imported copy to be the label
		// at this position, that is, the last one.
		int persons = store.getPersonLabels().size();

		File file = File.createTempFile("wppsi3", ".xml");
		assertTrue(app.save(file, new long[] { id }));
		// The import adds the saved person again as a new record, so the store grows by exactly
		// one.
		assertTrue(app.importDataBase(file));

		assertEquals(persons + 1, store.getPersonLabels().size());
		long copy = store.getPersonLabels().get(persons).getId();
		assertEquals("Eltern", store.getPerson(copy).getParents());
		// 20 is the first raw score of LocalStoreTest.session(), carried through the file into the
		// copy's first session.
		assertEquals(20, store.getTestSessions(copy)[0].getRawData(0));
	}

	@Test
	public void helpOpensAtIntroduction() throws Exception {
		Dialogs.close();
		SwingUtilities.invokeAndWait(app::help);
		// Opening help must not show any dialog, for instance an error message.
		assertTrue(Dialogs.TITLES.isEmpty());
		// Looks for a visible frame that contains a JHelp component, checks that it opened at the
		// ID "einleitung", and closes it so it does not stay open for later tests.
		for (Frame frame : Frame.getFrames()) {
			JHelp help = find(frame, JHelp.class, null);
			if (frame.isVisible() && help != null) {
				assertEquals("einleitung", help.getModel().getCurrentID().id);
				frame.dispose();
				return;
			}
		}
		fail("kein Hilfe-Fenster");
	}

	@Test
	public void closedEventsHandledOnce() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// WINDOW_CLOSED is sent to the main frame and to the data selection window. The test
			// passes as long as handling both events throws nothing.
			for (Window window : new Window[] { app.getFrame(), DataSelection.getInstance(app) }) {
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSED));
			}
		});
	}

	@Test
	public void settingKeptByUebernehmen() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);
		Dialogs.close();
		SwingUtilities.invokeAndWait(app::settings);
		SettingsDialog dialog = null;
		for (Window window : Window.getWindows()) {
			if (window instanceof SettingsDialog) dialog = (SettingsDialog) window;
		}
		try {
			// The first check box found in the dialog. The assertion below expects that selecting
			// it and pressing "Übernehmen" stores "color" as false.
			find(dialog, JCheckBox.class, null).setSelected(true); // "Graustufen"
			SwingUtilities.invokeAndWait(find(dialog, AbstractButton.class, "Übernehmen")::doClick);
			assertEquals(false, prefs.getBoolean("color", true));
		} finally {
			// Removes the key even when the assertion fails, so the stored preference does not
			// carry over into later runs.
			prefs.remove("color");
		}
	}
}
