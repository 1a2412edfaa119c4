/*
 * Clicks the first radio button of the observation form, resets the form, and checks that
 * setValues then writes -1 as the first observation.
 */
package de.valmevel.wppsi3.gui.dataentry;

import static org.junit.Assert.assertEquals;

import de.valmevel.wppsi3.WPPSI3Test;
import de.valmevel.wppsi3.data.TestSession;

import javax.swing.JRadioButton;

import org.junit.Test;

/**
 * The observation form of the tab "Testsituation".
 */
public class TestObservationTest {

	@Test
	public void resetClearsTheAnswers() {
		TestObservation form = new TestObservation();
		WPPSI3Test.find(form.getPanel(), JRadioButton.class, null).doClick();
		form.resetData();

		TestSession session = new TestSession();
		form.setValues(session);
		assertEquals(-1, session.getObservation()[0]);
	}
}
