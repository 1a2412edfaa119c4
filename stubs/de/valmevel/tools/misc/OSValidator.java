/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.misc;

/**
 * Tells which operating system the program runs on.
 */
public final class OSValidator {

	private OSValidator() {
	}

	/**
	 * Tells whether the program runs on macOS.
	 *
	 * @return true on macOS
	 */
	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().contains("mac");
	}
}
