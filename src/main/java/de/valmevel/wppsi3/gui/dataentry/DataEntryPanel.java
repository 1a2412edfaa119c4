/*
 * Edits one test session of a person in five tabs: raw scores, behavioral observations, test
 * situation and two charts of the computed results. One constructor starts a new session with
 * sessionid -1, and the other loads a stored session, normalizes it and fills the charts.
 * storeData gathers data from the three entry panels and inserts or updates it; after the first
 * insert sessionid holds the new key, so later saves update that row. The four bottom buttons
 * return to person administration, reset, evaluate, or show the protocol. The panel also acts as a
 * DataEntryCallback, so SubtestData can switch buttons and tabs through activateButtons.
 */
package de.valmevel.wppsi3.gui.dataentry;

import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.interfaces.DataEntryCallback;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.NormCalculator;
import de.valmevel.wppsi3.data.TestSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DataEntryPanel extends JPanel implements DataEntryCallback {
	private static final long                   serialVersionUID   =  4189867325047557442L;
	private                  JTabbedPane       tabbedPane        =  new JTabbedPane();
	private                  SubtestData       subtestData;
	private                  BehavioralObservation behavioralObservation;
	private                  IndexChart         indexChart        =  new IndexChart();
	private                  ScaleChart         scaleChart        =  new ScaleChart();
	private                  TestObservation   testObservation;
	/**
	 * Order matches BUTTON_LABELS and the listeners built in initButtonPanel.
	 */
	private                  JButton[]         button             = new JButton[4];
	private final static     String[]         BUTTON_LABELS      = { "Personenverwaltung", "Zurücksetzen", "Auswerten", "Protokoll" };
	/**
	 * -1 means the session has not been stored yet; storeData replaces it with the key returned by
	 * the insert.
	 */
	private                  long              sessionid = -1;
	MainCallback callback;
	private long personid = -1;
	
	/**
	 * initButtonPanel runs first because SubtestData receives this panel and init adds the button
	 * array to the bar; activateButtons(false) then disables Auswerten and Protokoll.
	 */
	public DataEntryPanel(MainCallback callback, long personid){
		this.personid = personid;
		this.callback = callback;
		initButtonPanel();
		subtestData         = new SubtestData(personid, this);
		behavioralObservation = new BehavioralObservation();
		testObservation     = new TestObservation();
		init();
		activateButtons(false);
	}
	
	public DataEntryPanel(MainCallback callback, long personid, long sessionid){
		this.personid = personid;
		this.callback = callback;
		this.sessionid = sessionid;
		initButtonPanel();
		subtestData         = new SubtestData(personid, sessionid, this);
		behavioralObservation = new BehavioralObservation(sessionid);
		testObservation     = new TestObservation(sessionid);
		init();
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		// A stored session already has results, so the two chart tabs are opened right away.
		tabbedPane.setEnabledAt(3, true);
		tabbedPane.setEnabledAt(4, true);
		NormCalculator.normalize(session);
		int ageIndex = 0;
		// The charts get 0 when the first age value is 3 and 1 otherwise; for example, an age of 4
		// gives 1.
		if ( session.getAge(0) != 3 )
			ageIndex = 1;
		indexChart.setValues(session.getIndexData(), ageIndex);
		int[] scales = new int[ session.getIndexScale().length ];
		for ( int i = 0; i < scales.length; i++ )
			scales[i] = session.getIndexScale(i).getIndex();
		scaleChart.setValues( scales, ageIndex );
	}

	private void init(){
		tabbedPane.addTab("Rohwerte", subtestData.getPanel() );
		tabbedPane.addTab("Verhaltensbeobachtungen", behavioralObservation.getPanel() );
		tabbedPane.addTab("Testsituation", testObservation.getPanel() );
		tabbedPane.addTab("Wertpunkt-Diagramm", indexChart.getPanel() );
		tabbedPane.addTab("Skalenwerte", scaleChart.getPanel() );
		// For a new session, tabs 1 to 4 stay locked until activateButtons(true) or an evaluation
		// opens them.
		if ( sessionid == -1 ){
			tabbedPane.setEnabledAt(1, false);
			tabbedPane.setEnabledAt(2, false);
			tabbedPane.setEnabledAt(3, false);
			tabbedPane.setEnabledAt(4, false);
		} else {
			tabbedPane.setEnabledAt(1, true);
			tabbedPane.setEnabledAt(2, true);			
		}
		FormLayout layout = new FormLayout("center:pref:grow",
				                           "pref:grow, 7dlu, center:pref, 8dlu");
		CellConstraints cc = new CellConstraints();
		setLayout(layout);
		add( tabbedPane, cc.xy(1, 1, "fill, fill") );
		ButtonBarBuilder2 builder = new ButtonBarBuilder2();
		builder.addButton(button);
		add( builder.getPanel(), cc.xy(1, 3));
	}
	
	private void initButtonPanel(){
		ActionListener[] actionListener = new ActionListener[4];
		actionListener[0] = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				TestSession session = null;
				int r = JOptionPane.NO_OPTION;
				// The user is asked only if SubtestData reports entered data; otherwise r stays
				// NO_OPTION and the view switches at once.
				if ( subtestData.isData() ){
					r = JOptionPane.showConfirmDialog(null, 
											          "Möchten Sie die Eingaben speichern?", 
				                                      "Daten übernehmen?", 
				                                      JOptionPane.YES_NO_CANCEL_OPTION);
					if ( r == JOptionPane.YES_OPTION )
						session = storeData();
				}
				// Traced: CANCEL stays here; NO leaves; YES with a saved session leaves; YES where
				// storeData returned null stays, so invalid input is not lost.
				if (r != JOptionPane.CANCEL_OPTION && (session == null && r == JOptionPane.NO_OPTION|| session != null))
					callback.administratePerson(personid);
			}
		};
		
		actionListener[1] = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reset returns to the first tab and relocks tabs as init does, but a stored
				// session also keeps the chart tabs open.
				tabbedPane.setSelectedIndex(0);
				subtestData.reset();
				behavioralObservation.resetData();
				testObservation.resetData();
				if ( sessionid == -1 ){
					tabbedPane.setEnabledAt(1, false);
					tabbedPane.setEnabledAt(2, false);
					tabbedPane.setEnabledAt(3, false);
					tabbedPane.setEnabledAt(4, false);
				} else {
					tabbedPane.setEnabledAt(1, true);
					tabbedPane.setEnabledAt(2, true);
					tabbedPane.setEnabledAt(3, true);
					tabbedPane.setEnabledAt(4, true);					
				}
			}
		};

		actionListener[2] = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// null means the raw scores were rejected; a session is still returned if only the
				// database write failed.
				TestSession session = storeData();
				if ( session == null ){
					JOptionPane.showMessageDialog(tabbedPane, "Bitte überprüfen Sie die Eingaben.", 
							                      "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				tabbedPane.setEnabledAt(3, true);
				tabbedPane.setEnabledAt(4, true);
				NormCalculator.normalize(session);
				int ageIndex = 0;
				if ( session.getAge(0) != 3 )
					ageIndex = 1;
				indexChart.setValues(session.getIndexData(), ageIndex);
				int[] scales = new int[ session.getIndexScale().length ];
				for ( int i = 0; i < scales.length; i++ )
					scales[i] = session.getIndexScale(i).getIndex();
				scaleChart.setValues( scales, ageIndex );
				// Shows the scale chart tab right after the charts are filled.
				tabbedPane.setSelectedIndex(4);
			}
		};
		
		actionListener[3] = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				TestSession session = storeData();
				// The protocol needs a stored key, so a failed insert that left sessionid at -1 is
				// reported as an error.
				if ( sessionid < 0 || session == null ){
					JOptionPane.showMessageDialog(tabbedPane, "Bitte überprüfen Sie die Eingaben.", 
                                                  "Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if ( sessionid > -1 )
					callback.displayProtocol(sessionid);
			}
		};

		for ( int i = 0; i < button.length; i++ ){
			button[i] = new JButton(BUTTON_LABELS[i]);
			button[i].addActionListener( actionListener[i] );
		}
	}
	
	/**
	 * Order matters: the raw scores build the session, then the comments and test situation values
	 * are added before it is inserted or updated.
	 */
	private TestSession storeData(){
		TestSession session = subtestData.getData();
		if ( session == null )
			return null;
		session.setComments( behavioralObservation.getComments() );
		testObservation.setValues(session);
		String log = "";
		if ( sessionid == -1 ) {
			sessionid = DatabaseConnector.getInstance().insertTestSession(personid, session);
			if ( sessionid == -1 )
				log = "Die Testergebnisse konnten nicht in der Datenbank abgelegt werden.";
		} else {
			session.setTestSessionID(sessionid);
			log = DatabaseConnector.getInstance().updateTestSession(session);
		}
		// A non-empty log means the save failed; the message is shown but the session is still
		// returned to the caller.
		if ( log.length() > 0 )
			JOptionPane.showMessageDialog(tabbedPane, "Beim Speichern der Daten ist ein Fehler aufgetreten.\n"
												    + "\nFehlermeldung:\n" 
			                                        + log, "Speichern fehlgeschlagen", JOptionPane.INFORMATION_MESSAGE);
		return session;
	}
	
	@Override
	public void activateButtons(boolean active) {
		button[2].setEnabled(active);
		button[3].setEnabled(active);
		// Here tabs are only opened, never closed; the buttons are switched above, outside the
		// try.
		try {
			if (active){
				tabbedPane.setEnabledAt(1, true);
				tabbedPane.setEnabledAt(2, true);
			}
		} catch ( Exception e ){
			// Reiter sind ggf. noch nicht angelegt
		}
	}
}
