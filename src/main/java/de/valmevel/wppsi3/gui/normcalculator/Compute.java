package de.valmevel.wppsi3.gui.normcalculator;

import de.valmevel.tools.math.CDF;

/**
 * Verarbeitung von Zahlenwert Eingaben in den Textfeldern.
 */
public class Compute {

    private NormPanel panel;

    /**
     * The single shared state: each input is converted to z and every scale is then derived from
     * it. It starts at 0, the norm mean.
     */
    private double z = 0;

    public Compute(NormPanel panel) {
        this.panel = panel;
    }

    /**
    * ermittelt die Normwerte für den eingegebenen WERT T
    * @param t T-eingabewert
    */
    public void inverserTWert(double t) {

        // Example: T 60 gives z 1.0, and the recalculation then yields IQ 115, index 13, SW 110
        // and C 7.
        z = (t - 50.0) / 10.0;

        neueBerechnungen();
    }

    /**
     * ermittelt die Normwerte für den eingegebenen WERT Index
     * @param index Index-eingabewert
     */
    public void inverserIndexWert(double index) {

        z = (index - 10.0) / 3.0;

        neueBerechnungen();
    }

    /**
     * ermittelt die Normwerte für den eingegebenen Z-WERT
     * @param zn Z-eingabewert
     */
    public void zWert(double zn) {
        z = zn;
        neueBerechnungen();
    }

    /**
     * ermittelt die Normwerte für den eingegebenen WERT IQ
     * @param iq IQ-eingabewert
     */
    public void inverserIQWert(double iq) {

        z = (iq - 100.0) / 15.0;

        neueBerechnungen();
    }

    /**
     * ermittelt die Normwerte für den eingegebenen WERT STANDARDWERT
     * @param sw SW-eingabewert
     */
    public void inverserSWWert(double sw) {
        z = (sw - 100.0) / 10.0;

        neueBerechnungen();
    }

    /**
     * ermittelt die Normwerte für den eingegebenen WERT C-Wert
     * @param c C-eingabewert
     */
    public void inverserCWert(double c) {
        z = (c - 5.0) / 2.0;

        neueBerechnungen();
    }

    /**
     * ermittelt die Normwerte für den eingegebenen WERT Prozentrang
     * @param pr Prozentrang-eingabewert
     */
    public void inverserPRWert(double pr) {
        // The percentile rank is scaled from 0–100 to a proportion before the inverse normal CDF
        // is applied.
        z = CDF.getInvCDF(pr / 100.0, false);

        neueBerechnungen();
    }

    /**
     * Neuberechnungen der Normwerte und Daten anzeigen.
     */
    public void neueBerechnungen() {
        /* erzeuge Normwerte */
        double index = (z * 3.0 + 10.0);
        double t = (z * 10.0 + 50.0);
        double iq = (z * 15.0 + 100.0);
        double sw = (z * 10.0 + 100.0);
        double c = (z * 2.0 + 5.0);
        // This is multiplied by 100 so that PR is a percentage on the same scale the PR input
        // expects.
        double pr = (100 * CDF.cdf(z));

        panel.setIndexWert(index);
        panel.setDomainhairValueIndex(index, pr);

        panel.setZWert(z);
        panel.setDomainhairValueZ(z, pr);

        panel.setTWert(t);
        panel.setDomainhairValueT(t, pr);

        panel.setIQWert(iq);
        panel.setDomainhairValueIQ(iq, pr);

        panel.setSWWert(sw);
        panel.setDomainhairValueSW(sw, pr);

        panel.setCWert(c);
        panel.setDomainhairValueC(c, pr);

        panel.setPRWert(pr);

        /* grafische Daten anzeigen und Interpretation des Ergebnisses */
        panel.setSlider(z);
        panel.setInterpretation(z);
    }
}
