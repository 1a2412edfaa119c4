package de.valmevel.wppsi3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start and the XML export and import of persons with their sessions.
 */
public class WPPSI3Test {

	private static WPPSI3 app;

	@BeforeClass
	public static void start() throws Exception {
		Dialogs.close();
		SwingUtilities.invokeAndWait(() -> app = new WPPSI3());
		long end = System.currentTimeMillis() + 60000;
		while (title(app.getFrame()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}

	/** The title of the first titled border in the window, or null. */
	private static String title(Component component) {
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

	@Test
	public void startsWithLocalPersonAdministration() {
		assertEquals("Personenverwaltung (lokal)", title(app.getFrame()));
	}

	@Test
	public void exportThenImport() throws Exception {
		DataStore store = DatabaseConnector.getInstance();
		long id = store.insertPerson(LocalStoreTest.person("Export", "Eltern"));
		store.insertTestSession(id, LocalStoreTest.session());
		int persons = store.getPersonLabels().size();

		File file = File.createTempFile("wppsi3", ".xml");
		assertTrue(app.save(file, new long[] { id }));
		assertTrue(app.importDataBase(file));

		assertEquals(persons + 1, store.getPersonLabels().size());
		long copy = store.getPersonLabels().get(persons).getId();
		assertEquals("Eltern", store.getPerson(copy).getParents());
		assertEquals(20, store.getTestSessions(copy)[0].getRawData(0));
	}
}
