/*
 * A small working replacement for the maker's library de.valmevel.calculator,
 * written from its callers in this program.
 */
package de.valmevel.calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps z values to texts by thresholds: a z value gets the text of the
 * highest threshold it reaches.
 */
public class Evaluation {

	private final List<Double> thresholds = new ArrayList<>();
	private final List<String> texts = new ArrayList<>();

	/**
	 * Adds a threshold. Thresholds are kept in descending order.
	 *
	 * @param threshold the lowest z value that gets this text
	 * @param text the text
	 */
	public void add(double threshold, String text) {
		int i = 0;
		while (i < thresholds.size() && thresholds.get(i) >= threshold) {
			i++;
		}
		thresholds.add(i, threshold);
		texts.add(i, text);
	}

	/**
	 * Returns the text of the first threshold (in descending order) that z
	 * reaches, i.e. z &gt;= threshold.
	 *
	 * @param z the z value
	 * @return the text, or "" if z reaches no threshold
	 */
	public String getEvaluation(double z) {
		for (int i = 0; i < thresholds.size(); i++) {
			if (z >= thresholds.get(i)) {
				return texts.get(i);
			}
		}
		return "";
	}
}
