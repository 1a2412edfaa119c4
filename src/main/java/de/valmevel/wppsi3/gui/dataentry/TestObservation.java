package de.valmevel.wppsi3.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.StyledStringDocument;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * TestObservation.java 
 * 
 * Description of the test observation entry form.
 * 
 */
 

public class TestObservation {
	
	// Text area for additional comments and its scroll pane
	
	private final JTextArea textArea = new JTextArea();
	private final JScrollPane scrollPane = new JScrollPane(textArea);
	
	// Add title 
	
	private final JLabel title = new JLabel("Verhaltensbeobachtungen während der Testsituation");
	
	// Display up to 4 answers with the according RadioButton
	
	private final JRadioButton[][] radioButton = new JRadioButton[8][4];
	
	// Panel holding the whole form
	
	private final JPanel panel;
	
	/** 
	 * Creates a new TestObservation GUI component for the observation table.
	 * 
	 * All radio buttons are left unselected.
	 * 
	 */
	
	public TestObservation() {
		panel = new JPanel();
		initComponents();
	}
	
	/**
	 * Creates a new TestObservation GUI component for the observation table.
	 * 
	 * The stored values of the test session are loaded from the database.
	 * 
	 * @param sessionid ID of the test session.
	 */
	
	public TestObservation(long sessionid) {
		panel = new JPanel();
		
		// The stored array needs at least eight entries. A value outside 0 to 3, such as -1,
		// selects no button.
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		int[] observation = session.getObservation();
		
		// Must run before the selection loop, because the buttons are created here.
		initComponents();
		
		// Select the stored radio buttons
		
		for (int i = 0; i < radioButton.length; i++) {
			for (int j = 0; j < radioButton[i].length; j++) {
				if (j == observation[i]) 
					radioButton[i][j].setSelected(true);
			}
		}
		
		// Only this constructor sets the StyledStringDocument. The text is set afterwards so it
		// goes into the new document.
		textArea.setDocument(new StyledStringDocument(textArea,2000));
		textArea.setText(session.getAdditionalComment());
		
		return;
	}
	
	/**
	 * Initializes all components.
	 */
	
	private void initComponents() {
		
		// Set title Font size and style.
		
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		
		title.setPreferredSize(new Dimension(800, 60));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		
		// set some decoration stuff of the textArea.
		
	    	textArea.setLineWrap(true);
	     	textArea.setWrapStyleWord(true);
	    	scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	    	scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    	
	    	// Indices 0 to 7 hold the categories and index 8 holds the comment box.
	    	PanelBuilder[] box = new PanelBuilder[9]; 
		
		// Compute the formlayout to render the boxes with the question and the labels.
		
		FormLayout boxLayout = new FormLayout("pref",
				"pref,4dlu,pref,1dlu,pref,1dlu,pref,1dlu,pref");
		
		CellConstraints cc1 = new CellConstraints();
		
		// Fill each component of the radio button arrays with the corresponding item.
		
		for (int i = 0; i < radioButton.length; i++) {
			// One group per category, so at most one answer is selected in each.
			ButtonGroup bg = new ButtonGroup();
			box[i] = new PanelBuilder(boxLayout);
			
			JLabel headline = new JLabel((i+1) + ". " + TestLabel.OBSERVATION_CATEGORIES[i]);
			
			headline.setFont(new Font("Dialog", Font.BOLD, 13));
			box[i].add(headline, cc1.xy(1, 1));		
			for (int j = 0; j < radioButton[i].length; j++) {
				// Labels are offset by one: button j shows OBSERVATION_LABELS[i][j+1], so index 0
				// is not used here.
				radioButton[i][j] = new JRadioButton(TestLabel.OBSERVATION_LABELS[i][j + 1]);
				bg.add(radioButton[i][j]);
				// The headline is on row 1 and the answers on rows 3, 5, 7 and 9.
				box[i].add(radioButton[i][j], cc1.xy(1,(j * 2) + 3));
			}
		}
		
		scrollPane.setPreferredSize(new Dimension(200, 110));
		
		box[8] = new PanelBuilder(new FormLayout("pref", "pref, 5dlu, pref"));
		
		JLabel headline = new JLabel("Weitere Bemerkungen:");
		headline.setFont(new Font("Dialog", Font.BOLD, 13));
		box[8].add(headline, cc1.xy(1,1));
		box[8].add(scrollPane, cc1.xy(1,3,"fill, fill"));
		
		// Create the form layout
				
		FormLayout layout = new FormLayout("4dlu, pref:grow, 15dlu:grow, pref:grow, 15dlu:grow, pref:grow, 4dlu:grow",
				"4dlu, p:grow, 15dlu:grow, p:grow, 15dlu:grow, p:grow, 15dlu:grow, p:grow, 4dlu");

		// Compute the constraints 

		CellConstraints cc = new CellConstraints();

		// ... and fill the panel 

		PanelBuilder pb = new PanelBuilder(layout,panel);
		pb.setDefaultDialogBorder();
		
		pb.add(title,cc.xyw(2,2,5,"center, center"));
		
		// Box i goes to row 4 + 2*(i/3), column 2 + 2*(i%3). The comment box fills the last cell.
		pb.add(box[0].getPanel(),cc.xy(2,4,"center, top"));
		pb.add(box[1].getPanel(),cc.xy(4,4,"center, top"));
		pb.add(box[2].getPanel(),cc.xy(6,4,"center, top"));
		
		pb.add(box[3].getPanel(),cc.xy(2,6,"center, top"));
		pb.add(box[4].getPanel(),cc.xy(4,6,"center, top"));
		pb.add(box[5].getPanel(),cc.xy(6,6,"center, top"));
		
		pb.add(box[6].getPanel(),cc.xy(2,8,"center, top"));
		pb.add(box[7].getPanel(),cc.xy(4,8,"center, top"));
		pb.add(box[8].getPanel(),cc.xy(6,8,"center, top"));
		
	    return;
	}
	
	/**
	 * Returns the JPanel with all test observation data.
	 * @return JPanel with the test observations.
	 */
	
	public JPanel getPanel(){
		return panel;
	}
	
	/**
	 * Writes the comment and the index of the selected answer per category (-1 if none) into the given session.
	 */
	
	public void setValues(TestSession session) {
		session.setAdditionalComment(textArea.getText());		
		// The length matches radioButton.length. Each entry is the index of the selected answer,
		// or -1 if none is selected.
		int[] observation = new int[8];
		
		for (int i = 0; i < radioButton.length; i++) {
			observation[i] = -1;
			for (int j = 0; j < radioButton[i].length; j++) {
				if ((radioButton[i][j].isSelected()))  { 
					observation[i] = j;
					break;
				}
			}
		}
		
		session.setObservation(observation);
	
		return;
	}
	
	
	/**
	 * Reset the form.
	 */
	
	public void resetData() {
		textArea.setText("");
		for (int i = 0; i < radioButton.length; i++) {
			for (int j = 0; j < radioButton[i].length; j++) {
				// setSelected(false) does not deselect a button of a ButtonGroup; the group clears it.
				radioButton[i][j].getModel().getGroup().clearSelection();
			}
		}
		return;
	}
}
