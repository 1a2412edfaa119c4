/*
 * Draws percentile ranks per test session on a 0–100 axis with a band from 16 to 84. Scale results
 * take their percent value directly from the index values. Subtest points are turned into
 * percentiles through CDF.cdf with mean 10 and standard deviation 3. Datasets are built as in the
 * other profile charts: one series per session, one category per label, and missing values as
 * null.
 */
package de.valmevel.wppsi3.gui.profile;

import de.valmevel.test.data.IndexValue;
import de.valmevel.tools.math.CDF;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.NormCalculator;
import de.valmevel.wppsi3.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class PRChart extends AbstractChart implements ChartCall {

	
	/* (non-Javadoc)
	 * @see de.valmevel.wppsi3.gui.profile.ChartCall#getChart(boolean)
	 */
	@Override
	public JFreeChart getChart(boolean scale) {
		if (this.personid < 0) return null;
		String xaxis = "Subtest";
		String yaxis = "Prozentrang";
		int lowerbound = 16;
		int upperbound = 84;
		if (scale) {
			xaxis = "Skala";
		}
		return createChart(createDataSet(scale), xaxis, yaxis, lowerbound, upperbound, 0, 100);
	}

	/**
	 * Holt aus der Datenbank die eingegeben Rohwerte
	 *
	 * @return The dataset.
	 */
	private CategoryDataset createDataSet(boolean scale) {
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
			// The session is normalized before its index and percent values are read.
			NormCalculator.normalize(session[i]);
			series[i] = session[i].getTestDayLabel();
			if (scale) {
				IndexValue[] iv = session[i].getIndexScale();
				float[] values = new float[iv.length];
				for(int j=0;j<iv.length;j++) {
					values[j] = iv[j].getPercentValue();
				}
				if (session[i].getAge(0) == 3) {
					values = convertScale(values);
				}
				for(int j=0;j<values.length;j++) {
					// Only the percent value is checked here: -1 counts as missing.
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
						// Passes z = (points - 10) / 3 to CDF.cdf and multiplies by 100. Example:
						// 13 points gives z = 1.0, which a standard normal CDF maps to about 84,
						// the band's upper edge.
						float data = (float) CDF.cdf((float) (values[j] - 10) / 3) * 100;
						dataset.addValue(data, series[i], category[j]);
					} else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
			}
		}

		return dataset;
	}

}
