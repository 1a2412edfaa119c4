package de.valmevel.wppsi3.gui.administration;

import static org.junit.Assert.assertEquals;

import de.valmevel.networking.server.DataServer;
import de.valmevel.test.data.PersonLabel;
import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;
import de.valmevel.wppsi3.computation.ServerStoreTest;

import java.util.ArrayList;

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
			int position = 0;
			while (labels.get(position).getId() != localId) position++;

			assertEquals(1, new DataTransfer().transfer(new int[] { position }));

			DataStore remote = DatabaseConnector.getInstance();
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
