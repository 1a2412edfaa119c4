package de.valmevel.wppsi3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestSession;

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
		Person person = new Person();
		person.setFirstName("Export");
		person.setLastName("Muster");
		person.setBirthDay(new int[] { 2015, 3, 7 });
		person.setParents("Eltern");
		long id = store.insertPerson(person);
		TestSession session = new TestSession();
		session.setTestDay(new int[] { 2020, 6, 1 });
		session.setAge(new int[] { 5, 2, 24 });
		session.setRawData(new int[] { 20, 15, 10, 14, 9, 25, 8, 30, 19, 16, 10, 15, 36, 13 });
		store.insertTestSession(id, session);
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
