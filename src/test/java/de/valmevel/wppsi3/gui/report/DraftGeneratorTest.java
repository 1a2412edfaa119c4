package de.valmevel.wppsi3.gui.report;

import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestSession;

import org.junit.Test;

/**
 * The text draft that "Zwischenablage" copies.
 */
public class DraftGeneratorTest {

	@Test
	public void draftHoldsScoresAndIq() {
		DataStore store = DatabaseConnector.getInstance();
		Person person = new Person();
		person.setFirstName("Entwurf");
		person.setLastName("Muster");
		person.setBirthDay(new int[] { 2015, 3, 7 });
		long id = store.insertPerson(person);
		TestSession session = new TestSession();
		session.setTestDay(new int[] { 2020, 6, 1 });
		session.setAge(new int[] { 5, 2, 24 });
		session.setRawData(new int[] { 20, 15, 10, 14, 9, 25, 8, 30, 19, 16, 10, 15, 36, 13 });
		long sessionId = store.insertTestSession(id, session);

		String draft = DraftGenerator.generateDraft(sessionId);
		store.removePerson(id);

		assertTrue(draft.contains("Mosaik-Test\t20\t9\n"));
		assertTrue(draft.contains("einen IQ-Wert von 104"));
	}
}
