package de.valmevel.wppsi3.gui.dataentry;

import static org.junit.Assert.assertEquals;

import de.valmevel.wppsi3.data.TestSession;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JRadioButton;

import org.junit.Test;

/**
 * The observation form of the tab "Testsituation".
 */
public class TestObservationTest {

	private static JRadioButton radioButton(Container container) {
		for (Component child : container.getComponents()) {
			JRadioButton button = child instanceof JRadioButton ? (JRadioButton) child : child instanceof Container ? radioButton((Container) child) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	@Test
	public void resetClearsTheAnswers() {
		TestObservation form = new TestObservation();
		radioButton(form.getPanel()).doClick();
		form.resetData();

		TestSession session = new TestSession();
		form.setValues(session);
		assertEquals(-1, session.getObservation()[0]);
	}
}
