/*
 * Aggregates one stored person together with an id, -5, that matches no person, and checks the
 * tab-separated result: a header line and a single data row whose cells hold the name, the test
 * date, the first raw score and the value in column 38, with as many cells as the header.
 */
package de.valmevel.wppsi3.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.Dialogs;

import org.junit.Test;

/**
 * The tab-separated table of "Aggregieren".
 */
public class AggregatorTest {

	@Test
	public void tableOfSessions() {
		Dialogs.close();
		DataStore store = DatabaseConnector.getInstance();
		long id = store.insertPerson(LocalStoreTest.person("Tabelle", ""));
		store.insertTestSession(id, LocalStoreTest.session());

		// The person is removed right after aggregating, so the assertions only work on the
		// returned text.
		String[] lines = Aggregator.aggregate(new long[] { id, -5 }).split("\n");
		store.removePerson(id);

		assertEquals(2, lines.length);
		assertTrue(lines[0].startsWith("Name\tGeburtsdatum\tTestdatum\tJahre\tMonate\tTage\tRohwert_MT\t"));
		// A limit of -1 keeps trailing empty cells, so the cell counts of header and row can be
		// compared.
		String[] cells = lines[1].split("\t", -1);
		assertEquals("Tabelle Muster", cells[0]);
		assertEquals("1.6.2020", cells[2]);
		assertEquals("20", cells[6]);
		assertEquals("104", cells[38]);
		assertEquals(lines[0].split("\t", -1).length, cells.length);
	}
}
