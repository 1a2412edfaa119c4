package de.valmevel.wppsi3.gui.administration;

import static org.junit.Assert.assertEquals;

import de.valmevel.test.interfaces.AdminCallback;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;
import de.valmevel.wppsi3.data.Person;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * Editing a person and storing it with "Übernehmen".
 */
public class EditPersonTest {

	static JButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton button = button((Container) child, text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	@Test
	public void editingKeepsAllFields() {
		Person person = LocalStoreTest.person("Edit", "Eltern");
		person.setHandedness(2);
		long id = DatabaseConnector.getInstance().insertPerson(person);
		long[] stored = { -1 };
		AdminCallback callback = new AdminCallback() {
			public void back() {}
			public void administration(long personid) { stored[0] = personid; }
			public JPanel getEditorPanel() { return null; }
		};

		button(new EditPerson(callback, id).getPanel(), "Übernehmen").doClick();

		assertEquals(id, stored[0]);
		Person read = DatabaseConnector.getInstance().getPerson(id);
		assertEquals("Eltern", read.getParents());
		assertEquals("7.3.2015", read.getBirthDayString());
		assertEquals(2, read.getHandedness());
		DatabaseConnector.getInstance().removePerson(id);
	}
}
