/*
 * Scores sessions with NormCalculator.normalize and checks scaled scores, index sums and
 * confidence intervals for the ages 5;2;24 and 3;5;0, along with how missing subtests are handled.
 * A raw score of -1 marks a subtest that was not given. The last test expects an error dialog when
 * a norm table cannot be read.
 */
package de.valmevel.wppsi3.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.Dialogs;
import de.valmevel.wppsi3.data.TestSession;
import de.valmevel.wppsi3.data.tables.SubtestTable;

import org.junit.Test;

/**
 * Scoring against the norm tables under norms/ for both age groups.
 */
public class NormCalculatorTest {

	private static TestSession session(int[] age, int[] raw) {
		TestSession session = new TestSession();
		session.setAge(age);
		session.setRawData(raw);
		return NormCalculator.normalize(session);
	}

	@Test
	public void fourYearsAndOlder() {
		TestSession full = session(new int[] { 5, 2, 24 }, new int[] { 20, 15, 10, 14, 9, 25, 8, 30, 19, 16, 10, 15, 36, 13 });
		assertEquals(9, full.getIndexData(0));
		assertEquals(104, full.getIndexScale(4).getIndex());
		// For this age, index scale 0 is the sum of the scaled scores of subtests 1, 3 and 6.
		assertEquals(full.getIndexData(1) + full.getIndexData(3) + full.getIndexData(6), full.getIndexScale(0).getSumm());
		// The 95% interval is wider, so its lower bound lies below the 90% one.
		assertTrue(full.getIndexScale(4).getConfidenceMin(1) < full.getIndexScale(4).getConfidenceMin(0));

		// VT without "Begriffe erkennen" and without replacements: interpolated from two tests
		TestSession missing = session(new int[] { 5, 2, 24 }, new int[] { 20, 15, 10, 14, 9, 25, -1, 30, -1, 16, -1, 15, 36, 13 });
		// With subtest 6 missing and no replacement, the sum is scaled up from the two remaining
		// scores: 3 × (a + b) / 2, rounded. For example, scaled scores 10 and 11 give round(31.5)
		// = 32.
		assertEquals(Math.round(3f * (full.getIndexData(1) + full.getIndexData(3)) / 2), missing.getIndexScale(0).getSumm());
		assertTrue(missing.getRemarks().contains("interpoliert"));
	}

	@Test
	public void threeYears() {
		// At 3;5;0 only the first five raw scores are given; the rest are -1.
		TestSession full = session(new int[] { 3, 5, 0 }, new int[] { 15, 20, 14, 20, 13, -1, -1, -1, -1, -1, -1, -1, -1, -1 });
		assertTrue(full.getIndexData(0) > 0);
		assertEquals(full.getIndexData(0) + full.getIndexData(2), full.getIndexScale(0).getSumm());
		assertTrue(full.getIndexScale(3).getIndex() > 0);

		// "Aktiver Wortschatz" replaces a missing "Passiver Wortschatz" in the verbal part
		TestSession missing = session(new int[] { 3, 5, 0 }, new int[] { -1, 20, 14, 20, 13, -1, -1, -1, -1, -1, -1, -1, -1, -1 });
		// Without raw score 0, the sum switches from scaled scores 0 + 2 to 2 + 4.
		assertEquals(full.getIndexData(2) + full.getIndexData(4), missing.getIndexScale(0).getSumm());
	}

	@Test
	public void missingTableIsReported() {
		Dialogs.close();
		// According to the assertion, no norm table can be read for these arguments, so building
		// the table must open the error dialog that Dialogs records.
		new SubtestTable(new Integer[] { 8, 0 });
		assertTrue(Dialogs.TITLES.contains("Fehler beim Einlesen der Normwerte"));
	}
}
