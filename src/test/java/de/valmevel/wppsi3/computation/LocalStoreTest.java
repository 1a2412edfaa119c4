/*
 * Builds the fixed sample person and session that other tests reuse, and runs both through the
 * store that DatabaseConnector.getInstance() returns: insert, read back, update, list and remove.
 * Update and remove report success with an empty string.
 */
package de.valmevel.wppsi3.computation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestSession;

import org.junit.Test;

/**
 * Person and test session round trips through DatabaseConnector and the local database.
 */
public class LocalStoreTest {

	/**
	 * Every sample person is named "<firstName> Muster", born 7 March 2015, so names read back as
	 * e.g. "Erika Muster" and birthday strings as "7.3.2015".
	 */
	public static Person person(String firstName, String parents) {
		Person person = new Person();
		person.setFirstName(firstName);
		person.setLastName("Muster");
		person.setBirthDay(new int[] { 2015, 3, 7 });
		person.setSex(2);
		person.setHandedness(1);
		person.setParents(parents);
		person.setComment("Bemerkung");
		return person;
	}

	/**
	 * Test day 1.6.2020 at age 5;2;24, with 14 raw scores (the first is 20), 9 comments and 8
	 * observation values. Other tests assert on these numbers, so changing them breaks those tests
	 * as well.
	 */
	public static TestSession session() {
		TestSession session = new TestSession();
		session.setTestDay(new int[] { 2020, 6, 1 });
		session.setAge(new int[] { 5, 2, 24 });
		session.setRawData(new int[] { 20, 15, 10, 14, 9, 25, 8, 30, 19, 16, 10, 15, 36, 13 });
		session.setComments(new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i" });
		session.setObservation(new int[] { 1, 2, 3, 1, 2, 3, 1, 4 });
		session.setTester("Tester");
		return session;
	}

	@Test
	public void personRoundTrip() {
		DataStore store = DatabaseConnector.getInstance();
		long id = store.insertPerson(person("Erika", "Eltern A"));
		assertTrue(id >= 0);
		Person read = store.getPerson(id);
		assertEquals("Erika Muster", read.getName());
		// The array {2015, 3, 7} is year, month, day and is printed as day.month.year.
		assertEquals("7.3.2015", read.getBirthDayString());
		assertEquals("Eltern A", read.getParents());
		assertEquals(2, read.getSex());

		read.setParents("Eltern B");
		assertEquals("", store.updatePerson(read));
		assertEquals("Eltern B", store.getPerson(id).getParents());
		assertTrue(store.getPersonLabels().stream().anyMatch(l -> l.getId() == id && l.getBirthday().equals("7.3.2015")));

		assertEquals("", store.removePerson(id));
		assertNull(store.getPerson(id));
	}

	@Test
	public void sessionRoundTrip() {
		DataStore store = DatabaseConnector.getInstance();
		long personId = store.insertPerson(person("Max", ""));
		long sessionId = store.insertTestSession(personId, session());
		assertTrue(sessionId >= 0);

		TestSession read = store.getTestSession(sessionId);
		// Each call to session() builds a fresh object, so the expected values come straight from
		// the sample and are independent of what the store returned.
		assertArrayEquals(session().getRawData(), read.getRawData());
		assertArrayEquals(session().getComments(), read.getComments());
		assertArrayEquals(session().getObservation(), read.getObservation());
		assertEquals("1.6.2020", store.getTestSessionLabels(personId).get(0).getLabel());

		read.setRawData(0, 7);
		assertEquals("", store.updateTestSession(read));
		assertEquals(7, store.getTestSession(sessionId).getRawData(0));

		store.insertTestSession(personId, session());
		// After the second insert the person has two sessions.
		assertEquals(2, store.getTestSessions(personId).length);
		store.removeTestSession(sessionId);
		assertEquals(1, store.getTestSessionIndexes(personId).length);
		store.removePerson(personId);
		// Removing the person also removes its remaining session, so no session indexes are left.
		assertEquals(0, store.getTestSessionIndexes(personId).length);
	}
}
