/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.math;

/**
 * The standard normal distribution function and its inverse.
 */
public final class CDF {

	/** log(sqrt(2 * pi)) */
	private static final double LOG_SQRT_2PI = 0.5 * Math.log(2 * Math.PI);

	private CDF() {
	}

	/**
	 * Standard normal distribution function P(Z &lt;= z), computed with the
	 * Taylor series of its integral (absolute error far below 1e-7).
	 *
	 * @param z the z value
	 * @return the probability, from 0 to 1
	 */
	public static double cdf(double z) {
		if (z < -8.5) {
			return 0.0;
		}
		if (z > 8.5) {
			return 1.0;
		}
		// Phi(z) = 0.5 + phi(z) * (z + z^3/3 + z^5/(3*5) + ...)
		double q = z * z;
		double sum = z;
		double term = z;
		double last = 0;
		for (int i = 3; sum != last; i += 2) {
			last = sum;
			term *= q / i;
			sum += term;
		}
		return Math.min(1.0, Math.max(0.0, 0.5 + sum * Math.exp(-0.5 * q - LOG_SQRT_2PI)));
	}

	/**
	 * Inverse of the standard normal distribution function, found by bisection
	 * on {@link #cdf(double)}.
	 *
	 * @param p the probability
	 * @param upperTail false: p is P(Z &lt;= z); true: p is P(Z &gt;= z)
	 * @return the z value; -Infinity for p &lt;= 0 and +Infinity for p &gt;= 1
	 *         (reversed for the upper tail)
	 */
	public static double getInvCDF(double p, boolean upperTail) {
		if (upperTail) {
			return -getInvCDF(p, false);
		}
		if (p <= 0) {
			return Double.NEGATIVE_INFINITY;
		}
		if (p >= 1) {
			return Double.POSITIVE_INFINITY;
		}
		double low = -8.5;
		double high = 8.5;
		for (int i = 0; i < 100 && high - low > 1e-12; i++) {
			double mid = 0.5 * (low + high);
			if (cdf(mid) < p) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return 0.5 * (low + high);
	}
}
