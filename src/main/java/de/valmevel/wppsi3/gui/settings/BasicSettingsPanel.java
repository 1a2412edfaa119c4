/*
 * Builds a settings form whose widgets are loaded from a Preferences node, laid out in three
 * sections, and read back as string key/value pairs. The constructor and reset read the same keys
 * with the same defaults, and getSettings emits those keys again. The grayscale checkbox holds the
 * inverse of the stored "color" flag. check accepts every state.
 */
package de.valmevel.wppsi3.gui.settings;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class BasicSettingsPanel extends SettingsPanel {
	private static final long serialVersionUID = -2299399232891313044L;

	/**
	 * The index order here must match the keys arrays used elsewhere ("differences", "remarks",
	 * "comments", "report"), because checkbox i is read and saved under keys[i].
	 */
	private final String[] reportLabels = { "Vergleich von Differenzen", "Hinweise zur Auswertung", 
			"Verhaltensbeobachtungen", "Kurzbericht" };
	private final JCheckBox[] reportCheckbox = new JCheckBox[reportLabels.length];
	
	private final String[] calcLabels = { "Vertrauensintervall", "Vergleichsgruppe", "Signifikanzniveau" };
	/**
	 * The selected index is what gets stored, so item order fixes the meaning of each stored int;
	 * for example, the significance default of 1 selects ".05".
	 */
	private final JComboBox confidenceBox = new JComboBox(new String[] {"90%","95%"}),
		comparisonBox = new JComboBox(new String[] {"Gesamtstichprobe","F\u00e4higkeitslevel"}),
		significanceBox = new JComboBox(new String[] {".15",".05"}),
		viewerBox = new JComboBox(new String[]{"interne Anzeige","externes Programm"});

	private final JCheckBox colorCheckbox = new JCheckBox();
	
	private final CellConstraints cc = new CellConstraints();
	private final Preferences prefs;
	
	public BasicSettingsPanel(Preferences prefs) {
		this.prefs = prefs;
		setName("Settings");
		// The checkbox means grayscale, so it is checked only when "color" is false; the default
		// of true leaves it unchecked.
		colorCheckbox.setSelected(!prefs.getBoolean("color", true));
		confidenceBox.setSelectedIndex(prefs.getInt("confidence", 0));
		comparisonBox.setSelectedIndex(prefs.getInt("comparison", 0));
		significanceBox.setSelectedIndex(prefs.getInt("significance", 1));
		viewerBox.setSelectedIndex(prefs.getInt("viewer", 0));
		String[] keys = new String[] {"differences","remarks","comments","report"};
		for (int i = 0; i < keys.length; i++){
			// The checkboxes are created here, before createReportPanel adds them to the layout.
			reportCheckbox[i] = new JCheckBox();
			reportCheckbox[i].setSelected(prefs.getBoolean(keys[i], true));
		}
		createReportPanel();
	}
	
	private void createReportPanel(){
		// Odd rows are gaps and even rows are "pref" content rows, 26 rows in all; the last
		// content row is 26.
		PanelBuilder reportBuilder = new PanelBuilder(new FormLayout(
				"3dlu, pref:grow, 3dlu, pref:grow, 3dlu",
				"8dlu, pref, 3dlu, pref, 3dlu, pref, 8dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref"
				+ ", 8dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref"), this);
		reportBuilder.addSeparator("Darstellung", cc.xyw(2, 2, 3, "fill, center"));
		reportBuilder.addLabel("Graustufen", cc.xy(2, 4, "right, center"));
		reportBuilder.add(colorCheckbox, cc.xy(4, 4, "left, center"));
		reportBuilder.addLabel("Darstellung des Protokolls", cc.xy(2, 6, "right, center"));
		reportBuilder.add(viewerBox, cc.xy(4, 6, "left, center"));
		reportBuilder.addSeparator("Reportabschnitte", cc.xyw(2, 8, 3, "fill, center"));
		for(int i = 0; i < reportLabels.length; i++){
			// For i = 0 to 3, this places the four report rows at 10, 12, 14 and 16.
			reportBuilder.addLabel(reportLabels[i], cc.xy(2, 10+i*2, "right, center"));
			reportBuilder.add(reportCheckbox[i], cc.xy(4, 10+i*2, "left, center"));
		}
		// With four report labels the separator row is 4*2+12 = 20, while the evaluation rows
		// below use the fixed rows 22, 24 and 26.
		reportBuilder.addSeparator("Auswertung", cc.xyw(2, reportLabels.length*2+12, 3, "fill, center"));
		for(int i = 0; i < calcLabels.length; i++)
			reportBuilder.addLabel(calcLabels[i], cc.xy(2, 22+i*2, "right, center"));
		reportBuilder.add(confidenceBox, cc.xy(4, 22, "left, center"));
		reportBuilder.add(comparisonBox, cc.xy(4, 24, "left, center"));
		reportBuilder.add(significanceBox, cc.xy(4, 26, "left, center"));
		reportBuilder.setDefaultDialogBorder();
	}
	
	@Override
	public HashMap<String, String> getSettings() {
		String[] keys = new String[] {"differences", "remarks", "comments", "report"};
		// This local map shadows the prefs field; booleans become "true"/"false" and indices
		// become decimal strings.
		HashMap<String,String> prefs = new HashMap<String, String>();
		// Negated back, so a checked grayscale box yields color=false.
		prefs.put("color", String.valueOf(!colorCheckbox.isSelected()));
		for (int i = 0; i < reportCheckbox.length; i++)
			prefs.put(keys[i], String.valueOf(reportCheckbox[i].isSelected()));
		prefs.put("confidence", String.valueOf(confidenceBox.getSelectedIndex()));
		prefs.put("comparison", String.valueOf(comparisonBox.getSelectedIndex()));
		prefs.put("significance", String.valueOf(significanceBox.getSelectedIndex()));
		prefs.put("viewer", String.valueOf(viewerBox.getSelectedIndex()));
		return prefs;
	}

	@Override
	public boolean check() {
		return true;
	}
	
	@Override
	public void reset(){
		// Rereads the stored values, which discards any unsaved widget changes.
		colorCheckbox.setSelected(!prefs.getBoolean("color", true));
		confidenceBox.setSelectedIndex(prefs.getInt("confidence", 0));
		comparisonBox.setSelectedIndex(prefs.getInt("comparison", 0));
		significanceBox.setSelectedIndex(prefs.getInt("significance", 1));
		viewerBox.setSelectedIndex(prefs.getInt("viewer", 0));
		String[] keys = new String[] {"differences", "remarks", "comments", "report"};
		for (int i = 0; i < keys.length; i++){
			reportCheckbox[i].setSelected(prefs.getBoolean(keys[i], true));
		}
	}
		

	@Override
	public void stopPendingActions() {
	}
}
