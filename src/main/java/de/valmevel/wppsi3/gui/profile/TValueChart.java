/*
 * Draws T-values (mean 50, standard deviation 10) per test session on a 10–90 axis with a 40–60
 * band. Scale IQ values are rescaled from mean 100 and SD 15, and subtest points from mean 10 and
 * SD 3; both results are cut to whole numbers. Datasets follow the other profile charts: sessions
 * reloaded and normalized, one series per session, and missing values as null.
 */
package de.valmevel.wppsi3.gui.profile;

import de.valmevel.test.data.IndexValue;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.NormCalculator;
import de.valmevel.wppsi3.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class TValueChart extends AbstractChart implements ChartCall {

	public TValueChart() {
		
	}
	
	/* (non-Javadoc)
	 * @see de.valmevel.wppsi3.gui.profile.ChartCall#getChart(boolean)
	 */
	@Override
	public JFreeChart getChart(boolean scale) {
		if (this.personid < 0) return null;
		String xaxis = "Subtest";
		String yaxis = "T-Werte";
		int lowerbound = 40;
		int upperbound = 60;
		if (scale) {
			xaxis = "Skala";
		}
		return createChart(createDataSet(scale), xaxis, yaxis, lowerbound, upperbound, 10, 90);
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
			series[i] = session[i].getTestDayLabel();
			NormCalculator.normalize(session[i]);
			if (scale) {
				IndexValue[] iv = session[i].getIndexScale();
				float[] values = new float[iv.length];
				for(int j=0;j<iv.length;j++) {
					// An index of -1 means missing and stays -1, so convertScale and the null
					// check below treat it as a gap.
					if (iv[j].getIndex() > -1) {
						// T = (IQ - 100) / 15 * 10 + 50, truncated toward zero. Example: IQ 115
						// gives 60; IQ 92 gives 44.67, stored as 44.
						values[j] = (int) (((float) (iv[j].getIndex() - 100)) / 15 * 10 + 50);
					} else {
						values[j] = -1;
					}
				}
				if (session[i].getAge(0) == 3) {
					values = convertScale(values);
				}
				for(int j=0;j<values.length;j++) {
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
						// T = (points - 10) / 3 * 10 + 50, truncated toward zero. Example: 13
						// points gives 60; 8 points gives 43.33, stored as 43.
						int data = (int) ((float) (values[j] - 10) / 3 * 10 + 50);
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
