package de.valmevel.test.data;

import de.valmevel.tools.math.CDF;

/**
 * Title: IndexValue
 * Description: One line of an index table: the sum of scaled scores, the index (IQ) and its
 * 90% and 95% confidence intervals. -1 marks a value that is not known.
 * 
 */

public class IndexValue {

    private int summ = -1;
    private int index = -1;
    /** lower bounds: 0 = 90%, 1 = 95% */
    private int[] confidenceMin = {-1, -1};
    /** upper bounds: 0 = 90%, 1 = 95% */
    private int[] confidenceMax = {-1, -1};

    /**
     * Creates a value that holds -1 throughout.
     */
    public IndexValue() {}

    /**
     * Creates a value from the six numbers of an index-table line.
     */
    public IndexValue(int summ, int index, int min90, int max90, int min95, int max95) {
        this.summ = summ;
        this.index = index;
        this.confidenceMin = new int[] {min90, min95};
        this.confidenceMax = new int[] {max90, max95};
    }

    public int getSumm() { return summ; }
    public void setSumm(int summ) { this.summ = summ; }

    public int getIndex() { return index; }

    /**
     * @param confidence 0 for the 90%, 1 for the 95% interval
     */
    public int getConfidenceMin(int confidence) { return confidenceMin[confidence]; }

    /**
     * @param confidence 0 for the 90%, 1 for the 95% interval
     */
    public int getConfidenceMax(int confidence) { return confidenceMax[confidence]; }

    /**
     * @return the percentile of the index on the IQ scale (mean 100, SD 15), -1 if the index is
     *         not known
     */
    public float getPercentValue() {
        if (index < 0) return -1;
        return (float) (CDF.cdf((index - 100) / 15.0) * 100);
    }
}
