package de.valmevel.wppsi3.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.StyledStringDocument;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Fragen zur Testdurchführung, Verhaltensbeobachtungen, und Hinweise
 */
public class BehavioralObservation {
	
	/**
	 * Das Panel auf welchem alle Komponenten platziert werden.
	 */
	private final JPanel             panel = new JPanel();
	
	/**
	 * Titel des Bereichs: Verhaltensbeobachtungen
	 */
	private final JLabel             title = new JLabel("Verhaltensbeobachtungen");

	/**
	 * Alle Textfelder in denen Daten zu den Verhaltensbeobachtungen eingetragen werden können.
	 */
	private final JTextArea[]     textArea = new JTextArea[TestLabel.COMMENTS.length];
	
	/**
	 * Platziert die Textfelder
	 */
	private final JScrollPane[] scrollPane = new JScrollPane[textArea.length];
	
	/**
	 * Konstruktur für das Panel ohne Daten
	 */
	public BehavioralObservation(){
		initComponents();		
	}
	
	/**
	 * Konstruktur, welcher bereits zuvor eingetragene Daten lädt.
	 * 
	 * @param sessionid Der Primärschlüssel des Testlaufes, dessen Daten angezeigt werden sollen.
	 */
	public BehavioralObservation(long sessionid){
		// comments[i] is read for every text area, so the stored array must hold at least
		// TestLabel.COMMENTS.length entries.
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		String[] comments   = session.getComments();
		// initComponents creates the text areas, so it must run before the stored texts are set.
		initComponents();
		for ( int i = 0; i < textArea.length; i++ )
			textArea[i].setText( comments[i] );
	}

	
	/**
	 * Komponenten im Panel anpassen.
	 */
	private void initComponents(){
		// Den Titel formatieren
		title.setFont( new Font(Font.DIALOG, Font.BOLD, 28) );
		title.setPreferredSize( new Dimension(400, 60) );
		title.setHorizontalAlignment(SwingConstants.CENTER);
		// Text areas and scroll panes are created in matching pairs, so scrollPane[i] always wraps
		// textArea[i].
		for ( int i = 0; i < textArea.length; i++ ){
			// Die Textfelder einrichten
			textArea[i] = new JTextArea();
			textArea[i].setLineWrap(true);
			textArea[i].setWrapStyleWord(true);
			textArea[i].setDocument( new StyledStringDocument(textArea[i], 200) );
			// aus Platzgründen platziert man das Textfeld in einem JScrollPane
			scrollPane[i] = new JScrollPane(textArea[i]);
			scrollPane[i].setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane[i].setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane[i].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			// Gives each area a small preferred height. Extra vertical space goes to the p:grow
			// rows that hold the areas.
			scrollPane[i].setPreferredSize( new Dimension(900, 20) );
		}
		// Formatierung des Panels vornehmen
		FormLayout    layout = new FormLayout(
    	                           "pref:grow", 
    	                           "p, 12dlu, p, 2dlu, p:grow, 6dlu, " +
    	                               "p, 2dlu, p:grow, 6dlu, " +
    	                               "p, 2dlu, p:grow, 6dlu, " +
    	                               "p, 2dlu, p:grow, 6dlu, " +
    	                               "p, 2dlu, p:grow, 6dlu, " +
    	                               "p, 2dlu, p:grow, 6dlu, " +
    	                               "p, 2dlu, p:grow, 6dlu, " +
    	                               "p, 2dlu, p:grow, 6dlu, " +
    	                               "p, 2dlu, p:grow"
                           );
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout, panel);
		builder.setDefaultDialogBorder();
		// Überschrift "Verhaltensbeobachtungen" wird mittig platziert
		builder.add(title, cc.xy(1, 1, "center, center"));
		// Aufzählung der Verhaltensbeobachtungen mit dazugehörendem Kommentarfeld
		for ( int i = 0; i < textArea.length; i++ ){
			// Entry i puts its label in row 3+i*4 and its text area in row 5+i*4. The layout
			// defines 37 rows, so the ninth entry (i = 8) ends at row 37, and each further entry
			// in TestLabel.COMMENTS needs four more rows.
			builder.addLabel(TestLabel.COMMENTS[i], cc.xy(1, 3+i*4, "fill, center"));
			builder.add(scrollPane[i], cc.xy(1, 5+i*4, "fill, fill"));
		}
	}
	
	 /**
	  * Diese Funktion wird von der Klasse, welche den Testlauf verwaltet (DataEntryPanel)
	  * aufgerufen, um Zugriff auf das Anzeigepanel zu erlangen.
	  * 
	  * @return Das Panel mit allen Oberflächenkomponenten.
	  */
	public JPanel getPanel(){
		return panel;
	}
	
	/**
	 * Diese Funktion wird von der Klasse, welche den Testlauf verwaltet (DataEntryPanel)
	 * aufgerufen, um die Kommentare auszulesen.
	 * 
	 * @return Ein String-Array, welches die Anmerkungen des Anwenders enthält.
	 */
	public String[] getComments(){
		String[]  data  = new String[textArea.length];
		for ( int i = 0; i < 9; i++ )
			data[i] = textArea[i].getText();
		return data;
	}
	
	/**
	 * Aufräumen: Die Daten löschen.
	 * Diese Funktion wird von der ButtonBar des DataEntryPanel 
	 * aufgerufen wenn der Button "Zurücksetzen" betätigt wird.
	 */
	public void resetData(){
		for ( int i = 0; i < textArea.length; i++ )
			textArea[i].setText("");		
	}

}
