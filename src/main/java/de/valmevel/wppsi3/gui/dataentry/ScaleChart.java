/*
 * Builds a Swing panel with a large title above a vertical bar chart of IQ scale values, one bar
 * for each long scale label of the chosen age group. The constructors store the values and age
 * index, and initComponents places a ChartPanel holding the chart that createChart builds from
 * createDataset. setValues and resetData replace that chart on the same ChartPanel and revalidate
 * the panel. scaleValues and ageIndex together decide the content, and a negative ageIndex always
 * gives an empty chart.
 */
package de.valmevel.wppsi3.gui.dataentry;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi3.data.TestLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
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
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class ScaleChart {

    /**
     * Value for each scale, read by position; anything below 0 is shown as a missing bar. The
     * array is held by reference, so caller changes show up at the next rebuild.
     */
    private int[] scaleValues;
    /**
     * Row of TestLabel.SCALE_LONG used for the category labels; negative means no data.
     */
    int ageIndex = 0;
    private JPanel panel = new JPanel();
    ChartPanel chartPanel;

    /**
     * Creates a new instance of ScaleChart
     * @param scaleValues the values for each scale
     * @param ageIndex the age group index, negative for no data
     */
    public ScaleChart(int[] scaleValues, int ageIndex) {
        this.scaleValues = scaleValues;
        this.ageIndex = ageIndex;
        initComponents();
    }

    /**
     * Starts empty: ageIndex -1 keeps createDataset from indexing the zero-length array.
     */
    public ScaleChart() {
        scaleValues = new int[0];
        ageIndex = -1;
        initComponents();
    }

    private void initComponents() {
        JLabel title = new JLabel("IQ-Skalenwerte");
        title.setFont(new Font("Dialog", Font.BOLD, 28));
        title.setPreferredSize(new Dimension(300, 60));
        title.setHorizontalAlignment(SwingConstants.CENTER);
        // Single growing column; the rows are the title, a 12dlu gap, and the chart row that
        // absorbs the spare height.
        FormLayout layout = new FormLayout(
                "pref:grow",
                "p, 12dlu, p:grow");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        builder.add(title, cc.xy(1, 1, "center, center"));

        chartPanel = new ChartPanel(createChart(createDataset()));
        // Lets ChartPanel lay the chart out directly up to 1680 by 1050 before it switches to
        // scaling a smaller drawing.
        chartPanel.setMaximumDrawHeight(1050);
        chartPanel.setMaximumDrawWidth(1680);
        builder.add(chartPanel, cc.xy(1, 3, "fill, fill"));

    }

    private CategoryDataset createDataset() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        if (ageIndex < 0) {
            return dataset;
        }
        // The label row decides how many entries are read, so scaleValues must be at least that
        // long. Example: {100, -1, 92} with three labels gives bars of 100 and 92 and a gap whose
        // label stays on the axis.
        for (int i = 0; i < TestLabel.SCALE_LONG[ageIndex].length; i++) {
            if (scaleValues[i] > -1) {
                // All values share the single series keyed "", so series 0 in createChart colours
                // every bar.
                dataset.addValue(scaleValues[i], "", TestLabel.SCALE_LONG[ageIndex][i]);
            } else {
                dataset.addValue(null, "", TestLabel.SCALE_LONG[ageIndex][i]);
            }
        }

        return dataset;
    }

    public void setValues(int[] scaleValues, int ageIndex) {
        this.ageIndex = ageIndex;
        // The argument replaces scaleValues, and the whole chart is rebuilt from it.
        this.scaleValues = scaleValues;
        // Rebuilding the whole chart reapplies the fixed range, marker and colours along with the
        // new data.
        chartPanel.setChart(createChart(createDataset()));
        panel.revalidate();
    }

    private JFreeChart createChart(final CategoryDataset dataset) {

        // create the chart...
        BarRenderer.setDefaultBarPainter(new StandardBarPainter());
        // The painter default set just above makes this chart's renderer draw flat bars; as a
        // static setting it also holds for BarRenderers created later.
        final JFreeChart chart = ChartFactory.createBarChart(
                "", // chart title
                "Skala", // domain axis label
                "IQ-Wert", // range axis label
                dataset, // data
                PlotOrientation.VERTICAL, // orientation
                false, // include legend
                true, // tooltips?
                false // URLs?
                );
        // Taking the panel's colour makes the chart border area match the surrounding form.
        chart.setBackgroundPaint(panel.getBackground());

        // NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
        final CategoryPlot plot = (CategoryPlot) chart.getPlot();

        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.lightGray);
        plot.setForegroundAlpha(0.85f);

        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setUpperMargin(0.15);
        // Pins the axis to 40–160 regardless of data, so values outside are cut off at the plot
        // edge.
        rangeAxis.setRange(40, 160);
        // Shaded band from 85 to 115 marking the normal range, placed in the background layer so
        // the bars are drawn over it.
        final IntervalMarker target = new IntervalMarker(85d, 115d);
        target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
        target.setPaint(new Color(150, 150, 255, 100));
        target.setLabel("Normalbereich");
        plot.addRangeMarker(target, Layer.BACKGROUND);
        // OPTIONAL CUSTOMISATION COMPLETED.

        final BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // Float RGB components, about (51, 179, 153) on the 0–255 scale.
        renderer.setSeriesPaint(0, new Color(0.2f, 0.7f, 0.6f));
        renderer.setDrawBarOutline(false);
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setShadowVisible(false); // remove 3D-Effekt

        plot.setRenderer(renderer);

        final CategoryAxis domainAxis = plot.getDomainAxis();
        // Rotates the scale names upward by PI/6, which is 30 degrees, so long labels need less
        // horizontal room.
        domainAxis.setCategoryLabelPositions(
                CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));

        return chart;
    }

    /**
     * @return the panel
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * Reset the chart, showing no data.
     */
    public void resetData() {
        // Clearing ageIndex alone is enough: createDataset returns an empty dataset before it
        // reads scaleValues.
        ageIndex = -1;
        chartPanel.setChart(createChart(createDataset()));
        panel.revalidate();
    }
}
