/*
 * Shows a read-only summary of one person's record next to a list of that person's test sessions,
 * with buttons to start, edit, delete, show or copy a session. The constructor loads the session
 * labels through DatabaseConnector, builds every component in initComponents, then fills the list.
 * getPanel arranges the components in a titled form. The selection model writes the chosen
 * position into index and enables the buttons, and the handlers use that position to pick an entry
 * of sessionList. Views are switched and protocols shown through the MainCallback.
 */
package de.valmevel.wppsi3.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.SessionLabel;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.gui.SingleSelectionModel;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.gui.dataentry.DataEntryPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SessionAdministration {

	/**
	 * Paired by position with bLabel and actionListener, so button i gets label i and listener i
	 * in the loop at the end of initComponents.
	 */
	private JButton[]            button = new JButton[7];
	private final String[]       bLabel = {"Neu", "Bearbeiten", "Löschen", "Anzeigen",
	                                      "Speichern", "Drucken", "Zwischenablage"};
	private ActionListener[] actionListener = new ActionListener[7];
	
	/**
	 * Der Index des gerade selektierten Testlaufes
	 */
	private int                  index = -1;

	/**
	 * Liste mit der Anzeige der bereits durchgeführten Tests.
	 */
	private final JList list = new JList();
	
	/**
	 * Order matches the form rows in getPanel, from row 3 down to row 17.
	 */
	private JLabel[]          label = new JLabel[8];
	/**
	 * Slots 0 to 5 hold name, birthday, parents, sex, handedness and last change, all filled once
	 * from the Person record.
	 */
	private JTextField[]  textField = new JTextField[6];
	/**
	 * Slot 0 wraps the comment area and slot 1 wraps the session list; both get the same scroll
	 * and border settings at the end of initComponents.
	 */
	private JScrollPane[] scrollPane = new JScrollPane[2];
	MainCallback                 callback;
	/**
	 * Kept parallel to the list data: list entry i is the label of element i, so a selected list
	 * position picks that element's session ID.
	 */
	private ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
	private long                    personid = -1;

	/**
	 * personid must be set before initComponents, which loads the Person record with it;
	 * updateListBox then reloads sessionList and fills the list.
	 */
	public SessionAdministration(MainCallback callback, long personid) {
		this.callback  = callback;
		this.personid = personid;
		sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personid);
		initComponents();
		updateListBox();
	}
	
	private void initComponents() {
		// Read once, so the text fields show the record as it was when this view was built.
		Person  person = DatabaseConnector.getInstance().getPerson(personid);

		// Listenmodell für Einfachauswahl; eine Auswahl aktiviert die Buttons
		ListSelectionModel selectionModel = new SingleSelectionModel() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void updateSingleSelection(int oldIndex, int newIndex) {
				// Any selection change stores the new position for the delete, show and copy
				// handlers and enables every button except Neu.
				SessionAdministration.this.index = newIndex;
				activateButtons(true);
			}
		};
		list.setSelectionModel(selectionModel);
		scrollPane[1] = new JScrollPane(list);
		scrollPane[1].setPreferredSize(new Dimension(130, 220));

		label[0]      = new JLabel("Name");
		label[1]      = new JLabel("Geburtsdatum");
		label[2]      = new JLabel("Eltern");
		label[3]      = new JLabel("Geschlecht");
		label[4]      = new JLabel("Händigkeit");
		label[5]      = new JLabel("letzte Änderung");
		label[6]      = new JLabel("Anmerkung");
		label[7]      = new JLabel("Testergebnisse");
		
		// Neu replaces the view with an empty entry form for this person.
		actionListener[0] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				callback.updateLayout(
						new DataEntryPanel(callback, personid), false);
			}
		};

		actionListener[1] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Bearbeiten takes the list's current selected index, not the index field, to find
				// the session to load.
				callback.updateLayout(
						new DataEntryPanel(callback, personid, 
								           sessionList.get( list.getSelectedIndex() ).getSessionID()), 
								                            false);
			}
		};

		actionListener[2] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Deletes only on YES; NO or closing the dialog leaves the session untouched.
				int r = JOptionPane.showConfirmDialog(callback.getContentPane(), 
						                              "Sollen die Testergebnisse wirklich gelöscht werden?", 
						                              "Warnung!", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
				if ( r == JOptionPane.YES_OPTION ){
					// An empty log string means the removal worked; otherwise the text is shown.
					// The list is reloaded in both cases.
					String log = DatabaseConnector.getInstance().removeTestSession( sessionList.get(index).getSessionID() );
					if ( log.length() > 0 )
						JOptionPane.showMessageDialog(scrollPane[1], log, "Fehler beim Löschen", JOptionPane.ERROR_MESSAGE);
					updateListBox();
					// Clearing index and disabling the buttons after the reload keeps any handler
					// from acting on a position that no longer exists.
					index = -1;
					activateButtons(false);
				}
			}
		};

		actionListener[3] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				callback.displayProtocol(sessionList.get(index).getSessionID());
			}
		};
		
		actionListener[4] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// -todo saveProtocol
			}
		};

		actionListener[5] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// -todo print
			}
		};
		
		actionListener[6] = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				callback.copyDraft(sessionList.get(index).getSessionID());
			}
		};
		
		// Tooltips are not set; each button is wired to its listener at the same position.
		for ( int i = 0; i < button.length; i++ ){
			button[i] = new JButton(bLabel[i]);
			// -todo tooltips
			button[i].addActionListener(actionListener[i]);
		}
		// Buttons 1 to 6 stay disabled until the user selects a session.
		activateButtons(false);

		textField[0] = new JTextField(person.getName());
		textField[0].setEditable(false);
		textField[0].setPreferredSize(new Dimension(130, 25));
		textField[1] = new JTextField(person.getBirthDayString());
		textField[1].setEditable(false);
		textField[1].setPreferredSize(new Dimension(130, 25));
		textField[2] = new JTextField(person.getParents());
		textField[2].setEditable(false);
		textField[2].setPreferredSize(new Dimension(130, 25));
		// getSex is used as a position in TestLabel.SEX; any exception, such as an out-of-range
		// value, shows "---" instead.
		try {
			textField[3] = new JTextField(TestLabel.SEX[person.getSex()]);
		} catch ( Exception e ){
			textField[3] = new JTextField("---");
			e.printStackTrace();
		}
		textField[3].setEditable(false);
		textField[3].setPreferredSize(new Dimension(130, 25));
		try {
			textField[4] = new JTextField(TestLabel.HANDEDNESS[person.getHandedness()]);
		} catch ( Exception e ){
			textField[4] = new JTextField("---");
			e.printStackTrace();
		}
		textField[4].setEditable(false);
		textField[4].setPreferredSize(new Dimension(130, 25));
		try {
			// Formats the modification date in full German form; any exception while formatting
			// shows "---".
			textField[5] = new JTextField( DateFormat.getDateInstance(DateFormat.FULL, 
																		 Locale.GERMAN).format(person.getModification()) );
		} catch ( Exception e ){
			textField[5] = new JTextField("---");
			e.printStackTrace();
		}
		textField[5].setEditable(false);
		textField[5].setPreferredSize(new Dimension(130, 25));
		JTextArea textArea = new JTextArea(person.getComment());
		textArea.setPreferredSize(new Dimension(130, 70));
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		// Takes the background of a read-only field so the comment area looks like the other
		// read-only fields.
		textArea.setBackground( textField[1].getBackground() );	
		scrollPane[0] = new JScrollPane(textArea);
		for ( int i = 0; i < 2; i++ ){
			scrollPane[i].setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane[i].setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane[i].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}
	}
	
	/**
	 * Builds a new panel on each call. Odd rows 3 to 17 hold content, the even rows are 3dlu gaps,
	 * and row 1 is a zero-height spacer. Labels sit in column 1, fields span columns 3 to 5, and
	 * the growing last row holds the list in column 3 and the buttons in column 5.
	 */
	public JPanel getPanel(){
		CellConstraints    cc = new CellConstraints();

		PanelBuilder  bBuilder = new PanelBuilder(
				                     new FormLayout("right:pref, 3dlu, left:pref, 3dlu, left:pref", 
				                   		            "0px, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu,"
			                                      + " pref, 3dlu, pref, 3dlu, pref:grow"));

		bBuilder.add(label[0],  cc.xy(1, 3));
		bBuilder.add(label[1],  cc.xy(1, 5));
		bBuilder.add(label[2],  cc.xy(1, 7));
		bBuilder.add(label[3],  cc.xy(1, 9));
		bBuilder.add(label[4],  cc.xy(1, 11));
		bBuilder.add(label[5],  cc.xy(1, 13));
		bBuilder.add(label[6],  cc.xy(1, 15));
		bBuilder.add(label[7],  cc.xy(1, 17));

		bBuilder.add(textField[0], cc.xyw(3, 3, 3));
		bBuilder.add(textField[1], cc.xyw(3, 5, 3));
		bBuilder.add(textField[2], cc.xyw(3, 7, 3));
		bBuilder.add(textField[3], cc.xyw(3, 9, 3));
		bBuilder.add(textField[4], cc.xyw(3, 11, 3));
		bBuilder.add(textField[5], cc.xyw(3, 13, 3));

		bBuilder.add(scrollPane[0], cc.xyw(3, 15, 3));

		// The stack holds only buttons 0, 1, 2, 3 and 6; Speichern and Drucken are built but not
		// placed.
		ButtonStackBuilder    bStack = new ButtonStackBuilder();
		
		bStack.addGridded(button[0]);
		bStack.addRelatedGap();
		
		bStack.addGridded(button[1]);
		bStack.addRelatedGap();

		bStack.addGridded(button[2]);
		
		// Separates the editing buttons from the display and copy buttons.
		bStack.addGridded( new JSeparator() );
		
		bStack.addGridded(button[3]);
		bStack.addRelatedGap();
		
		bStack.addGridded(button[6]);

		bBuilder.add(scrollPane[1], cc.xy(3, 17, "center, fill"));
		bBuilder.add(bStack.getPanel(), cc.xy(5, 17, "center, top"));
		
		Border border = new TitledBorder("");
		border = BorderFactory.createTitledBorder(border, "Datenverwaltung", 
                                                  TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
                                                  new Font("Dialog", Font.BOLD, 14));
		bBuilder.setBorder(border);
		
		return bBuilder.getPanel();
	}
	
	/**
	 * Starts at 1, so Neu is never disabled.
	 */
	private void activateButtons(boolean activation){
		for ( int i = 1; i < 7; i++ )
			button[i].setEnabled(activation);
	}
	
	/**
	 * Re-queries the database and replaces sessionList, then rebuilds the list data from it so the
	 * two stay aligned by position.
	 */
	public void updateListBox(){
		list.removeAll();
		sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personid);
		String[] data = new String[sessionList.size()];
		for ( int i = 0; i < data.length; i++ )
			data[i]   = sessionList.get(i).getLabel();
		list.setListData(data);
		list.repaint();
	}
	
}
