/*
 * Shows a Swing form for a child's personal data (names, birth date, parents, sex, handedness,
 * remarks) and saves it through DatabaseConnector as a Person. One constructor opens an empty form
 * for a new person; the other loads an existing person by id and also shows the last modification
 * date. Both constructors attach the save action to the third button, and initComponents then
 * creates the buttons and the other two actions. storeData checks the input, then inserts or
 * updates the person. If an existing person's birth date changes, it recomputes the stored age of
 * each of that person's test sessions. Navigation goes through the AdminCallback.
 */
package de.valmevel.wppsi3.gui.administration;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.interfaces.AdminCallback;
import de.valmevel.tools.math.DateException;
import de.valmevel.wppsi3.computation.AgeCalculator;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class EditPerson {

	/**
	 * Buttonleiste: 0 - Abbrechen; 1 - Zurücksetzen; 2 - Übernehmen
	 */
	private final JButton[] button = new JButton[3];
	private final JTextField forename = new JTextField(25);
	private final JTextField lastname = new JTextField(25);
	private final JLabel birthLabel = new JLabel("Geburtsdatum");
	private final JLabel nameLabel1 = new JLabel("Vorname");
	private final JLabel nameLabel2 = new JLabel("Nachname");
	private final JTextField birth = new JTextField(10);
	private final JTextField parents = new JTextField(25);
	private final JLabel modificationLabel = new JLabel("letzte Änderung");
	private final JTextField mod = new JTextField(25);
	private final JComboBox sexBox = new JComboBox(TestLabel.SEX);
	private final JComboBox handedBox = new JComboBox(TestLabel.HANDEDNESS);
	private final JTextPane annotation = new JTextPane();
	private final JScrollPane scrollPane = new JScrollPane(annotation);
	/**
	 * Indexed in parallel with button and BUTTON. Index 2 is set by the constructors, and indexes
	 * 0 and 1 are set in initComponents.
	 */
	private final ActionListener[] actionListener = new ActionListener[3];
	
	/**
	 * Used to go back, to open the administration view for an id, and to supply a parent panel for
	 * dialogs.
	 */
	final AdminCallback call;
	
	/**
	 * The order must match the actionListener indexes, because initComponents pairs label i with
	 * listener i.
	 */
	private static final String[] BUTTON = {
			"Abbrechen", "Zurücksetzen", "Übernehmen"
	};
	
	/** ID of the person to edit or -1, if new person. */
	private long personid = -1;

	public EditPerson(AdminCallback aCall) {
		this.call = aCall;
		// storeData already switches to the administration view on success, so this listener only
		// triggers the save.
		actionListener[2] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				storeData();
			}
		};
		// A new person has no modification date yet, so the date row stays hidden.
		modificationLabel.setVisible(false);
		mod.setVisible(false);
		// Must run after actionListener[2] is assigned, because initComponents registers each
		// listener while it creates the button.
		initComponents();
		// Deferred onto the event queue so the focus request runs after the current event-thread
		// work.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				forename.requestFocus();
			}
		});
	}

	public EditPerson(AdminCallback aCall, final long personid) {
		this.call = aCall;
		this.personid = personid;
		// On success, call.administration runs twice with the same id: once inside storeData and
		// once here.
		actionListener[2] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// store person data
				if (storeData())
					// and go back to administration if succeeded
					call.administration(personid);
			}
		};
		initComponents();
		// read person data
		Person person = DatabaseConnector.getInstance().getPerson(personid);
		modificationLabel.setVisible(true);
		mod.setVisible(true);
		// getModification is read as milliseconds since the epoch and shown in German long date
		// form.
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.GERMAN);
		mod.setText(df.format(new Date(person.getModification())));
		forename.setText(person.getFirstName());
		lastname.setText(person.getLastName());
		// The array is ordered year, month, day and is shown as day.month.year without zero
		// padding. For example, {2015, 3, 7} becomes "7.3.2015", which getBirthDate can parse
		// back.
		int[] birthday = person.getBirthDay(); // y, m, d
		birth.setText(birthday[2] + "." + birthday[1] + "." + birthday[0]);
		// Sex and handedness are stored as indexes into the TestLabel arrays, so the order of
		// those arrays must match the stored values.
		sexBox.setSelectedIndex(person.getSex());
		handedBox.setSelectedIndex(person.getHandedness());
		parents.setText(person.getParents());
		annotation.setText(person.getComment());
	}
	
	/**
	 * Stores the data entered in the form as a {@link Person} in the database.
	 * 
	 * @return True, if successfully.
	 */
	private boolean storeData() {
		// Every check runs, even after a failure, so all invalid fields are marked red at the same
		// time.
		boolean success = true;
		Person person = new Person();
		person.setId(personid);
		// Clears the red marks left by an earlier failed attempt.
		nameLabel1.setForeground(Color.black);
		nameLabel2.setForeground(Color.black);
		birthLabel.setForeground(Color.black);
		// On invalid input getBirthDate shows its own dialog and returns null.
		int[] birthday = getBirthDate();
		if (birthday == null) {
			birthLabel.setForeground(Color.red);
			success = false;
		}
		if (forename.getText().length() == 0) {
			nameLabel1.setForeground(Color.red);
			success = false;
		}
		if (lastname.getText().length() == 0) {
			nameLabel2.setForeground(Color.red);
			success = false;
		}
		// The Person is filled even when validation failed, but it is only saved when success is
		// true.
		person.setFirstName(forename.getText());
		person.setLastName(lastname.getText());
		person.setBirthDay(birthday);
		person.setParents(parents.getText());
		person.setSex(sexBox.getSelectedIndex());
		person.setHandedness(handedBox.getSelectedIndex());
		person.setComment(annotation.getText());
		if (success) {
			// insert or update person
			String log = "";
			// A negative id means a new person. If insertPerson returns -1, personid stays -1, so
			// the next attempt inserts again.
			if (personid < 0) {
				// insert new person
				personid = DatabaseConnector.getInstance().insertPerson(person);
				if (personid == -1) {
					log = "Beim Einfügen der Person in die Datenbank ist ein Fehler aufgetreten.";
				}
			} else {
				// The stored birth date must be read before updatePerson overwrites it, so that a
				// change can be detected.
				int[] oldbirthday = DatabaseConnector.getInstance().getPerson(personid).getBirthDay();
				// update person data in db
				log = DatabaseConnector.getInstance().updatePerson(person);
				if (log.length() == 0) {
					// update age of all test sessions
					updateSessionData(birthday, oldbirthday);
				}
			}
			// An empty log means the insert or update succeeded; any text is the error message.
			if (log.length() > 0) {
				JOptionPane.showMessageDialog(scrollPane, log, "Speicherfehler", JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				call.administration(personid);
				return true;
			}
		} else {
			// Validation failure only beeps, because the red labels already show which fields need
			// fixing.
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
	}
	
	/**
	 * Builds a new panel around the same field and button instances each time it is called. A
	 * Swing component has one parent, so a second panel takes them over. There are three columns
	 * (label, gap, field); components sit in odd rows and the even rows are spacing.
	 */
	public JPanel getPanel() {
	    // Create a CellConstraints object.
	    CellConstraints cc = new CellConstraints();
		// create layout, builder and buttonpanel
	    FormLayout layout = new FormLayout(
	    		"right:pref, 10dlu, left:pref:grow",
	    		"3dlu, 0px, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, " +
	    		"10dlu, pref, 10dlu, pref, 3dlu, pref, 25dlu, pref");
	    // Uses the buttons created in initComponents, which both constructors run first.
	    JPanel buttonPanel = ButtonBarFactory.buildCenteredBar(button);
		PanelBuilder pBuilder = new PanelBuilder(layout);
		pBuilder.add(nameLabel1, cc.xy(1, 3));
		pBuilder.add(forename, cc.xy(3, 3, "left, center"));
		pBuilder.add(nameLabel2, cc.xy(1, 5));
		pBuilder.add(lastname, cc.xy(3, 5, "left, center"));
		pBuilder.add(birthLabel, cc.xy(1, 7));
		pBuilder.add(birth, cc.xy(3, 7, "left, center"));
		pBuilder.addLabel("Eltern", cc.xy(1, 9));
		pBuilder.add(parents, cc.xy(3, 9, "left, center"));
		pBuilder.addLabel("Geschlecht", cc.xy(1, 11));
		pBuilder.add(sexBox, cc.xy(3, 11, "left, center"));
		pBuilder.addLabel("Händigkeit", cc.xy(1, 13));
		pBuilder.add(handedBox, cc.xy(3, 13, "left, center"));
		pBuilder.add(modificationLabel, cc.xy(1, 15));
		pBuilder.add(mod, cc.xy(3, 15, "left, center"));
		pBuilder.addLabel("Anmerkungen", cc.xy(1, 17, "left, center"));
		// The remarks area spans all three columns beneath its label.
		pBuilder.add(scrollPane, cc.xyw(1, 19, 3));
		pBuilder.add(buttonPanel, cc.xyw(1, 21, 3, "center, center"));
		// set border
		Border border = new TitledBorder("");
		border = BorderFactory.createTitledBorder(border, "personenbezogene Daten", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14));
		pBuilder.setBorder(border);
		return pBuilder.getPanel();
	}

	private void initComponents() {
		birth.setToolTipText("Bitte geben Sie den Geburtstag des Kindes im Format TT.MM.JJJJ ein.");
		forename.setToolTipText("Bitte geben Sie den Vornamen des Kindes ein.");
		lastname.setToolTipText("Bitte geben Sie den Nachnamen des Kindes ein.");

		// initialize actionListeners
		actionListener[1] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		};
		actionListener[0] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				call.back();
			}
		};

		// The modification date is only displayed, never edited.
		mod.setEnabled(false);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		scrollPane.setPreferredSize(new Dimension(300, 100));
		// Button i gets label BUTTON[i] and listener actionListener[i]: cancel goes back, reset
		// clears the form, and the third button saves.
		for (int i = 0; i < button.length; i++) {
			button[i] = new JButton(BUTTON[i]);
			button[i].addActionListener(actionListener[i]);
		}
	}
	
	/**
	 * Clears all fields in the form.
	 */
	private void reset() {
		// The modification field and personid are left unchanged. Saving after a reset therefore
		// still updates the same existing person.
		forename.setText("");
		lastname.setText("");
		birth.setText("");
		parents.setText("");
		sexBox.setSelectedIndex(0);
		handedBox.setSelectedIndex(0);
		annotation.setText("");
	}
	
	/**
	 * Checks, if the entered birthdate is a valid one.
	 * 
	 * @return array containing year, month, day or null, if invalid.
	 */
	public int[] getBirthDate() {
		// The split is on a literal dot. Missing parts raise an index error and non-numeric parts
		// raise NumberFormatException, and the single catch handles both. "7.3.2015" gives {2015,
		// 3, 7}.
		birthLabel.setForeground(Color.black);
		String[] date = birth.getText().split("\\.");
		int[] birthday = new int[3];
		try {
			// try to parse string date
			birthday[0] = Integer.valueOf(date[2]); // year
			birthday[1] = Integer.valueOf(date[1]); // month
			birthday[2] = Integer.valueOf(date[0]); // day
			// check for range of valid values
			// year: only 2002 <= y <= 2030
			if (birthday[0] < 2002 || birthday[0] > 2030)
				throw new Exception();
			// month: only 1 <= m <= 12
			if (birthday[1] < 1 || birthday[1] > 12)
				throw new Exception();
			// day: only 1 <= d <= 31
			if (birthday[2] < 1 || birthday[2] > 31)
				throw new Exception();
			// Each part is range-checked on its own: years 2002 to 2030, months 1 to 12, days 1 to
			// 31.
			return birthday;
		} catch (Exception e) {
			// The same message covers every failure, whether the date could not be parsed or was
			// out of range.
			JOptionPane.showMessageDialog(scrollPane, "Die Datumsangabe scheint fehlerhaft zu sein," +
					" oder sie liegt außerhalb des gültigen Bereichs.\n" +
					"Bitte beachten Sie, dass Datumsangaben vor dem 1.1.2002 nicht zulässig sind.\n" +
					"Bitte überprüfen Sie die Angabe.", "Datum fehlerhaft", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
	
	/**
	 * <p>Update all test sessions of the current person because of changed date of birth
	 * 
	 * @param newdate New birthdate.
	 * @param olddate Old birthdate.
	 */
	private void updateSessionData(int[] newdate, int[] olddate) {
		// birthday still unchanged
		if (newdate[0] == olddate[0] && newdate[1] == olddate[1] && newdate[2] == olddate[2])
			return;
		// Sessions are loaded only when the birth date actually changed.
		TestSession[] sessions = DatabaseConnector.getInstance().getTestSessions(personid);
		// The notice appears once before the loop, and only if sessions exist.
		if (sessions.length > 0)
			JOptionPane.showMessageDialog(scrollPane, "Das Geburtsdatum hat sich geändert und es sind bereits Testungen eingetragen.\n" +
					"Es wird nun versucht, das Alter zu den jeweiligen Testzeitpunkten zu aktualisieren.\n" +
					"Bitte bedenken Sie, dass hierdurch Testergebnisse ungültig werden können. ",
					"Neuberechnung des Alters", JOptionPane.INFORMATION_MESSAGE);
		for (int i = 0; i < sessions.length; i++) {
			// Each session's age is computed from the new birth date and that session's test day,
			// then written back.
			int[] testDay = sessions[i].getTestDay();
			try {
				int[] age = AgeCalculator.computeAge(newdate, testDay);
				sessions[i].setAge(age);
				String log = DatabaseConnector.getInstance().updateTestSession(sessions[i]);
				if (log.length() > 0) {
					// This dialog is parented on the callback's editor panel, not on the form's
					// scroll pane.
					JOptionPane.showMessageDialog(call.getEditorPanel(), log, "Speicherfehler", JOptionPane.ERROR_MESSAGE);
				}
			} catch (DateException e) {
				// A DateException affects only the current session; the loop continues with the
				// rest.
				JOptionPane.showMessageDialog(scrollPane, "Bei der Neuberechnung des Alters ist ein Fehler aufgetreten.\n\n" +
						"Fehlermeldung:\n" + e.getMessage(), "Datum fehlerhaft", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}
}
