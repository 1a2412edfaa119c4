/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.math;

/**
 * Signals an invalid date or an age outside the allowed range.
 */
public class DateException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param message the message shown to the user
	 */
	public DateException(String message) {
		super(message);
	}
}
