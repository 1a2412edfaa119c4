/*
 * Builds a Swing normal-score calculator that shows one position on a normal distribution on
 * several score scales and draws it on JFreeChart plots. Each of the six scales gets a density
 * chart and a cumulative chart, held in a 6x2 array that the two combo boxes index into, and the
 * chart panel swaps between them. Input comes from the slider, which is mapped to z, or from
 * pressing Enter in a value field; both paths pass a number to the Compute instance, which is
 * given this panel when it is created. The public setters and crosshair methods update fields,
 * slider, crosshairs and the evaluation label. The normal-range bounds are in z units and are
 * drawn as a shaded band on every chart only when both are non-NaN.
 */
package de.valmevel.wppsi3.gui.normcalculator;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.calculator.Evaluation;
import de.valmevel.tools.gui.Help;
import de.valmevel.tools.math.CDF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.function.Function2D;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

public class NormPanel extends JPanel implements ChangeListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Formatters follow the default locale, so the decimal separator may be a comma; the field
	 * listeners turn commas into dots before parsing. df1 (one decimal) is for Wertpunkte, df3
	 * (three decimals) for z, df2 for the rest.
	 */
	private final DecimalFormat df1 = new DecimalFormat("0.0");
	
	private final DecimalFormat df2 = new DecimalFormat("0.00");
	
	private final DecimalFormat df3 = new DecimalFormat("0.000");

	private final JLabel evaluationLabel = new JLabel();
			
	/**
	 * Indexed as chart[scale][kind]: the row follows the order of the "Anzeige" combo entries, and
	 * column 0 is density, column 1 cumulative.
	 */
	private final JFreeChart chart[][] = new JFreeChart[6][2];
	
	private  final ChartPanel chartPanel;

	/**
	 * Starts at the midpoint 50000, which stateChanged maps to z = 0, matching the mean values the
	 * fields are filled with in the constructor.
	 */
	private final JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 100000, 50000);
	
	private final JFormattedTextField indexWert = new JFormattedTextField(df1);

	private final JFormattedTextField zWert = new JFormattedTextField(df3);

	private final JFormattedTextField TWert = new JFormattedTextField(df2);

	private final JFormattedTextField PRWert = new JFormattedTextField(df2);

	private final JFormattedTextField IQWert = new JFormattedTextField(df2);

	private final JFormattedTextField SWWert = new JFormattedTextField(df2);

	private final JFormattedTextField CWert = new JFormattedTextField(df2);
	
	private final Compute compute = new Compute(this);
	
	private Evaluation evaluation = new Evaluation();
	
	
	/**
	 * Holds [lower, upper] in z units; createChart rescales it to each chart's units, and a NaN in
	 * either slot suppresses the band.
	 */
	private final double[] normalRange = new double[2];
	
	/**
	 * Upper bound of the z-density chart's domain axis as built, before any zoom. The slider maps
	 * onto [-zBound, zBound] in stateChanged and setSlider.
	 */
	private final double zBound;
	
	/**
	 * normalRange must be filled before the charts are built, because both createChart variants
	 * read it. chartPanel is assigned before the combo selections are set, so any listener those
	 * calls trigger finds it non-null.
	 */
	public NormPanel(Evaluation evaluation, final String id, final String helpset, final String title, double lowerNormalRange, double upperNormalRange) {
		this.evaluation = evaluation;
		normalRange[0] = lowerNormalRange;
		normalRange[1] = upperNormalRange;
		// Row 2 holds the title, row 4 the chart selectors and help button, row 6 the chart, row 8
		// the slider, row 10 the value fields and row 12 the evaluation text.
		setLayout(new FormLayout("8dlu, pref, 8dlu", "3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 8dlu"));
		CellConstraints cc = new CellConstraints();
		JLabel logolabel = new JLabel("Normwertrechner");
		logolabel.setFont(new Font("Dialog", Font.BOLD, 24));
		setPreferredSize(new Dimension(625,530));
		setBackground(Color.white);
		
		JButton infoButton = new JButton(new ImageIcon("img/help_small.png"));
		// The help button is wired only when id, helpset and title are all non-empty, and the same
		// test decides below whether it is added at all. A null argument throws
		// NullPointerException at length().
		if(id.length()>0 && helpset.length()>0 && title.length()>0) {
			infoButton.setPreferredSize(new Dimension(28,28));
			infoButton.setFocusable(false);
			infoButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					Help.help(id, helpset, title);
				}
			});
		} else {
			infoButton.setVisible(false);	
		}
		
		// Every field starts at its scale's mean (the m passed to createChart below), and the
		// percent rank starts at 50%, which together describe z = 0.
		indexWert.setText(df1.format(10));
		zWert.setText(df3.format(0));
		TWert.setText(df2.format(50));
		IQWert.setText(df2.format(100));
		SWWert.setText(df2.format(100));
		CWert.setText(df2.format(5));
		PRWert.setText(df2.format(50)+"%");
		// The order of these entries fixes the row index into chart, so it must stay in step with
		// the createChart calls below.
		final String comboBoxAuswahl[] = {"Wertpunkte", "z-Wert", "T-Wert", "IQ-Wert", "SW-Wert", "Centil-Wert"};
		final JComboBox anzeige = new JComboBox(comboBoxAuswahl);
		final String comboBoxVerteilung[] = {"Dichte", "kumulativ"};
		final JComboBox verteilung = new JComboBox(comboBoxVerteilung);
		
		anzeige.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The row comes from the scale combo and the column from the distribution combo;
				// the listener below does the same lookup, so either selector change shows the
				// matching chart.
				chartPanel.setChart(chart[anzeige.getSelectedIndex()][verteilung.getSelectedIndex()]);				
			}});

		verteilung.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				chartPanel.setChart(chart[anzeige.getSelectedIndex()][verteilung.getSelectedIndex()]);				
			}});
		
		
		JPanel anzeigenauswahl = new JPanel(new FormLayout("12dlu, pref, 3dlu, pref, 6dlu, pref, 3dlu, pref, pref:grow","1dlu, pref, 1dlu"));
		anzeigenauswahl.setPreferredSize(new Dimension(550, 25));
		anzeigenauswahl.setBackground(Color.white);
		anzeigenauswahl.add(new JLabel("Anzeige"), cc.xy(2, 2));
		anzeigenauswahl.add(anzeige, cc.xy(4, 2));
		anzeigenauswahl.add(new JLabel("Verteilung"), cc.xy(6, 2));
		anzeigenauswahl.add(verteilung, cc.xy(8, 2));
		
		slider.addChangeListener(this);
		slider.setBackground(Color.white);
		slider.setFocusable(false);
		slider.setPreferredSize(new Dimension(540, 50));
		
		JPanel wertepanel = new JPanel(new FormLayout("pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 3dlu", "pref, 1dlu, pref"));
		indexWert.setColumns(5);
		zWert.setColumns(5);
		TWert.setColumns(5);
		IQWert.setColumns(5);
		SWWert.setColumns(5);
		PRWert.setColumns(5);
		wertepanel.setBackground(Color.white);
		wertepanel.add(new JLabel("Wertpunkte"), cc.xy(1,1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("z-Wert"), cc.xy(3,1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("T-Wert"), cc.xy(5,1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("IQ-Wert"), cc.xy(7,1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("SW-Wert"), cc.xy(9,1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("Centil-Wert"), cc.xy(11,1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("Prozentrang"), cc.xy(13,1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(indexWert, cc.xy(1,3));
		wertepanel.add(zWert, cc.xy(3,3));
		wertepanel.add(TWert, cc.xy(5,3));
		wertepanel.add(IQWert, cc.xy(7,3));
		wertepanel.add(SWWert, cc.xy(9,3));
		wertepanel.add(CWert, cc.xy(11,3));
		wertepanel.add(PRWert, cc.xy(13,3));
		indexWert.setHorizontalAlignment(JLabel.CENTER);
		zWert.setHorizontalAlignment(JLabel.CENTER);
		TWert.setHorizontalAlignment(JLabel.CENTER);
		IQWert.setHorizontalAlignment(JLabel.CENTER);
		SWWert.setHorizontalAlignment(JLabel.CENTER);
		CWert.setHorizontalAlignment(JLabel.CENTER);
		PRWert.setHorizontalAlignment(JLabel.CENTER);
		indexWert.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Commas become dots so that "10,5" and "10.5" both parse as 10.5. A non-numeric
				// entry makes parseDouble throw NumberFormatException, which this listener does
				// not catch.
				String input = indexWert.getText().replaceAll(",","\\.");
				double value = Double.parseDouble(input);
				compute.inverserIndexWert(value);
			}			
		});
		zWert.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String input = zWert.getText().replaceAll(",","\\.");
				double value =Double.parseDouble(input);
				compute.zWert(value);
			}
			
		});
		TWert.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String input = TWert.getText().replaceAll(",","\\.");
				double value = Double.parseDouble(input);
				compute.inverserTWert(value);
			}
			
		});
		IQWert.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String input = IQWert.getText().replaceAll(",","\\.");
				double value = Double.parseDouble(input);
				compute.inverserIQWert(value);
			}
			
		});
		SWWert.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String input = SWWert.getText().replaceAll(",","\\.");
				double value = Double.parseDouble(input);
				compute.inverserSWWert(value);			}
			
		});
		CWert.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String input = CWert.getText().replaceAll(",","\\.");
				double value = Double.parseDouble(input);
				compute.inverserCWert(value);
			}
			
		});
		PRWert.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String input = PRWert.getText().replaceAll(",","\\.");
				// The percent sign from setPRWert is removed here along with every other character
				// except digits and dots, so "50,25%" becomes "50.25"; a minus sign is dropped
				// too, and text with no digits leaves an empty string that parseDouble rejects.
				input = input.replaceAll("[^0-9\\.]", "");
				double value = Double.parseDouble(input);
				compute.inverserPRWert(value);
			}
			
		});
		
		JPanel helpButton = new JPanel(new FormLayout("pref, 4dlu", "pref"));
		helpButton.setBackground(Color.white);
		helpButton.add(infoButton, cc.xy(1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		add(logolabel, cc.xy(2, 2, CellConstraints.CENTER, CellConstraints.CENTER));
		// The help panel and the chart selectors share cell (2,4); right versus left alignment
		// keeps them apart.
		if(id.length() > 0 && helpset.length() > 0 && title.length()>0) {
			add(helpButton, cc.xy(2, 4, CellConstraints.RIGHT, CellConstraints.BOTTOM));
		}
		add(anzeigenauswahl, cc.xy(2, 4, CellConstraints.LEFT, CellConstraints.BOTTOM));
		add(slider, cc.xy(2, 8, CellConstraints.RIGHT, CellConstraints.CENTER));
		add(wertepanel, cc.xy(2, 10, CellConstraints.FILL, CellConstraints.CENTER));
		add(evaluationLabel, cc.xy(2, 12, CellConstraints.LEFT, CellConstraints.CENTER));
		
		chart[0][0] = createChart(10, 3, "Wertpunkte");
		chart[1][0] = createChart(0,  1, "z-Wert");
		// Read right after the z density chart is built and before it is shown, so the user cannot
		// have zoomed it yet; the slider mapping depends on this value.
		zBound = ((XYPlot) chart[1][0].getPlot()).getDomainAxis().getUpperBound();
		chart[2][0] = createChart(50, 10, "T-Wert");
		chart[3][0] = createChart(100, 15, "IQ-Wert");
		chart[4][0] = createChart(100, 10, "SW-Wert");
		chart[5][0] = createChart(5, 2, "Centil-Wert");
		
		chart[0][1] = createChart(10, 3, "Wertpunkte", "Prozentrang");
		chart[1][1] = createChart(0,  1, "z-Wert", "Prozentrang");
		chart[2][1] = createChart(50, 10, "T-Wert", "Prozentrang");
		chart[3][1] = createChart(100, 15, "IQ-Wert", "Prozentrang");
		chart[4][1] = createChart(100, 10, "SW-Wert", "Prozentrang");
		chart[5][1] = createChart(5, 2, "Centil-Wert", "Prozentrang");
		
		for(int m=0; m<chart.length; m++) {
			for(int n=0; n<chart[m].length; n++) {
				chart[m][n].setAntiAlias(true);
			}
		}
		
		chartPanel = new ChartPanel(chart[0][0]);
		anzeige.setSelectedIndex(0);
		verteilung.setSelectedIndex(0);
		
		chartPanel.setPreferredSize(new Dimension(600,300));
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(true);
		add(chartPanel,  cc.xy(2,6, CellConstraints.CENTER, CellConstraints.CENTER));
	}

    /**
     * Builds the cumulative chart for one scale, whose y values are CDF.cdf of the z value times
     * 100 on the "Prozentrang" axis. The crosshair locks onto data points and the range crosshair
     * is visible, so it marks the percent rank passed to the setDomainhairValue methods. The
     * normal band is a range marker: each z bound goes through the same CDF.cdf times 100, so it
     * shades the percent-rank interval.
     */
    private JFreeChart createChart(double m, double sd, String xAchse, String yAchse) {
        JFreeChart chart = ChartFactory.createXYLineChart(null, xAchse, yAchse, createCummulativeDataset(m, sd), PlotOrientation.VERTICAL, false, true, false);
        chart.setAntiAlias(true);
        chart.setBackgroundPaint(Color.white);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainCrosshairValue(m);
        plot.setDomainCrosshairVisible(true);
        plot.setDomainCrosshairLockedOnData(true);
        plot.setRangeCrosshairVisible(true);
        if(!Double.isNaN(normalRange[0]) && !Double.isNaN(normalRange[1])) {
    		double lowerRange = CDF.cdf(normalRange[0]) *100;
            double upperRange = CDF.cdf(normalRange[1]) *100;
            final IntervalMarker target = new IntervalMarker(lowerRange, upperRange);
            target.setPaint(new Color(150, 150, 255, 100));
            plot.addRangeMarker(target, Layer.BACKGROUND);
        }        
        return chart;
    }

	/**
	 * Samples 1000 equal steps over [m - 3sd, m + 3sd]; for IQ (m 100, sd 15) that runs from 55 to
	 * 145 in steps of 0.09. sd must be positive. Because x grows by repeated addition, rounding
	 * decides whether the exact end point is included. Each point is standardised to (x - m) / sd
	 * before CDF.cdf is applied.
	 */
	private XYDataset createCummulativeDataset(double m, double sd) {
		XYSeries series = new XYSeries("kumulative Normal-Verteilung");
		double end =  m + 3 * sd;
		double fraction = (( (m + 3 * sd) - (m - 3 * sd) )/ 1000.);
		for ( double x = m - 3 * sd; x <= end; x+= fraction ) {
			series.add(x, CDF.cdf((x - m) / sd) * 100.);
		}
		return new XYSeriesCollection( series );
	}

    /**
     * Builds the density chart for one scale. The crosshair is not locked to data, so it can sit
     * at any x, and no range crosshair is shown. The normal band is a domain marker in the scale's
     * own units: bounds -1 and 1 on the IQ chart (m 100, sd 15) become 85 and 115.
     */
    private JFreeChart createChart(double m, double sd, String xAchse) {
        JFreeChart chart = ChartFactory.createXYLineChart(null, xAchse, "Wahrscheinlichkeitsdichte", createDataset(m, sd), PlotOrientation.VERTICAL, false, true, false);
        chart.setAntiAlias(true);
        chart.setBackgroundPaint(Color.white);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainCrosshairValue(m);
        plot.setDomainCrosshairVisible(true);
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairVisible(false);
        if(!Double.isNaN(normalRange[0]) && !Double.isNaN(normalRange[1])) {
    		double lowerRange = normalRange[0] * sd + m;
            double upperRange = normalRange[1] * sd + m;
            final IntervalMarker target = new IntervalMarker(lowerRange, upperRange);
            target.setPaint(new Color(150, 150, 255, 100));
            plot.addDomainMarker(target, Layer.BACKGROUND);
        }
        return chart;
    }
    
    /**
     * Moves the vertical crosshair on both z charts; only the cumulative one shows a range
     * crosshair, so pr (percent-rank units, matching its y axis) is set there alone.
     */
    public void setDomainhairValueZ(double z, double pr) {
	    XYPlot plot = (XYPlot) this.chart[1][0].getPlot();
        plot.setDomainCrosshairValue(z);
        plot = (XYPlot) this.chart[1][1].getPlot();
        plot.setDomainCrosshairValue(z);
        plot.setRangeCrosshairValue(pr);
    }
    
    /**
     * Same pattern as setDomainhairValueZ, for the Wertpunkte row.
     */
    public void setDomainhairValueIndex(double index, double pr) {
	    XYPlot plot = (XYPlot) this.chart[0][0].getPlot();
        plot.setDomainCrosshairValue(index);
        plot = (XYPlot) this.chart[0][1].getPlot();
        plot.setDomainCrosshairValue(index);
        plot.setRangeCrosshairValue(pr);
    }

    /**
     * Same pattern, for the T-Wert row.
     */
    public void setDomainhairValueT(double t, double pr) {
	    XYPlot plot = (XYPlot) this.chart[2][0].getPlot();
        plot.setDomainCrosshairValue(t);
        plot = (XYPlot) this.chart[2][1].getPlot();
        plot.setDomainCrosshairValue(t);
        plot.setRangeCrosshairValue(pr);
    }

    /**
     * Same pattern, for the IQ-Wert row.
     */
    public void setDomainhairValueIQ(double iq, double pr) {
	    XYPlot plot = (XYPlot) this.chart[3][0].getPlot();
        plot.setDomainCrosshairValue(iq);
        plot = (XYPlot) this.chart[3][1].getPlot();
        plot.setDomainCrosshairValue(iq);
        plot.setRangeCrosshairValue(pr);
    }

    /**
     * Same pattern, for the SW-Wert row.
     */
    public void setDomainhairValueSW(double sw, double pr) {
	    XYPlot plot = (XYPlot) this.chart[4][0].getPlot();
        plot.setDomainCrosshairValue(sw);
        plot = (XYPlot) this.chart[4][1].getPlot();
        plot.setDomainCrosshairValue(sw);
        plot.setRangeCrosshairValue(pr);
    }

    /**
     * Same pattern, for the Centil-Wert row.
     */
    public void setDomainhairValueC(double c, double pr) {
	    XYPlot plot = (XYPlot) this.chart[5][0].getPlot();
        plot.setDomainCrosshairValue(c);
        plot = (XYPlot) this.chart[5][1].getPlot();
        plot.setDomainCrosshairValue(c);
        plot.setRangeCrosshairValue(pr);
    }

    /**
     * Math.round rounds halves upward before the formatter sees the value: 10.25 becomes
     * round(102.5) = 103, then 10.3. The other setters do the same at their own precision.
     */
    public void setIndexWert(double index) {
    	index = Math.round(index * 10) / 10.;
    	this.indexWert.setText(df1.format(index));
    }
    
    public void setZWert(double z) {
    	z = Math.round(z * 1000) / 1000.;
    	this.zWert.setText(df3.format(z));
    }

    public void setTWert(double t) {
    	t = Math.round(t * 100) / 100.;
    	this.TWert.setText(df2.format(t));
    }

    /**
     * The "%" suffix is what the PRWert listener strips again before parsing.
     */
    public void setPRWert(double pr) {
    	pr = Math.round(pr * 100) / 100.;
    	this.PRWert.setText(df2.format(pr) + "%");
    }

    public void setIQWert(double iq) {
    	iq = Math.round(iq * 100) / 100.;
    	this.IQWert.setText(df2.format(iq));
    }

    public void setSWWert(double sw) {
    	sw = Math.round(sw * 100) / 100.;
    	this.SWWert.setText(df2.format(sw));
    }

    public void setCWert(double c) {
    	c = Math.round(c * 100) / 100.;
    	this.CWert.setText(df2.format(c));
    }
    
    /**
     * Inverse of the mapping in stateChanged: z = 0 gives 50000, and z = -zBound gives 0; the cast
     * truncates toward zero. A changed value fires stateChanged, which sends the slider's
     * quantised z back to compute.zWert, and values outside 0 to 100000 are clamped by the
     * slider's model.
     */
    public void setSlider(double z) {
	    double c = zBound;
	    double slide = ((z + c) / (2 * c)) * slider.getMaximum();
	    slider.setValue((int)slide);
    }
    
    /**
     * Shows the text that the Evaluation object returns for this z value in the label below the
     * value fields.
     */
    public void setInterpretation(double zValue) {
    	evaluationLabel.setText(evaluation.getEvaluation(zValue));
    }
	
	/**
	 * Samples the density curve at 1000 points across the same m ± 3sd span as the cumulative
	 * dataset, so both charts of a scale share a domain.
	 */
	private  XYDataset createDataset(double m, double sd) {
		Function2D normal = new NormalDistributionFunction2D( m, sd );
        return DatasetUtilities.sampleFunction2D(normal, m - 3 * sd, m + 3 * sd, 1000, "Normalverteilung");
	}

	/**
	 * Runs on user drags and on setSlider's setValue calls alike, always forwarding a z value to
	 * compute.zWert. Example: position 75000 of 100000 gives z = 0.75 * 2c - c = 0.5c.
	 */
	public void stateChanged(ChangeEvent arg0) {
		double slidervalue = slider.getValue();
		double range = this.slider.getMaximum();
	    // c is the z-density chart's domain bound as built, so zooming that chart does not change
	    // how slider positions map to z.
	    double c = zBound;
	    // maps the slider position linearly onto the z axis range [-c, c]
	    double z = ((slidervalue / range) * (2* c)) - c;
		compute.zWert(z);
	}

}
