package de.valmevel.wppsi3.data.tables;

import de.valmevel.tools.file.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * 
 * This class is responsible for obtaining the norm values for the Subtests
 * 
 */
public class SubtestTable {

	// The Hashmap is used to return the norm value of a given subtest by the
	// raw data as the key
	private HashMap<Integer, Integer>[] subScale;

	// every year age[0] has 4 norm tables - selected by the extra months
	// in age[1] in steps of three months

	// a DecimalFormat helps to build the two-digit file name
	private final DecimalFormat df = new DecimalFormat("00");

	/**
	 * The constructor is called with the age and searches in the norms
	 * folder for the file whose subtest norm values match the given age
	 * 
	 * @param age
	 *            : Integer[]; it holds 2 values: first the whole years of age,
	 *            second the extra months
	 */
	public SubtestTable(Integer[] age) {
		
		//Which tests has to be done depends on the age of the child
		// so depending on whether it is a young child or an older one, different subtests have to be managed
		if (age[0].intValue() == 3) {
			// Age 3 uses 5 subtest columns and every other year uses 14. Each norm file line must
			// have this count plus one cells.
			subScale = new HashMap[5];
		} else {
			subScale = new HashMap[14];
		}
		for (int i = 0; i < subScale.length; i++) {
			subScale[i] = new HashMap<Integer, Integer>();
		}
		// For example, age {4, 7} gives "04" + "06" + ".dat" = "0406.dat". Months below 0 or from
		// 9 upward all map to "09".
		String filename = df.format(age[0]);
		if (age[1].intValue() >= 0 && age[1].intValue() < 3) {
			filename = filename + "00";
		} else if (age[1].intValue() >= 3 && age[1].intValue() < 6) {
			filename = filename + "03";
		} else if (age[1].intValue() >= 6 && age[1].intValue() < 9) {
			filename = filename + "06";
		} else {
			filename = filename + "09";
		}
		filename = filename + ".dat";
		initSubScales(filename);
	}

	
	/**
	 * Reads the norm table file and fills the subtest scales
	 * 
	 * @param filename
	 *            : String; name of the file in the norms folder
	 */
	private void initSubScales(String filename) {
		// If the file is missing, a dialog is shown and every scale stays empty, so getValue fails
		// for any raw score other than -1.
		if (!new File("norms" + File.separator + filename).exists()) {
			JOptionPane.showMessageDialog(null,
					"Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDas Testalter konnte keiner Normtabelle zugeordnet werden.\nDie Normtabelle norms"
							+ File.separator + filename + "existiert nicht.",
					"Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String subtestText = FileUtil.readText(new File("norms" + File.separator + filename));
		String[] lines = subtestText.split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			try {
				String[] cells = lines[i].split("\t");
				// A wrong column count is only reported; the line is still parsed with whatever
				// cells it has.
				if (cells.length != this.subScale.length + 1) {
					JOptionPane.showMessageDialog(null,
							"Fehler in Datei norms" + File.separator + filename + "\n" + "Zeile " + (i + 1)
									+ " hat nicht die erforderliche Anzahl an Spalten.",
							"Fehler in Normtabelle", JOptionPane.ERROR_MESSAGE);
				}
				// The first cell is the norm value. Cell j holds a raw score or a "min-max" range
				// of subtest j-1, all mapped to that norm value. For example, "12\t5-7" maps raw
				// scores 5, 6 and 7 of subtest 0 to 12. Blank cells are skipped, and a later line
				// overwrites an earlier one for the same raw score.
				int index = Integer.parseInt(cells[0]);
				for (int j = 1; j < cells.length; j++) {
					if (!cells[j].trim().equals("")) {
						if (cells[j].indexOf("-") > -1) {
							String[] v = cells[j].split("-");
							int min = Integer.parseInt(v[0]);
							int max = Integer.parseInt(v[1]);
							for (int k = min; k <= max; k++) {
								this.subScale[j - 1].put(k, index);
							}
						} else {
							this.subScale[j - 1].put(Integer.parseInt(cells[j]), index);
						}
					}
				}
			} catch (Exception e) {
				// A line that fails to parse is skipped, but cells stored before the failure
				// remain.
				e.printStackTrace();
			}
		}
	}

	/**
	 * obtains the norm subtest value for a given subtest using the raw data of
	 * this subtest
	 * 
	 * @param subtest
	 *            : int; subtest number in the set of all subtests, starting
	 *            with zero
	 * @param rawData
	 *            : int
	 * @return : int: norm value of this subtest
	 */
	public int getValue(int subtest, int rawData) {
		// -1 means no raw score and is passed through. A raw score with no table entry yields
		// null, and unboxing it throws.
		if (rawData == -1) {
			return -1;
		}
		return subScale[subtest].get(rawData).intValue();
	}

}
