/*
 * Runs the person administration panel against a data server started once for the class. A dynamic
 * proxy serves as main callback and only records the panel passed to updateLayout. One test sorts
 * the empty table; the other adds three persons, answers the delete confirmation through a global
 * AWT window listener and checks that the edit button stays enabled. Class teardown switches back
 * to the local datastore before stopping the server.
 */
package de.valmevel.wppsi3.gui.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.networking.server.DataServer;
import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.wppsi3.Dialogs;
import de.valmevel.wppsi3.WPPSI3Test;
import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;
import de.valmevel.wppsi3.computation.ServerStoreTest;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The person list of "Personenverwaltung", on an empty data server started here.
 */
public class PersonAdministrationTest {

	/** The panel last shown through updateLayout; getPanel moves the buttons into it. */
	private static JPanel shown;

	/**
	 * Every proxied method returns null, which fits only void or object return types; a primitive
	 * return type would fail on unboxing.
	 */
	private static final MainCallback CALLBACK = (MainCallback) Proxy.newProxyInstance(MainCallback.class.getClassLoader(),
			new Class<?>[] { MainCallback.class }, (proxy, method, args) -> {
				if (method.getName().equals("updateLayout")) shown = (JPanel) args[0];
				return null;
			});

	private static DataServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = ServerStoreTest.startServer();
	}

	@AfterClass
	public static void stop() {
		DatabaseConnector.getConnector().setLocalDatastore();
		server.stop();
	}

	@Test
	public void emptyListSorts() {
		JTable table = WPPSI3Test.find(new PersonAdministration(CALLBACK, false).getPanel(), JTable.class, null);
		// Sorting with zero rows must not throw, and the row count stays 0.
		table.getRowSorter().toggleSortOrder(1); // click on "Nachname"
		assertEquals(0, table.getRowCount());
	}

	@Test
	public void oneSelectedRowCanBeEditedAlsoAfterDeleting() throws Exception {
		DataStore store = DatabaseConnector.getInstance();
		for (String name : new String[] { "A", "B", "C" }) {
			store.insertPerson(LocalStoreTest.person(name, ""));
		}
		// "Ja" in the confirm dialog
		AWTEventListener yes = event -> {
			// For any dialog opened while registered, this sets the option pane's value to YES,
			// which closes the modal confirmation as if "Ja" were clicked; it takes the pane to be
			// the first component of the content pane.
			if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
				((JOptionPane) ((JDialog) event.getSource()).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(yes, AWTEvent.WINDOW_EVENT_MASK);
		Dialogs.close();
		try {
			JTable table = WPPSI3Test.find(new PersonAdministration(CALLBACK, false).getPanel(), JTable.class, null);
			// setRowSelectionInterval replaces the selection, so after the second call only the
			// third row is selected.
			table.setRowSelectionInterval(0, 0);
			table.setRowSelectionInterval(2, 2);
			assertTrue(WPPSI3Test.find(shown, JButton.class, "Bearbeiten").isEnabled());

			// The modal confirmation is answered by the listener, so invokeAndWait returns after
			// the deletion and the table shrinks from 3 rows to 2.
			SwingUtilities.invokeAndWait(WPPSI3Test.find(shown, JButton.class, "Löschen")::doClick);
			assertEquals(2, table.getRowCount());
			assertTrue(WPPSI3Test.find(shown, JButton.class, "Bearbeiten").isEnabled());
		} finally {
			// The listener is removed and every person on the server deleted even on failure, so
			// the server store is empty again.
			Toolkit.getDefaultToolkit().removeAWTEventListener(yes);
			for (PersonLabel label : store.getPersonLabels()) {
				store.removePerson(label.getId());
			}
		}
	}
}
