package de.valmevel.wppsi3.gui.administration;

import static org.junit.Assert.assertEquals;

import de.valmevel.networking.server.DataServer;
import de.valmevel.test.data.PersonLabel;
import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.ServerStoreTest;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestSession;

import java.util.ArrayList;

import org.junit.Test;

/**
 * "Datentransfer": local persons with their sessions copied to the server.
 */
public class DataTransferTest {

	@Test
	public void copiesPersonWithSessions() throws Exception {
		DataStore local = DatabaseConnector.getConnector().getLocalStore();
		Person person = new Person();
		person.setFirstName("Transfer");
		person.setLastName("Muster");
		person.setBirthDay(new int[] { 2015, 3, 7 });
		long localId = local.insertPerson(person);
		TestSession session = new TestSession();
		session.setTestDay(new int[] { 2020, 6, 1 });
		session.setAge(new int[] { 5, 2, 24 });
		session.setRawData(new int[] { 20, 15, 10, 14, 9, 25, 8, 30, 19, 16, 10, 15, 36, 13 });
		local.insertTestSession(localId, session);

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
