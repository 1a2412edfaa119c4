package de.valmevel.wppsi3.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.MyFocusTraversalPolicy;
import de.valmevel.test.interfaces.DataEntryCallback;
import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.tools.math.DateException;
import de.valmevel.wppsi3.WPPSI3;
import de.valmevel.wppsi3.computation.AgeCalculator;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.StyledStringDocument;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * SubtestData.java
 *
 * Description of the data entry form.
 * 
 */



public class SubtestData {
	
	/**
	 * Holds the subtest entry fields; stays empty until checkAge succeeds, and reset() empties it
	 * again.
	 */
	private final JPanel datapanel = new JPanel();
	private final JPanel editor = new JPanel();
	private final JLabel title = new JLabel("Personendaten und Testrohwerte");
	private final JTextField[] personData = new JTextField[4];
	private final String[] grade = {"---","1","2","3"};
	
	/**
	 * Set only after a successful checkAge and nulled by reset(); getData passes them on as they
	 * are.
	 */
	private int[] testday;
	private int[] age;
	
	private JTextField[] dataField;
	private JLabel[] dataLabel;
	private final JComboBox gradeBox = new JComboBox(grade);
	private final JTextPane area = new JTextPane();
	private JButton accept;
	
	/**
	 * -1 means no id. A sessionid of -1 marks a new session, which gets today's date as the
	 * default test date.
	 */
	private long personid = -1;
	private long sessionid = -1;
	
	private final DataEntryCallback callback;
	
	// Preferences to store user settings 
	private final Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);
	
	private final String[] confidence = {"90%","95%"};
	private final String[] significance = {".15",".05"};
	private final String[] comparison = {"Gesamtstichprobe","Fähigkeitslevel"};
	private final JComboBox confidenceBox = new JComboBox(confidence);
	private final JComboBox significanceBox = new JComboBox(significance);
	private final JComboBox comparisonBox = new JComboBox(comparison);
	
	// JTextPane to display tooltip information
	private final JTextPane helpArea = new JTextPane();
	
	/**
	 * Set by the session constructor and by each successful checkAge; reset() leaves it unchanged.
	 */
	private boolean newData = false;
	
	/**
	 * Creates a new data entry form.
	 * 
	 * @param personid ID of the tested person
	 * @param callback DataEntryCallback to activate low level data entry components at the parent surface. 
	 */
	
	public SubtestData(long personid, DataEntryCallback callback) {
		this.callback = callback;
		this.personid = personid;
		initComponents();
	}

	
	
	/** 
	 * Initializes the data entry form with a given testid. 
	 * 
	 * @param personid ID of the tested person
	 * @param sessionid ID of the test session 
	 * @param callback DataEntryCallback to activate low level data entry components at the parent surface.
	 */
	
	public SubtestData(long personid, long sessionid, DataEntryCallback callback) {
		this.callback = callback;
		this.personid = personid;
		this.sessionid = sessionid;
		initComponents();
		setValues();
		// Set even if checkAge in setValues failed on the stored date.
		newData = true;
		
		return;
	}


	/**
	 * Produces the GUI component.
	 */
	
	private void initComponents() {
				
		// Initialize the tooltip help area 
		helpArea.setEditable(false);
		helpArea.setBackground(datapanel.getBackground());
		helpArea.setBorder(null);
		
		// getData saves these as strings. getInt parses them back, and any value other than 0
		// selects index 1.
		if (prefs.getInt("confidence", 0) == 0)
			confidenceBox.setSelectedIndex(0);
		else
			confidenceBox.setSelectedIndex(1);
		
		if (prefs.getInt("comparison", 0) == 0)
			comparisonBox.setSelectedIndex(0);
		else
			comparisonBox.setSelectedIndex(1);
		
		if (prefs.getInt("significance", 0) == 0)
			significanceBox.setSelectedIndex(0);
		else
			significanceBox.setSelectedIndex(1);
		
		title.setFont(new Font("Dialog",Font.BOLD,28));
		
		// Everything except the date field stays disabled until checkAge accepts a test date.
		area.setEnabled(false);
		area.setBackground(editor.getBackground());
		area.setDocument(new StyledStringDocument(area,2000));
		
		gradeBox.setEnabled(false);
			
		confidenceBox.setEnabled(false);
		comparisonBox.setEnabled(false);
		significanceBox.setEnabled(false);
		
		for (int i = 0; i < personData.length; i++) {
			personData[i] = new JTextField(16);
			personData[i].setEnabled(false);
		}
		
		// Enable Date entry
		personData[0].setEnabled(true);
		personData[0].setToolTipText("Bitte geben Sie den Testdatum im Format TT.MM.JJJJ ein und drücken Sie anschließend 'RETURN'.");
		
		accept = new JButton(new ImageIcon("icons/accept_small.png"));
		accept.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkAge();
			}
		});
		accept.setBorderPainted(false);
		accept.setBorder(null);
		
		
		// A JTextField fires its action on Enter, so Enter works the same as the accept button.
		personData[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkAge();
			}
		});
		
		// Runs on the event queue after construction. New sessions get the German medium date
		// (day.month.year with dots), which is the format getTestDate splits.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// Set Test date to current date
					if (sessionid == -1)
						personData[0].setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN).format(System.currentTimeMillis()));

					personData[0].requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
		
		// Create the form layout
		
		FormLayout layout = new FormLayout(
				"3dlu:grow, 140px:grow, 3dlu, 140px:grow, 20px, 140px:grow, 5dlu, 140px:grow, 20px, 140px:grow, 5dlu, 140px:grow, 3dlu:grow",
				"15dlu, p, 25dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, " +
				"pref:grow, 8dlu, pref:grow, 12dlu, 130px, 3dlu:grow");
		
		// Compute the constraints 
		
		CellConstraints cc = new CellConstraints();
		
		// ... and fill the panel 
		
		PanelBuilder pb = new PanelBuilder(layout,editor);
		
		pb.add(title,cc.xyw(2,2,11,"center, top"));
		pb.addSeparator("Angaben zur Testung",cc.xyw(2,4,11));
	
		pb.addLabel("Testdatum",cc.xy(2,6,"right, top"));
		pb.addLabel("Vertrauensintervall",cc.xy(2,8,"right, top"));
		pb.addLabel("Vergleichsgruppe",cc.xy(2,10,"right, top"));
		pb.addLabel("Signifikanzniveau",cc.xy(2,12,"right, top"));
		
		pb.addLabel("Testleiter/-in",cc.xy(6,6,"right, top"));
		pb.addLabel("Testort",cc.xy(6,8,"right, top"));
		pb.addLabel("Schule/Kindergarten",cc.xy(6,10,"right, top"));
		pb.addLabel("Jahrgang",cc.xy(6,12,"right, top"));
		
		pb.addLabel("Anmerkungen",cc.xy(10,6,"right, top"));

		pb.add(personData[0],cc.xy(4,6,"left, top"));
		pb.add(accept, cc.xy(5, 6,"left, top"));
		pb.add(confidenceBox,cc.xy(4,8,"left, top"));
		pb.add(comparisonBox,cc.xy(4,10,"left, top"));
		pb.add(significanceBox,cc.xy(4,12,"left, top"));
		
		pb.add(personData[1],cc.xy(8,6,"left, top"));
		pb.add(personData[2],cc.xy(8,8,"left, top"));
		pb.add(personData[3],cc.xy(8,10,"left, top"));
		pb.add(gradeBox,cc.xy(8,12,"left, top"));
		
		JScrollPane scrollPane = new JScrollPane(area);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		pb.add(scrollPane,cc.xywh(12,6,1,7,"fill, fill"));
		
		pb.add(datapanel,cc.xyw(1,14,13,"fill, fill"));
		
		helpArea.setPreferredSize(new Dimension(600,150));
		pb.add(helpArea,cc.xyw(2,16,11,"fill, fill"));
		
		return;		
	}
	
	
	/**
	 * Computes the age of the participant from the entered test date.
	 * 
	 * If the age cannot be computed, an error dialog is displayed and the buttons are deactivated.
	 * Otherwise the test data form becomes accessible.
	 */
	
	private void checkAge() {
		
		final int[] testday = getTestDate();
		// An unparseable or out-of-range date returns without any message.
		if (testday == null) {
			return;
		}

		// Get the age of the participant at first
		
		int[] birthday = DatabaseConnector.getInstance().getPerson(personid).getBirthDay();
		int[] age;
		try {
			age = AgeCalculator.computeAge(birthday, testday);
		} catch (DateException e) {
			// In case of an exception, display an error message and deactivate the buttons. 
			JOptionPane.showMessageDialog(editor, "Bei der Berechnung des Alters ist ein Fehler aufgetreten.\n\nFehlermeldung:\n" + e.getMessage(),"Altersberechnung",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			// A failed age computation disables the parent's buttons, and the form stays locked.
			callback.activateButtons(false);
			return;
		}
		
		// Age and date are stored only once both are known to be valid.
		this.age = age;
		this.testday = testday;
		// Hiding accept and disabling the date field keeps checkAge from running again until
		// reset(). A second run would build another set of fields into datapanel.
		accept.setVisible(false);
		
		// Enable the form fields 
	
		personData[0].setEnabled(false);
		for (int i = 1; i < personData.length; i++) {
			personData[i].setEnabled(true);
		}
		
		datapanel.setVisible(true);
		area.setEnabled(true);
		area.setBackground(Color.white);
		gradeBox.setEnabled(true);
		confidenceBox.setEnabled(true);
		comparisonBox.setEnabled(true);
		significanceBox.setEnabled(true);
		
		// Render subtest panel depending on the age 
		
		if (age[0] < 4)
			initSubtestPanel(0);
		else 
			initSubtestPanel(1);
		
		newData = true;

		// Take care of a valid focus-cycle 

		ArrayList<Component> cList = new ArrayList<Component>();
		cList.add(confidenceBox);
		cList.add(comparisonBox);
		cList.add(significanceBox);
		cList.add(personData[1]);
		cList.add(personData[2]);
		cList.add(personData[3]);
		cList.add(gradeBox);

		for (int i = 0; i < dataField.length; i++) {
			cList.add(dataField[i]);
		}
		
		// A container's traversal policy is only used when it is a focus cycle root.
		editor.setFocusCycleRoot(true);
		
		Component[] myFocusOrderList = new Component[cList.size()];
		for (int i = 0; i < cList.size(); i++) {
			myFocusOrderList[i] = cList.get(i);
		}
		editor.setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));
		
		// datapanel has just received new children, so the layout must be recomputed.
		editor.revalidate();
		callback.activateButtons(true);
		
		// Deferred so the focus request follows the relayout.
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				try {
					confidenceBox.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
		});

		return;
	}
	
	
	/**
	 * Retrieves the data and inserts them into the fields.
	 */
	
	private void setValues() {
		
		// Get test data from the database 
		
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		
		// checkAge parses this text. A stored label outside the getTestDate rules leaves the form
		// locked and dataField null.
		personData[0].setText(session.getTestDayLabel());
		personData[1].setText(session.getTester());
		personData[2].setText(session.getLocation());
		personData[3].setText(session.getSchool());
		area.setText(session.getReason());
		
		// Stored indices must lie within each box's item count (grade 0 to 3, the others 0 or 1),
		// or JComboBox throws IllegalArgumentException.
		gradeBox.setSelectedIndex(session.getSchoolYear());
		
		confidenceBox.setSelectedIndex(session.getConfidence());
		comparisonBox.setSelectedIndex(session.getComparison());
		significanceBox.setSelectedIndex(session.getSignificance());
		
		// Execute Age checking action to enable data entry form 
		
		checkAge();
		
		// dataField is null when checkAge rejected the stored date.
		if (dataField != null)
			for (int i = 0; i < dataField.length; i++) {
				// -1 marks an empty value, matching what getData writes.
				if (session.getRawData(i) > -1) { 
					dataField[i].setText(String.valueOf(session.getRawData(i)));
				}
					
			}
		
		return;
	}
	
	
	/**
	 * Retrieves raw data and test progress data as TestSession object.
	 * 
	 * @return The entered data as TestSession.
	 */
	
	public TestSession getData() {
		
		// Requires a prior successful checkAge, because dataField must exist.
		TestSession session = new TestSession();
		
		for (int i = 0; i < dataField.length; i++) {
			// Stays -1 for empty or non-numeric fields.
			int rawData = -1;
			try {
				 rawData = Integer.parseInt(dataField[i].getText());
				 
			} catch (NumberFormatException e) {
				
			}
			session.setRawData(i,rawData);
			
		}
			
		session.setAge(age);
		session.setTestDay(testday);
		session.setTester(personData[1].getText());
		session.setLocation(personData[2].getText());
		session.setSchool(personData[3].getText());
		session.setReason(area.getText());
		
		session.setSchoolYear(gradeBox.getSelectedIndex());
		session.setComparison(comparisonBox.getSelectedIndex());
		session.setSignificance(significanceBox.getSelectedIndex());
		session.setConfidence(confidenceBox.getSelectedIndex());
		
		// Every call overwrites the user defaults that initComponents reads.
		prefs.put("confidence", String.valueOf(confidenceBox.getSelectedIndex()));
		prefs.put("significance", String.valueOf(significanceBox.getSelectedIndex()));
		prefs.put("comparison", String.valueOf(comparisonBox.getSelectedIndex()));
		
		return session;
	}

	
	
	/**
	 * Build the subtest panel with the number of the corresponding tests.
	 * 
	 * @param i Index of the subtest set: 0 if the participant is younger than 4 years, 1 otherwise.
	 */
	
	private void initSubtestPanel(int i) {
		
		dataLabel = new JLabel[TestLabel.SUBTEST[i].length];
		dataField = new JTextField[TestLabel.SUBTEST[i].length];
			
		for (int j = 0; j < TestLabel.SUBTEST[i].length; j++) {
			
			dataLabel[j] = new JLabel(TestLabel.SUBTEST[i][j]);
			dataField[j] = new JTextField(3);
			dataField[j].setDocument(new IntegerDocument(dataField[j],2,TestLabel.SUBTEST_RANGE[i][j]));
			
			// The tooltip states the valid range as 0 to SUBTEST_RANGE.
			final String tooltip = TestLabel.SUBTEST_EXPLANATION[i][j] + "\n\nGültiger Wertebereich: 0 bis " + TestLabel.SUBTEST_RANGE[i][j];  
			
			// The help area shows the text on hover and is hidden and cleared on exit.
			dataField[j].addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent me) {
					helpArea.setVisible(true);
					helpArea.setText(tooltip);
				}
				public void mouseExited(MouseEvent me) {
					helpArea.setVisible(false);
					helpArea.setText("");
				}
			});
			
			dataLabel[j].addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent me) {
					helpArea.setVisible(true);
					helpArea.setText(tooltip);
				}
				public void mouseExited(MouseEvent me) {
					helpArea.setVisible(false);
					helpArea.setText("");
				}
			});
		
		}
		
		// Row 2 holds the separator and rows 4 to 12 the five entry rows. Labels go in columns 2,
		// 6 and 10, fields in columns 4, 8 and 12.
		FormLayout layout = new FormLayout(
				"3dlu:grow, 140px:grow, 3dlu, 140px:grow, 20px, 140px:grow, 3dlu, 140px:grow, 20px, 140px:grow, 3dlu, 140px:grow, 3dlu:grow",
				"3dlu:grow, 25px, 3dlu, 25px, 3dlu, 25px, 3dlu, 25px, 3dlu, 25px, 3dlu, 25px, 3dlu:grow");
		
		CellConstraints cc = new CellConstraints();
		
		PanelBuilder pb = new PanelBuilder(layout,datapanel);
		
		pb.addSeparator("Testergebnisse",cc.xyw(2,2,11));
		// First row below the separator
		int k = 4; 
		
		// Up to 5 rows in 3 columns; missing entries are skipped
		for (int j = 0; j < 5; j++) {
			// Entry j goes in the first column, j+5 in the second and j+10 in the third, on row
			// j*2+4 (j=0 gives row 4, j=4 gives row 12). This fits at most 15 subtests. A missing
			// index throws and skips only the later adds of that row, since the right columns use
			// the larger indices.
			try {
				pb.add(dataLabel[j],cc.xy(2,(j*2)+k,"right, center"));
				pb.add(dataLabel[j+5],cc.xy(6,(j*2)+k,"right, center"));
				pb.add(dataLabel[j+10],cc.xy(10,(j*2)+k,"right, center"));
				
			} catch (Exception e) {

			}
			
			try {
				pb.add(dataField[j],cc.xy(4,(j*2)+k,"left, center"));		
				pb.add(dataField[j+5],cc.xy(8,(j*2)+k,"left, center"));
				pb.add(dataField[j+10],cc.xy(12,(j*2)+k,"left, center"));
				
			} catch (Exception e) {

			}
				
		}
		
		return;
	}
	
	
	/**
	 * Returns the JPanel with the data form.
	 * @return The JPanel with the child's personal data and the test results.
	 */
	
	public JPanel getPanel() {
		return editor;
	}
	
	
	/**
	 * Checks if the date is valid.
	 * 
	 * @return The date of the test session as a 3 item int array (YYYY,MM,DD). If the date cannot be parsed into an int array, null will be returned.
	 */
	
	public int[] getTestDate() {
		// Splits on a literal dot. Example: "07.11.2012" gives {2012, 11, 7}. Fewer than three
		// parts or non-numeric parts return null, and parts after the third are ignored.
		String[] date = personData[0].getText().split("\\.");
		int[] testday = new int[3];
		try {
			testday[0] = Integer.valueOf(date[2]);
			testday[1] = Integer.valueOf(date[1]);
			testday[2] = Integer.valueOf(date[0]);
			
			// Accepted ranges: year 2002 to 2030, month 1 to 12, day 1 to 31 regardless of month.
			if (testday[0] < 2002 || testday[0] > 2030) 
				throw new Exception();
			if (testday[1] < 1 || testday[1] > 12)
				throw new Exception();
			if (testday[2] < 1 || testday[2] > 31)
				throw new Exception();
			
		} catch (Exception e) {
			// If the date was set to null or no valid data could be parsed, return null 
			return null;
		}
		
		return testday;
	}
	
	
	/**
	 * Resets the entire form.
	 */
	
	public void reset() {
		datapanel.setVisible(false);
		
		personData[0].setEnabled(true);
		accept.setVisible(true);
		
		// A loaded session keeps its current date text; only new sessions get today's date again.
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				try {		
					// Set Test date to current date
					if (sessionid == -1)
						personData[0].setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN).format(System.currentTimeMillis()));
					
					personData[0].requestFocus();
					return;
					
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
		});
		
		for (int i = 1; i < personData.length; i++) {
			personData[i].setEnabled(false);
		}
		
		gradeBox.setSelectedIndex(0);
		gradeBox.setEnabled(false);
		area.setEnabled(false);
		area.setBackground(editor.getBackground());

		age = null;
		testday = null;
		dataField = null;
		dataLabel = null;
		
		// The old focus order refers to fields that are being discarded.
		editor.setFocusTraversalPolicy(null);
		
		// Emptied so the next initSubtestPanel starts on a blank panel.
		datapanel.removeAll();
		
		// Goes back to index 0, not to the saved preferences.
		confidenceBox.setSelectedIndex(0);
		comparisonBox.setSelectedIndex(0);
		significanceBox.setSelectedIndex(0);
		
	
		return;
	}


	/**
	 * Returns true if some data are entered.
	 * 
	 * @return boolean Returns true or false depending on if there are data entered. 
	 */
	
	public boolean isData() {
		return newData;
	}

}
