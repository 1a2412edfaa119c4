/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.downloadmanager;

/**
 * Receives a finished update download.
 */
public interface DownloadInterface {

	/**
	 * Called on the event thread when the update has been downloaded.
	 *
	 * @param filename path of the downloaded file
	 */
	void startDownload(String filename);
}
