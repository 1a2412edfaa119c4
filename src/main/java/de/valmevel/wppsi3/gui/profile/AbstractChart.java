/*
 * Shared base for the profile charts. A subclass receives a person id through setData, and its
 * getChart reads that person's test sessions into a category dataset and hands it to createChart,
 * which builds a vertical bar chart with a shaded normal band. The convert helpers spread a
 * per-age result array into the full layout the category labels expect. Unfilled slots keep -1, so
 * the subclasses plot them as empty. The base getChart returns null, so only the subclass
 * overrides produce a chart.
 */
package de.valmevel.wppsi3.gui.profile;

import de.valmevel.wppsi3.data.TestSession;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public abstract class AbstractChart {

	/**
	 * Starts at -1 so the subclasses' getChart returns null until setData has given a non-negative
	 * id.
	 */
	long personid = -1;
	/**
	 * Refilled by each subclass's createDataSet on every chart build; each session becomes one
	 * dataset series.
	 */
	TestSession[] session;
	
	public void setData(long personid) {
		this.personid = personid;
	}

	/**
	 * Subclasses override this; ChartManager calls it through AbstractChart references, so the
	 * override is what runs.
	 */
	public JFreeChart getChart(boolean scale) {
		return null;
	}
	
	/**
	 * Maps a four-element scale array into five slots: entries 0 and 1 stay, entries 2 and 3 move
	 * to slots 3 and 4, and slot 2 stays -1. Example: {90, 100, 110, 95} becomes {90, 100, -1,
	 * 110, 95}. Input shorter than four throws ArrayIndexOutOfBoundsException, and extra entries
	 * are dropped.
	 */
	protected float[] convertScale(float[] scale) {
		float[] conversion = { -1, -1, -1, -1, -1 };
		conversion[0] = scale[0];
		conversion[1] = scale[1];
		conversion[3] = scale[2];
		conversion[4] = scale[3];
		return conversion;
	}

	/**
	 * Same slot mapping as the float version, for integer values.
	 */
	protected int[] convertScale(int[] scale) {
		int[] conversion = { -1, -1, -1, -1, -1 };
		conversion[0] = scale[0];
		conversion[1] = scale[1];
		conversion[3] = scale[2];
		conversion[4] = scale[3];
		return conversion;
	}

	/**
	 * Places five subtest values into fourteen slots: input 0 goes to slot 11, 1 to 0, 2 to 1, 3
	 * to 12 and 4 to 13, and every other slot stays -1. Example: {8, 10, 12, 9, 11} gives slot 0 =
	 * 10, slot 1 = 12, slot 11 = 8, slot 12 = 9, slot 13 = 11.
	 */
	protected int[] convertSubtests(int[] subtest) {
	    int[] conversion = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	            -1, -1};
	    conversion[11] = subtest[0];
	    conversion[0] = subtest[1];
	    conversion[1] = subtest[2];
	    conversion[12] = subtest[3];
	    conversion[13] = subtest[4];
	    return conversion;
	}

	/**
	 * Float counterpart of the integer subtest mapping, with the same slot positions.
	 */
	protected float[] convertSubtests(float[] subtest) {
	    float[] conversion = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	            -1, -1};
	    conversion[11] = subtest[0];
	    conversion[0] = subtest[1];
	    conversion[1] = subtest[2];
	    conversion[12] = subtest[3];
	    conversion[13] = subtest[4];
	    return conversion;
	}
	
	/**
	 * lowerbound and upperbound set the shaded Normalbereich band; minimum and maximum fix the
	 * visible value axis.
	 */
	protected JFreeChart createChart(CategoryDataset dataset, String xaxis, String yaxis, int lowerbound, int upperbound, int minimum, int maximum) {

		// Create a simple bar chart
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());
		// Empty title, legend and tooltips on, no URLs; the dataset's series (one per test day)
		// become the legend entries.
		JFreeChart chart = ChartFactory.createBarChart("", xaxis, yaxis, dataset,
				PlotOrientation.VERTICAL, true, true, false);
		// A null paint leaves the chart background undrawn, so the surrounding panel shows
		// through.
		chart.setBackgroundPaint(null);
		// finally, customize the plot...
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setForegroundAlpha(0.85f);

		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		// A fixed range keeps charts for different people on the same axis, e.g. 0 to 20 for
		// subtest points.
		rangeAxis.setRange(minimum, maximum);

		IntervalMarker target = new IntervalMarker(lowerbound, upperbound);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);

		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("Normalbereich");
		// The background layer draws the band behind the bars.
		plot.addRangeMarker(target, Layer.BACKGROUND);

		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(false);

		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setShadowVisible(false);
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());
		plot.setRenderer(renderer);

		// set the label position to rotated
		CategoryAxis domainAxis = plot.getDomainAxis();
		// Rotates category labels upward by PI/6 (30 degrees) so long labels don't run into each
		// other.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions
				.createUpRotationLabelPositions(Math.PI / 6.0));

		LegendTitle legend = chart.getLegend();
		// getLegend returns null when the chart has no legend, hence the guard.
		if (legend != null) legend.setPosition(RectangleEdge.RIGHT);

		return chart;
	}

	
	
}
