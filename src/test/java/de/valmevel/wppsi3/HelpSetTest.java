package de.valmevel.wppsi3;

import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.data.TestLabel;

import java.io.File;

import javax.help.HelpSet;

import org.junit.Test;

/**
 * The help set that "Manual" opens.
 */
public class HelpSetTest {

	@Test
	public void helpSetKnowsItsFirstPage() throws Exception {
		HelpSet helpSet = new HelpSet(null, new File(TestLabel.HELPSET).toURI().toURL());
		assertTrue(helpSet.getCombinedMap().isValidID("einleitung", helpSet));
	}
}
