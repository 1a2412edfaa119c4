/*
 * Looks up norm records for a raw score sum in tables read lazily from tab-separated files in the
 * norms folder. The first call to getIndexValue runs initScales, which fills a shared static grid
 * of maps (four in row 0, five in row 1) keyed by each line's first column. A sum with no entry,
 * and any failure during lookup, both yield a new IndexValue that carries only the sum.
 */
package de.valmevel.wppsi3.data.tables;

import de.valmevel.test.data.IndexValue;
import de.valmevel.tools.file.FileUtil;

import java.io.File;
import java.util.HashMap;

public class IndexTable {

	/**
	 * The row picks the age group and the column the scale; row lengths must match INDEX_NAMES in
	 * initScales, because that loop walks this array and reads the names at the same positions.
	 */
	private static final HashMap<Integer, IndexValue>[][] indexScale = new HashMap[][] { { new HashMap<Integer, IndexValue>(), new HashMap<Integer, IndexValue>(), new HashMap<Integer, IndexValue>(), new HashMap<Integer, IndexValue>() },
			{ new HashMap<Integer, IndexValue>(), new HashMap<Integer, IndexValue>(), new HashMap<Integer, IndexValue>(), new HashMap<Integer, IndexValue>(),
					new HashMap<Integer, IndexValue>() } };

	private static boolean init = false;

	public static IndexValue getIndexValue(int yearIndex, int index, int sum) {
		try {
			if (!init) {
				initScales();
			}
			// A yearIndex or index outside the grid throws here, and the catch turns that into the
			// same sum-only fallback as an unknown sum.
			IndexValue iv = indexScale[yearIndex][index].get(sum);
			if (iv == null) {
				IndexValue i = new IndexValue();
				i.setSumm(sum);
				return i;
			}
			return iv;
		} catch (Exception e) {
			e.printStackTrace();
			IndexValue i = new IndexValue();
			i.setSumm(sum);
			return i;
		}
	}

	private static void initScales() {
		String[][] INDEX_NAMES = { { "VT", "HT", "AS", "Gesamt" }, { "VT", "HT", "VG", "AS", "Gesamt" } };
		String[] suffix = { "young", "old" };
		for (int i = 0; i < indexScale.length; i++) {
			for (int j = 0; j < indexScale[i].length; j++) {
				indexScale[i][j] = new HashMap<Integer, IndexValue>();
				// For example, i = 1 and j = 2 give norms/VG_old.dat.
				String normFile = "norms" + File.separator + INDEX_NAMES[i][j] + "_" + suffix[i] + ".dat";
				String content = FileUtil.readText(new File(normFile));
				try {
					// Lines are split on CRLF only.
					String[] data = content.split("\r\n");
					for (int k = 0; k < data.length; k++) {

						// This tests the number of lines, so a file with three or fewer lines adds
						// no entries.
						if (data.length > 3) {
							String[] values = data[k].split("\t");
							try {
								// Each line needs six integer columns; a line that fails to parse
								// is printed and skipped, and a later line with the same first
								// value replaces the earlier one.
								indexScale[i][j].put(Integer.valueOf(values[0]), new IndexValue(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]),
										Integer.parseInt(values[3]), Integer.parseInt(values[4]), Integer.parseInt(values[5])));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The flag is set after all files are processed, even if some of them failed.
		init = true;

	}

}
