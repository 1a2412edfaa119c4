/*
 * Contract for profile charts: set a person id, then ask for a chart.
 */
package de.valmevel.wppsi3.gui.profile;

import org.jfree.chart.JFreeChart;

public interface ChartCall {

	void setData(long personid);
	
	JFreeChart getChart(boolean scale);
	
}
