/*
 * Writes the PDF protocol for a session whose first five observations are rated and last three are
 * -1. It then extracts the text of every page and checks that entries 4 and 5 appear. The stored
 * person and the temporary file are removed in the finally block, also when generation fails.
 */
package de.valmevel.wppsi3.gui.report;

import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.valmevel.wppsi3.Dialogs;
import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;
import de.valmevel.wppsi3.computation.NormCalculator;
import de.valmevel.wppsi3.data.TestSession;

import java.io.File;

import org.junit.Test;

/**
 * The PDF protocol.
 */
public class ReportGeneratorTest {

	@Test
	public void printsEveryRatedObservation() throws Exception {
		DataStore store = DatabaseConnector.getInstance();
		long id = store.insertPerson(LocalStoreTest.person("Protokoll", ""));
		TestSession session = LocalStoreTest.session();
		session.setObservation(new int[] { 1, 2, 3, 1, 2, -1, -1, -1 });
		long sessionId = store.insertTestSession(id, session);
		File file = File.createTempFile("wppsi3", ".pdf");
		Dialogs.close();
		try {
			// The constructor alone writes the file; no further call is made before it is read.
			new ReportGenerator(store.getPerson(id), NormCalculator.normalize(sessionId), file);
			PdfReader reader = new PdfReader(file.getPath());
			String text = "";
			// PdfReader numbers pages from 1, so the loop runs from 1 up to and including
			// getNumberOfPages.
			for (int page = 1; page <= reader.getNumberOfPages(); page++) {
				text += new PdfTextExtractor(reader).getTextFromPage(page);
			}
			assertTrue(text.contains("4. Selbstsicherheit") && text.contains("5. Arbeitstempo"));
		} finally {
			store.removePerson(id);
			file.delete();
		}
	}
}
