/*
 * Stores a person with one session, builds the text draft from the session id and removes the
 * person before asserting. The expected lines use tab-separated columns ending in a newline.
 */
package de.valmevel.wppsi3.gui.report;

import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;

import org.junit.Test;

/**
 * The text draft that "Zwischenablage" copies.
 */
public class DraftGeneratorTest {

	@Test
	public void draftHoldsScoresAndIq() {
		DataStore store = DatabaseConnector.getInstance();
		long id = store.insertPerson(LocalStoreTest.person("Entwurf", ""));
		long sessionId = store.insertTestSession(id, LocalStoreTest.session());

		String draft = DraftGenerator.generateDraft(sessionId);
		store.removePerson(id);

		assertTrue(draft.contains("Mosaik-Test\t20\t9\n"));
		assertTrue(draft.contains("einen IQ-Wert von 104"));
	}
}
