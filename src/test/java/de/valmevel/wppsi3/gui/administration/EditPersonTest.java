/*
 * Inserts a person with parents text and handedness 2, opens the editor for its id and clicks
 * "Übernehmen" without changing anything. It then checks that the callback received the id and
 * that the stored person kept its fields.
 */
package de.valmevel.wppsi3.gui.administration;

import static org.junit.Assert.assertEquals;

import de.valmevel.test.interfaces.AdminCallback;
import de.valmevel.wppsi3.WPPSI3Test;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.LocalStoreTest;
import de.valmevel.wppsi3.data.Person;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * Editing a person and storing it with "Übernehmen".
 */
public class EditPersonTest {

	@Test
	public void editingKeepsAllFields() {
		Person person = LocalStoreTest.person("Edit", "Eltern");
		person.setHandedness(2);
		long id = DatabaseConnector.getInstance().insertPerson(person);
		// A one-element array lets the anonymous callback write the id it receives; -1 stays if
		// administration is never called.
		long[] stored = { -1 };
		AdminCallback callback = new AdminCallback() {
			public void back() {}
			public void administration(long personid) { stored[0] = personid; }
			public JPanel getEditorPanel() { return null; }
		};

		WPPSI3Test.find(new EditPerson(callback, id).getPanel(), JButton.class, "Übernehmen").doClick();

		assertEquals(id, stored[0]);
		Person read = DatabaseConnector.getInstance().getPerson(id);
		assertEquals("Eltern", read.getParents());
		assertEquals("7.3.2015", read.getBirthDayString());
		assertEquals(2, read.getHandedness());
		DatabaseConnector.getInstance().removePerson(id);
	}
}
