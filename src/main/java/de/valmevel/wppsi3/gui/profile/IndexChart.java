/*
 * Draws the person's index results per test session: subtest points on a 0–20 axis with a 7–13
 * band, or scale IQ values on a 40–160 axis with an 85–115 band. createDataSet loads the sessions
 * and normalizes each one. It adds one series per session, named by its test day label, with one
 * category per subtest or scale label.
 */
package de.valmevel.wppsi3.gui.profile;

import de.valmevel.test.data.IndexValue;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.NormCalculator;
import de.valmevel.wppsi3.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class IndexChart extends AbstractChart implements ChartCall {

	public IndexChart() {
		
	}
	
	/* (non-Javadoc)
	 * @see de.valmevel.wppsi3.gui.profile.ChartCall#getChart(boolean)
	 */
	@Override
	public JFreeChart getChart(boolean scale) {
		// With no person set, ChartManager shows an empty panel.
		if (this.personid < 0) return null;
		String xaxis = "Subtest";
		String yaxis = "Wertpunkte";
		if (scale) {
			xaxis = "Skala";
			yaxis = "IQ-Werte";
			return createChart(createDataSet(scale), xaxis, yaxis, 85, 115, 40, 160);
		} else {
			return createChart(createDataSet(scale), xaxis, yaxis, 7, 13, 0, 20);
		}
	}

	/**
	 * Holt aus der Datenbank die eingegeben Rohwerte
	 *
	 * @return The dataset.
	 */
	private CategoryDataset createDataSet(boolean scale) {
		// Sessions are reloaded from the database on every call.
		this.session = DatabaseConnector.getInstance().getTestSessions(this.personid);
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String[] category;
		if (scale) {
			category = TestLabel.SCALE_LONG[1];
		} else {
			category = TestLabel.SUBTEST[1];
		}
		String[] series = new String[this.session.length];
		for(int i=0;i<series.length;i++) {
			series[i] = session[i].getTestDayLabel();
			// Runs the norm calculation on the session before its index values are read.
			NormCalculator.normalize(session[i]);
			if (scale) {
				IndexValue[] iv = session[i].getIndexScale();
				float[] values = new float[iv.length];
				for(int j=0;j<iv.length;j++) {
					values[j] = iv[j].getIndex();
				}
				// When age element 0 is 3, the values are moved into the five-slot layout so each
				// one lands under its matching category label.
				if (session[i].getAge(0) == 3) {
					values = convertScale(values);
				}
				for(int j=0;j<values.length;j++) {
					// -1 marks a missing result, which is added as null so it leaves a gap instead
					// of a zero-height bar.
					if (values[j] > -1) {
						dataset.addValue(values[j], series[i], category[j]);
					} else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
			} else {
				int[] values = session[i].getIndexData();
				if (session[i].getAge(0) == 3) {
					values = convertSubtests(values);
				}
				for(int j=0;j<values.length;j++) {
					if (values[j] > -1) {
						dataset.addValue(values[j], series[i], category[j]);
					} else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
			}
		}

		return dataset;
	}
	
}
