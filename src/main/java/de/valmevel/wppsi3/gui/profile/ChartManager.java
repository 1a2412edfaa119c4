/*
 * Builds the profile chart screen. Three combo boxes pick the person, the scale level (subtests or
 * scales) and the chart type, and every selection change rebuilds the chart in one shared
 * ChartPanel. Choosing a scale level refills the chart type box from chartLabels, whose row index
 * equals the scale box index. createChartPanel maps the selections to a person id and an entry of
 * the chart array and asks that entry for a chart. Until all three boxes are past their '---'
 * entry, the panel shows no chart.
 */
package de.valmevel.wppsi3.gui.profile;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.wppsi3.computation.DatabaseConnector;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class ChartManager {

	private JComboBox personBox;
	/**
	 * Row i holds the chart type labels for scale box index i; in rows 1 and 2, label k (k >= 1)
	 * selects chart[k - 1], so the label order must match the chart array.
	 */
	private String[][] chartLabels = {
			{"---"}, // default für 0!!
			{"---", "Wertpunkte", "T-Werte", "Prozentränge"}, // Untertest
			{"---", "IQ-Werte", "T-Werte", "Prozentränge"},		// Skala
	};
	/**
	 * Starts with only '---', so no chart is drawn until a scale level is picked.
	 */
	private final JComboBox chartBox = new JComboBox(chartLabels[0]);
	private final JComboBox scaleBox = new JComboBox(new String[]{"---", "Untertests", "Skalen"});
	/**
	 * The order IndexChart, TValueChart, PRChart matches the label order in chartLabels rows 1 and
	 * 2.
	 */
	private AbstractChart[] chart = new AbstractChart[] {
			new IndexChart(),
			new TValueChart(),
			new PRChart(),
	};
	
    private final JLabel title = new JLabel("Profildiagramm");

	private ChartPanel panel = new ChartPanel(null);
	/**
	 * Loaded once when the manager is created; list index i corresponds to person box entry i + 1.
	 */
	ArrayList<PersonLabel> names = DatabaseConnector.getInstance().getPersonLabels();
	
	public ChartManager() {
		// One extra slot for the '---' placeholder at index 0.
		String[] persons = new String[names.size() + 1];
		persons[0] = "---";
		for(int i=0;i<names.size();i++) {
			persons[i + 1] = names.get(i).getFirstname() + " " + names.get(i).getLastname();
		}
		personBox = new JComboBox(persons);

		personBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createChartPanel();
			}
		});
		
		chartBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createChartPanel();
			}
		});
		
		scaleBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Replaces the chart type choices with the row for the chosen scale level; after
				// the refill the first entry, '---', is selected, so a new chart type must be
				// picked.
				chartBox.removeAllItems();
				for(int i=0;i<chartLabels[scaleBox.getSelectedIndex()].length;i++) {
					chartBox.addItem(chartLabels[scaleBox.getSelectedIndex()][i]);
				}
				createChartPanel();
			}
		});
	
	    title.setFont(new Font("Dialog", Font.BOLD, 28));
	    title.setHorizontalAlignment(SwingConstants.CENTER);
	    title.setBackground(Color.WHITE);

		// The first call runs with every box at '---' and so sets an empty chart.
		createChartPanel();
	    
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setMaximumDrawHeight(1050);
		panel.setMaximumDrawWidth(1680);
	}
	
	public JPanel getPanel() {
	    CellConstraints cc = new CellConstraints();
	    
	    PanelBuilder boxBuilder = new PanelBuilder(new FormLayout("pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref", "pref"));
	    boxBuilder.addLabel("Person", cc.xy(1,1,"right, center"));
	    boxBuilder.add(personBox, cc.xy(3,1, "left, center"));
	    boxBuilder.addLabel("Skala", cc.xy(5,1,"right, center"));
	    boxBuilder.add(scaleBox, cc.xy(7,1, "left, center"));
	    boxBuilder.addLabel("Diagrammtyp", cc.xy(9,1,"right, center"));
	    boxBuilder.add(chartBox, cc.xy(11,1, "left, center"));
	
	    PanelBuilder pBuilder = new PanelBuilder(new FormLayout("3dlu, pref:grow, 3dlu", "3dlu, pref, 15dlu, pref, 10dlu, fill:max(500px;p):grow, 3dlu"));
	    pBuilder.add(title, cc.xy(2,2, "center, center"));
	    pBuilder.add(boxBuilder.getPanel(), cc.xy(2,4, "center, center"));
	    pBuilder.add(panel, cc.xy(2,6, "fill, fill"));
	    pBuilder.setDefaultDialogBorder();
	    pBuilder.setAlignment(CellConstraints.CENTER, CellConstraints.CENTER);
	    return pBuilder.getPanel();
	}
	
	private void createChartPanel() {
		JFreeChart diagram = null;
		// All three boxes must be past index 0; otherwise diagram stays null and the panel is
		// cleared.
		if (personBox.getSelectedIndex() >= 1 && chartBox.getSelectedIndex() >= 1 && scaleBox.getSelectedIndex() >= 1) {
			boolean scale = false;
			// Scale box index 2 ('Skalen') selects scale values; index 1 selects subtests.
			if (scaleBox.getSelectedIndex() == 2) scale = true;
			long id = names.get(personBox.getSelectedIndex() - 1).getId();
			// Example: chart type 'T-Werte' at index 2 gives chartIndex 1, the TValueChart.
			int chartIndex = chartBox.getSelectedIndex() - 1;
			// The chart objects are shared and reused, so setData must come before getChart to
			// point the chart at the current person.
			chart[chartIndex].setData(id);
			diagram = chart[chartIndex].getChart(scale);
		} else { 
			diagram = null;
		}
		
		panel.setChart(diagram);
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setMaximumDrawHeight(1050);
		panel.setMaximumDrawWidth(1680);
		panel.repaint();
	}
	
}
