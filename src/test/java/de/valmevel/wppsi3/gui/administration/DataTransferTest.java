/*
 * Inserts a person with one test session into the local store, starts a data server, selects that
 * person in the transfer panel's list and clicks its button, then checks that the server store
 * holds a copy of the person and session. The finally block switches back to the local datastore,
 * stops the server and removes the local person, so these steps run even when an assertion fails.
 */
package de.valmevel.wppsi3.gui.administration;

import static org.junit.Assert.assertEquals;

import de.valmevel.networking.server.DataServer;
import de.valmevel.test.data.PersonLabel;
import de.valmevel.wppsi3.Dialogs;
import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;
import de.valmevel.wppsi3.computation.ServerStoreTest;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * "Datentransfer": local persons with their sessions copied to the server.
 */
public class DataTransferTest {

	@Test
	public void copiesPersonWithSessions() throws Exception {
		DataStore local = DatabaseConnector.getConnector().getLocalStore();
		long localId = local.insertPerson(LocalStoreTest.person("Transfer", ""));
		local.insertTestSession(localId, LocalStoreTest.session());

		DataServer server = ServerStoreTest.startServer();
		try {
			ArrayList<PersonLabel> labels = local.getPersonLabels();
			// The loop finds the list index by id; if the inserted id were not among the labels it
			// would run past the end and throw.
			int position = 0;
			while (labels.get(position).getId() != localId) position++;

			// the list and "Übertragen" as the panel shows them; the summary dialog is closed
			Dialogs.close();
			JPanel panel = new DataTransfer().getPanel();
			JList list = null;
			JButton transfer = null;
			// The list is taken from the scroll pane's viewport and the button from the panel; if
			// either is missing, the next lines throw NullPointerException.
			for (Component component : panel.getComponents()) {
				if (component instanceof JScrollPane) list = (JList) ((JScrollPane) component).getViewport().getView();
				if (component instanceof JButton) transfer = (JButton) component;
			}
			list.setSelectedIndex(position);
			// invokeAndWait runs the click on the event dispatch thread and returns only after the
			// handler has finished, so the assertions below see its effects.
			SwingUtilities.invokeAndWait(transfer::doClick);
			assertEquals("[Datentransfer]", Dialogs.TITLES.toString());

			DataStore remote = DatabaseConnector.getInstance();
			// get(0) takes the copy to be the first person in the server store.
			PersonLabel copy = remote.getPersonLabels().get(0);
			assertEquals("Transfer", copy.getFirstname());
			assertEquals(20, remote.getTestSessions(copy.getId())[0].getRawData(0));
		} finally {
			DatabaseConnector.getConnector().setLocalDatastore();
			server.stop();
			local.removePerson(localId);
		}
	}
}
