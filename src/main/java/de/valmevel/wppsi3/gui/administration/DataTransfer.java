/*
 * Lists the persons of the local store and copies the chosen ones, with their test sessions, into
 * the store that DatabaseConnector.getInstance() returns. The person list is read once, at
 * construction, and list position i shows persons.get(i), so the selected indices from the list
 * map straight back into that field. The button handler passes the selection to transfer and
 * reports how many of the chosen persons were copied.
 */
package de.valmevel.wppsi3.gui.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.wppsi3.computation.DataStore;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.TestSession;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the persons of the local database and copies the chosen ones, with their test sessions,
 * into the database of the current location (the server).
 */
public class DataTransfer {

	/**
	 * Read once and never refreshed; the list data below is built from it in the same order, which
	 * the index mapping in transfer relies on.
	 */
	private final ArrayList<PersonLabel> persons = DatabaseConnector.getConnector().getLocalStore().getPersonLabels();
	private final JList list = new JList();
	private final JButton transferButton = new JButton("Übertragen");

	public DataTransfer() {
		String[] names = new String[persons.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = persons.get(i).getLabel();
		}
		list.setListData(names);
		transferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] selection = list.getSelectedIndices();
				// With nothing selected the handler returns without a message.
				if (selection.length == 0) {
					return;
				}
				int count = transfer(selection);
				JOptionPane.showMessageDialog(list, count + " von " + selection.length
						+ " Personen wurden mit ihren Testungen auf den Server übertragen.", "Datentransfer",
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/**
	 * Copies the persons at the given list positions with their test sessions.
	 * 
	 * @return the number of persons copied
	 */
	private int transfer(int[] selection) {
		DataStore local = DatabaseConnector.getConnector().getLocalStore();
		DataStore target = DatabaseConnector.getInstance();
		int count = 0;
		for (int i = 0; i < selection.length; i++) {
			long localId = persons.get(selection[i]).getId();
			// insertPerson returns the id of the new person in the target store, which differs
			// from localId, so the sessions are inserted under this id.
			long id = target.insertPerson(local.getPerson(localId));
			// A negative id counts as a failed insert: that person's sessions are skipped and it
			// is not counted, so selecting three persons with one failed insert reports "2 von 3".
			if (id < 0) {
				continue;
			}
			TestSession[] sessions = local.getTestSessions(localId);
			for (int j = 0; j < sessions.length; j++) {
				// Null entries in the session array are skipped. The result of insertTestSession
				// is not checked, so a person counts as copied even if a session insert fails.
				if (sessions[j] != null) {
					target.insertTestSession(id, sessions[j]);
				}
			}
			count++;
		}
		return count;
	}

	public JPanel getPanel() {
		CellConstraints cc = new CellConstraints();
		JLabel title = new JLabel("Datentransfer: lokale Personen auf den Server übertragen");
		title.setFont(new Font("Dialog", Font.BOLD, 14));

		// The middle column holds all content and is at least 300px wide; the two growing outer
		// columns centre it. Row 6, the list, is the only row that grows.
		PanelBuilder builder = new PanelBuilder(new FormLayout("0px:grow, max(300px;pref), 0px:grow",
				"10dlu, pref, 10dlu, pref, 3dlu, fill:400px:grow, 5dlu, pref, 10dlu"));
		builder.add(title, cc.xy(2, 2, "center, center"));
		builder.add(new JLabel("Bitte wählen Sie die Personen, die übertragen werden sollen:"), cc.xy(2, 4));
		builder.add(new JScrollPane(list), cc.xy(2, 6, "fill, fill"));
		builder.add(transferButton, cc.xy(2, 8, "right, center"));
		return builder.getPanel();
	}
}
