/*
 * Turns the raw scores of a test session into scaled subtest points, index scales and difference
 * analyses, and writes every result back into the session it was given. normalize first resets all
 * result fields to -1 in one of two layouts: five subtests and four scales at age 3, or fourteen
 * subtests and five scales otherwise. It then builds the shared static norm tables on first use,
 * maps each raw score through the table for the child's quarter-year age, sums subtest points into
 * scales, and finally compares scale and subtest pairs against critical values. Each stage runs in
 * its own try block, so a failure adds a German remark to the session and the later stages still
 * run on whatever values are present. The scale and difference steps read the index data written
 * by the lookup step, so that order must be kept.
 */
package de.valmevel.wppsi3.computation;

import de.valmevel.test.data.IndexValue;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;
import de.valmevel.wppsi3.data.differences.AbsoluteIndexDifference;
import de.valmevel.wppsi3.data.differences.CummulatedPercentageIndex;
import de.valmevel.wppsi3.data.differences.DifferenceValue;
import de.valmevel.wppsi3.data.differences.SubtestDifference;
import de.valmevel.wppsi3.data.tables.IndexTable;
import de.valmevel.wppsi3.data.tables.SubtestTable;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Berechnet aus den Rohwerten einer Testsitzung die Wertpunkte, Skalenwerte
 * und Differenzen.
 */
public class NormCalculator {
    /**
     * Becomes true only after all 17 tables have been built; if initialize throws, it stays false
     * and the next normalize call tries again.
     */
    private static boolean init = false;
    /**
     * One subtest norm table per age band: the sixteen quarter years from 3;0 to 6;9 plus one for
     * 7;0. Slots are addressed through getAgeIndex and filled by initialize.
     */
    private static SubtestTable[] subScale = new SubtestTable[17];


    /**
     * Fuehre die Normierung durch. Initialisiert bei Bedarf die Normtabellen,
     * ermittelt aus den Rohwerten der Subtests die Wertpunkte und berechnet daraus
     * die Indizes und kritischen Werte.
     *
     * @param session
     *          Die Testsitzung, die normiert werden soll.
     * @return die normierte Testsitzung
     */
    public static TestSession normalize(TestSession session) {
        // Clears the remarks first, because every later step only appends through addRemarks and
        // would otherwise pile onto text left from an earlier run.
        session.setRemarks("");
        // Setze Indizes und Differenzen auf -1 zurueck
        if (session.getAge(0) == 3) {
            // The length of this array decides how many subtests the lookup loop below converts,
            // so age 3 gets five slots.
            int[] indexValues = {-1, -1, -1, -1, -1};
            session.setIndexData(indexValues);
            // Four scale slots in the order computeScales3 fills them: VT, HT, ASK, then the total
            // scale. A scale whose sum turns out invalid keeps this empty default object.
            IndexValue iv[] = {
                    new IndexValue(),
                    new IndexValue(),
                    new IndexValue(),
                    new IndexValue()
            };
            session.setIndexScale(iv);
            // Placeholder with -1 values. computeDifferences replaces it when it succeeds, so the
            // labels and counts here should match what that method writes.
            DifferenceValue scaleDifference[] = new DifferenceValue[1];
            scaleDifference[0] = new DifferenceValue("Verbal-IQ",
                    "Handlungs-IQ",
                    -1,
                    -1,
                    (float) -1.,
                    (float) -1.);
            session.setScaleDifference(scaleDifference);
            // Three subtest pairs for age 3, in the same order as in computeDifferences.
            DifferenceValue subtestDifference[] = new DifferenceValue[3];
            subtestDifference[0] = new DifferenceValue("AW",
                    "PW",
                    -1,
                    -1,
                    (float) -1.);
            subtestDifference[1] = new DifferenceValue("FL",
                    "MT",
                    -1,
                    -1,
                    (float) -1.);
            subtestDifference[2] = new DifferenceValue("PW",
                    "AK",
                    -1,
                    -1,
                    (float) -1.);
            session.setSubtestDifference(subtestDifference);
        } // if (session.getAge(0) == 3) {
        else {
            // Fourteen subtest slots for age 4 and above; the loop at the lookup step walks all of
            // them.
            int[] indexValues = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            session.setIndexData(indexValues);
            // Five scale slots in the order VT, HT, VG, AS, total scale, as used by
            // computeScalesAbove4.
            IndexValue iv[] = {
                    new IndexValue(),
                    new IndexValue(),
                    new IndexValue(),
                    new IndexValue(),
                    new IndexValue()
            };
            session.setIndexScale(iv);
            // Three scale comparisons among VT, HT and VG, placed in the same slots
            // computeDifferences later fills.
            DifferenceValue scaleDifference[] = new DifferenceValue[3];
            scaleDifference[0] = new DifferenceValue("Verbal-IQ",
                    "Handlungs-IQ",
                    -1,
                    -1,
                    (float) -1.,
                    (float) -1.);
            scaleDifference[1] = new DifferenceValue("Verbal-IQ",
                    "Verarbeitungsgeschw.-IQ",
                    -1,
                    -1,
                    (float) -1.,
                    (float) -1.);
            scaleDifference[2] = new DifferenceValue("Handlungs-IQ",
                    "Verarbeitungsgeschw.-IQ",
                    -1,
                    -1,
                    (float) -1.,
                    (float) -1.);
            session.setScaleDifference(scaleDifference);
            // Five subtest pairs, in the order computeDifferences writes them for older children.
            DifferenceValue subtestDifference[] = new DifferenceValue[5];
            subtestDifference[0] = new DifferenceValue("AW",
                    "PW",
                    -1,
                    -1,
                    (float) -1.);
            subtestDifference[1] = new DifferenceValue("FL",
                    "MT",
                    -1,
                    -1,
                    (float) -1.);
            subtestDifference[2] = new DifferenceValue("SK",
                    "SYS",
                    -1,
                    -1,
                    (float) -1.);
            subtestDifference[3] = new DifferenceValue("PW",
                    "AK",
                    -1,
                    -1,
                    (float) -1.);
            subtestDifference[4] = new DifferenceValue("GF",
                    "BK",
                    -1,
                    -1,
                    (float) -1.);
            session.setSubtestDifference(subtestDifference);
        } // if (session.getAge(0) == 3) ... else {.... }
        try {
            // The tables are static and built only once, then shared by all later calls.
            if (!init) initialize();
        } // try
        catch (Exception e) {
            // The method carries on after this error. Tables built before the failure stay in
            // subScale and are used; an entry still null makes the lookup below throw and add its
            // own remark.
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                    null,
                    "Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten.\n" +
                            "Die Daten k\u00f6nnen nicht ausgewertet werden.\n\n" +
                            "Fehlermeldung:\n" + e.getMessage(),
                    "Fehler bei der Initialisierung",
                    JOptionPane.ERROR_MESSAGE);
            session.addRemarks(
                    "Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten. Die Ergebnisse konnten entweder gar nicht, oder nur unvollst\u00e4ndig ausgewertet werden.");
        } // catch(Exception e)
		/* Ermittle die Altersklasse und die Wertpunkte der Untertests */
        try {
            // Example: age {4, 7} gives (4 - 3) * 4 + 2 = 6, the table built for 4;6. Any failure
            // here, including an age outside the table range, is caught below.
            int ageIndex = getAgeIndex(session.getAge());
            // Each slot's raw score is converted by its subtest position. An exception stops the
            // loop, so the remaining slots keep the -1 written during the reset.
            for (int i = 0; i < session.getIndexData().length; i++)
                session.setIndexData(i,
                        subScale[ageIndex].getValue
                                (i, session.getRawData(i)));
        } // try {
        catch (Exception e) {
            e.printStackTrace();
            session.addRemarks(
                    "Die Wertpunkte einer oder mehrerer Untertests konnten nicht ermittelt werden.");
        } // catch {
        /* Berechne die Skalenwerte */
        try {
            // Only the year part of the age selects the scale rules, matching the layout chosen
            // during the reset.
            if (session.getAge(0) == 3) computeScales3(session);
            else computeScalesAbove4(session);
        } catch (Exception e) {
            e.printStackTrace();
            session.addRemarks("Die Auswertung einer oder mehrerer Index-Skalen konnte nicht durchgef\u00fchrt werden.");
        }
        /* Berechne Unterschiede */
        try {
            // Uses the index data and scales from the steps above; if those failed, the -1 values
            // and default IndexValue objects are compared instead.
            computeDifferences(session);
        } // try
        catch (Exception e) {
            e.printStackTrace();
            session.addRemarks("Die Analyse von Skalen- oder Untertestdifferenzen konnte nicht durchgef\u00fchrt werden.");
        } // catch
        // The same object that was passed in, now modified in place.
        return session;
    } // normalize(TestSession session)

    /**
     * Builds new difference arrays from the current index scales and index data and replaces the
     * placeholders. Which slots are read depends on the same age-3 test as in normalize.
     */
    private static void computeDifferences(TestSession session) {
        if (session.getAge(0) == 3) {
            /* Zu testender IQ (VIQ, HIQ, GIQ) */
            int significance = session.getSignificance();
            // The reference IQ for the cumulated-percentage lookup is the total scale, slot 3 at
            // age 3. A comparison setting of 0 passes -1 instead.
            int iq = session.getIndexScale(3).getIndex();
            if (session.getComparison() == 0) iq = -1;
            /* Berechne Skalendifferenzen */
            DifferenceValue[] scaleDifference = new DifferenceValue[1];
            // The difference passed on keeps its sign, first scale minus second. Example: VT 110
            // and HT 95 give 15, while 95 and 110 would give -15.
            scaleDifference[0] = new DifferenceValue("Verbal-IQ",
                    "Handlungs-IQ",
                    session.getIndexScale(0).getIndex(),
                    session.getIndexScale(1).getIndex(),
                    AbsoluteIndexDifference.getCriticalValue("VT", "HT", session.getAge(0),
                            significance),
                    CummulatedPercentageIndex.getCumulatedPercentage
                            ("VT",
                                    "HT",
                                    (session.getIndexScale(0).getIndex() - session.getIndexScale(1)
                                            .getIndex()),
                                    iq));
            session.setScaleDifference(scaleDifference);
            /* Berechne Untertestdifferenzen */
            DifferenceValue[] subtestDifference = new DifferenceValue[3];
            // The critical-value arguments use the fourteen-slot numbering of the older layout (AW
            // 1, PW 11, FL 12, MT 0, AK 13), while the values come from the age-3 slots (PW 0, MT
            // 1, AW 2, FL 3, AK 4).
            subtestDifference[0] = new DifferenceValue("AW",
                    "PW",
                    session.getIndexData(2),
                    session.getIndexData(0),
                    SubtestDifference.getCriticalValue(1, 11, significance));
            subtestDifference[1] = new DifferenceValue("FL",
                    "MT",
                    session.getIndexData(3),
                    session.getIndexData(1),
                    SubtestDifference.getCriticalValue(0, 12, significance));
            subtestDifference[2] = new DifferenceValue("PW",
                    "AK",
                    session.getIndexData(0),
                    session.getIndexData(4),
                    SubtestDifference.getCriticalValue(11, 13, significance));
            session.setSubtestDifference(subtestDifference);
        } // if (session.getAge(0) == 3) {
        else {
			/* Zu testender IQ (VIQ, HIQ, GIQ) */
            int iq = session.getIndexScale(4).getIndex();
            if (session.getComparison() == 0) iq = -1;
			/* Berechne Skalendifferenzen */
            DifferenceValue[] scaleDifference = new DifferenceValue[3];
            scaleDifference[0] = new DifferenceValue("Verbal-IQ",
                    "Handlungs-IQ",
                    session.getIndexScale(0).getIndex(),
                    session.getIndexScale(1).getIndex(),
                    AbsoluteIndexDifference.getCriticalValue("VT", "HT", session.getAge(0),
                            session.getSignificance()),
                    CummulatedPercentageIndex.getCumulatedPercentage
                            ("VT",
                                    "HT",
                                    (session.getIndexScale(0).getIndex() - session.getIndexScale(1)
                                            .getIndex()),
                                    iq));
            // Same pattern as above with the VG scale in slot 2; the tables are keyed by the short
            // codes VT, HT and VG.
            scaleDifference[1] = new DifferenceValue("Verbal-IQ",
                    "Verarbeitungsgeschw.-IQ",
                    session.getIndexScale(0).getIndex(),
                    session.getIndexScale(2).getIndex(),
                    AbsoluteIndexDifference.getCriticalValue("VT", "VG", session.getAge(0),
                            session.getSignificance()),
                    CummulatedPercentageIndex.getCumulatedPercentage
                            ("VT",
                                    "VG",
                                    (session.getIndexScale(0).getIndex() - session.getIndexScale(2)
                                            .getIndex()),
                                    iq));
            scaleDifference[2] = new DifferenceValue("Handlungs-IQ",
                    "Verarbeitungsgeschw.-IQ",
                    session.getIndexScale(1).getIndex(),
                    session.getIndexScale(2).getIndex(),
                    AbsoluteIndexDifference.getCriticalValue("HT", "VG", session.getAge(0),
                            session.getSignificance()),
                    CummulatedPercentageIndex.getCumulatedPercentage
                            ("HT",
                                    "VG",
                                    (session.getIndexScale(1).getIndex() - session.getIndexScale(2)
                                            .getIndex()),
                                    iq));
            session.setScaleDifference(scaleDifference);
            /* Berechne Untertestdifferenzen */
            int significance = session.getSignificance();
            DifferenceValue[] subtestDifference = new DifferenceValue[5];
            // Data slots here: AW 1, PW 11, FL 12, MT 0, SK 7, SYS 5, AK 13, GF 10, BK 4. The
            // critical-value lookups always pass the two slot numbers in ascending order,
            // regardless of which subtest is listed first.
            subtestDifference[0] = new DifferenceValue("AW",
                    "PW",
                    session.getIndexData(1),
                    session.getIndexData(11),
                    SubtestDifference.getCriticalValue(1, 11, significance));
            subtestDifference[1] = new DifferenceValue("FL",
                    "MT",
                    session.getIndexData(12),
                    session.getIndexData(0),
                    SubtestDifference.getCriticalValue(0, 12, significance));
            subtestDifference[2] = new DifferenceValue("SK",
                    "SYS",
                    session.getIndexData(7),
                    session.getIndexData(5),
                    SubtestDifference.getCriticalValue(5, 7, significance));
            subtestDifference[3] = new DifferenceValue("PW",
                    "AK",
                    session.getIndexData(11),
                    session.getIndexData(13),
                    SubtestDifference.getCriticalValue(11, 13, significance));
            subtestDifference[4] = new DifferenceValue("GF",
                    "BK",
                    session.getIndexData(10),
                    session.getIndexData(4),
                    SubtestDifference.getCriticalValue(4, 10, significance));
            session.setSubtestDifference(subtestDifference);
        } // if (session.getAge(0) == 3) ... else ... {
    } // computeDifferences(TestSession session)

    /**
     * Berechne alle relevanten Skalenwerte fuer das Alter >= 4;0 Jahre.
     *
     * @param session
     *          Die Session, deren Skalenwerte zu ermitteln sind.
     */
    private static void computeScalesAbove4(TestSession session) {
        // Slots 0 to 4 of these arrays stand for VT, HT, VG, AS and the total scale. nr counts the
        // subtests used, zero counts raw scores of 0, and replacement counts substitutes.
        int[] sum = new int[5];
        int[] nr = new int[5];
        // index holds scaled points, where -1 means missing. raw holds the raw scores, which are
        // read only for the zero checks and the slot 7 test.
        int[] index = session.getIndexData();
        int[] raw = session.getRawData();
        int[] zero = new int[5];// Anzahl an Nullen in Skalen
        int[] replacement = new int[5];
        /** Berechne Verbal Test (VT) */
		/* VT 1. Schritt: Untertests (Erst- und Ersatz) pruefen */
        if (index[1] > -1) {
            nr[0]++;
            sum[0] += index[1];
            if (raw[1] == 0) zero[0]++;
        } else
            session.addRemarks("Der Kerntest '"
                    + TestLabel.SUBTEST[1][1]
                    + "' fehlt.");
        if (index[3] > -1) {
            nr[0]++;
            sum[0] += index[3];
            if (raw[3] == 0) zero[0]++;
        } else
            session.addRemarks("Der Kerntest '"
                    + TestLabel.SUBTEST[1][3]
                    + "' fehlt.");
        if (index[6] > -1) {
            nr[0]++;
            sum[0] += index[6];
            if (raw[6] == 0) zero[0]++;
        } else
            session.addRemarks("Der Kerntest '"
                    + TestLabel.SUBTEST[1][6]
                    + "' fehlt.");
        // Ersatztests pruefen
        if (nr[0] < 3 && index[8] > -1) {
            nr[0]++;
            sum[0] += index[8];
            replacement[0]++;
            session.addRemarks("Aufgrund des Fehlens mindestens eines Kerntests der Skala VT wird der optionale Untertest '"
                    + TestLabel.SUBTEST[1][8]
                    + "' verwendet.");
            if (raw[8] == 0) zero[0]++;
        }
        // replacement[0] == 0 allows at most one substitute, so slot 10 is taken only when slot 8
        // was not used.
        if (nr[0] < 3 && replacement[0] == 0 && index[10] > -1) {
            nr[0]++;
            sum[0] += index[10];
            replacement[0]++;
            session.addRemarks("Aufgrund des Fehlens mindestens eines Kerntests der Skala VT wird der optionale Untertest '"
                    + TestLabel.SUBTEST[1][10]
                    + "' verwendet.");
            if (raw[10] == 0) zero[0]++;
        }
        // VT 2. Schritt: automatische Interpolation, wenn nur 2 Tests vorhanden.
        if (nr[0] == 2 && replacement[0] == 0) {
            sum[0] = Math.round((float) 3. * sum[0] / 2);
            session.addRemarks("Die Wertpunktsumme der Skala VT wird aus zwei Testergebnissen interpoliert.");
        } else if (nr[0] != 3) {
            sum[0] = -1;
            session.addRemarks("Die Wertpunktsumme der Skala VT kann nicht berechnet werden.");
        }
        // VT 3. Schritt: Nullen abfangen
        if (zero[0] > 1) {
            sum[0] = -1;
            session.addRemarks("Die Skala VT ist ung\u00fcltig, da in mindestens zwei Untertests eine Rohpunktzahl von 0 auftrat.");
        }
        /** Berechne Handlungs-Test (HT) */
		/* HT 1. Schritt: Untertests (Kern- und Ersatz) pruefen */
        if (index[0] > -1) {
            nr[1]++;
            sum[1] += index[0];
            if (raw[0] == 0) zero[1]++;
        } else
            session.addRemarks("Der Kerntest '"
                    + TestLabel.SUBTEST[1][0]
                    + "' fehlt.");
        if (index[2] > -1) {
            nr[1]++;
            sum[1] += index[2];
            if (raw[2] == 0) zero[1]++;
        } else
            session.addRemarks("Der Kerntest '"
                    + TestLabel.SUBTEST[1][2]
                    + "' fehlt.");
        if (index[4] > -1) {
            nr[1]++;
            sum[1] += index[4];
            if (raw[4] == 0) zero[1]++;
        } else
            session.addRemarks("Der Kerntest '"
                    + TestLabel.SUBTEST[1][4]
                    + "' fehlt.");
        // Ersatztests pruefen
        if (nr[1] < 3 && index[9] > -1) {
            nr[1]++;
            sum[1] += index[9];
            replacement[1]++;
            session.addRemarks("Aufgrund des Fehlens mindestens eines Kerntests der Skala HT wird der optionale Untertest '"
                    + TestLabel.SUBTEST[1][9]
                    + "' verwendet.");
            if (raw[9] == 0) zero[1]++;
        }
        if (nr[1] < 3 && replacement[1] == 0 && index[12] > -1) {
            nr[1]++;
            sum[1] += index[12];
            replacement[1]++;
            session.addRemarks("Aufgrund des Fehlens mindestens eines Kerntests der Skala HT wird der optionale Untertest '"
                    + TestLabel.SUBTEST[1][12]
                    + "' verwendet.");
            if (raw[12] == 0) zero[1]++;
        }
        // HT 2. Schritt: automatische Interpolation, wenn nur 2 Tests vorhanden.
        if (nr[1] == 2 && replacement[1] == 0) {
            sum[1] = Math.round((float) 3. * sum[1] / 2);
            session.addRemarks("Die Wertpunktsumme der Skala HT wird aus zwei Testergebnissen interpoliert.");
        } else if (nr[1] != 3) {
            sum[1] = -1;
            session.addRemarks("Die Wertpunktsumme der Skala HT kann nicht berechnet werden.");
        }
        // HT 3. Schritt: Nullen abfangen
        if (zero[1] > 1) {
            sum[1] = -1;
            session.addRemarks("Die Skala HT ist ung\u00fcltig, da in mindestens zwei Untertests eine Rohpunktzahl von 0 auftrat.");
        }
        /** Berechne Verarbeitungsgeschwindigkeits-Test (VG) */
		/* VG 1. Schritt: Untertests pruefen */
        if (index[5] > -1) {
            nr[2]++;
            sum[2] += index[5];
            if (raw[5] == 0) zero[2]++;
        } else
            session.addRemarks("Der f\u00fcr die Skala VG notwendige Test '"
                    + TestLabel.SUBTEST[1][5]
                    + "' fehlt.");
        if (index[7] > -1) {
            nr[2]++;
            sum[2] += index[7];
            if (raw[7] == 0) zero[2]++;
        } else
            session.addRemarks("Der f\u00fcr die Skala VG notwendige Test '"
                    + TestLabel.SUBTEST[1][7]
                    + "' fehlt.");
        // VG 2. Schritt: nullen abfangen
        if (nr[2] < 2) {
            sum[2] = -1;
            session.addRemarks("Die Wertpunktsumme der Skala VG kann nicht berechnet werden, da zu wenige Subtests verf\u00fcgbar sind.");
        } else if (zero[2] > 1) {
            sum[2] = -1;
            session.addRemarks("Die Wertpunktsumme der Skala VG kann nicht berechnet werden, da in mehr als einem Test eine Rohpunktzahl von 0 aufgetreten ist.");
        }
        /** Berechne Allgemeines-Sprachverstaendnis-Test (AS) */
		/* AS 1. Schritt: Untertests pruefen */
        if (index[11] > -1) {
            nr[3]++;
            sum[3] += index[11];
            if (raw[11] == 0) zero[3]++;
        } else
            session.addRemarks("Der f\u00fcr die Skala AS notwendige Test '"
                    + TestLabel.SUBTEST[1][11]
                    + "' fehlt.");
        if (index[13] > -1) {
            nr[3]++;
            sum[3] += index[13];
            if (raw[13] == 0) zero[3]++;
        } else
            session.addRemarks("Der f\u00fcr die Skala AS notwendige Test '"
                    + TestLabel.SUBTEST[1][13]
                    + "' fehlt.");
        // AS 2. Schritt: nullen abfangen
        if (nr[3] < 2) {
            sum[3] = -1;
            session.addRemarks("Die Wertpunktsumme der Skala AS kann nicht berechnet werden, da zu wenige Subtests verf\u00fcgbar sind.");
        } else if (zero[3] > 1) {
            sum[3] = -1;
            session.addRemarks("Die Wertpunktsumme der Skala AS kann nicht berechnet werden, da in mehr als einem Test eine Rohpunktzahl von 0 aufgetreten ist.");
        }
        /** Berechne Gesamt-Test (GT) */
		/* GT 1. Schritt: Untertests pruefen */
        int[] kerntests = {0, 1, 2, 3, 4, 6, 7};
        for (int i = 0; i < kerntests.length; i++)
            if (index[kerntests[i]] > -1) {
                nr[4]++;
                sum[4] += index[kerntests[i]];
                if (raw[kerntests[i]] == 0) zero[4]++;
            } // if(index[kerntests[i] > -1))
        // Ersatztests pruefen
        if (nr[4] < 7 && replacement[0] > 0) { // Ersatz f. Skala VT geleistet.
            if (index[8] > -1) {
                nr[4]++;
                sum[4] += index[8];
                replacement[4]++;
                if (raw[8] == 0) zero[4]++;
            } // if (index[8] > -1)
            else if (index[10] > -1) {
                nr[4]++;
                sum[4] += index[10];
                replacement[4]++;
                if (raw[10] == 0) zero[4]++;
            } // else if(index[10] > -1)
        } // if(nr[4] < 7 && replacement > 0)
        // The same for HT, trying slot 9 before slot 12.
        if (nr[4] < 7 && replacement[1] > 0) { // Ersatz f. Skala HT geleistet.
            if (index[9] > -1) {
                nr[4]++;
                sum[4] += index[9];
                replacement[4]++;
                if (raw[9] == 0) zero[4]++;
            } // if (index[9] > -1)
            else if (index[12] > -1) {
                nr[4]++;
                sum[4] += index[12];
                replacement[4]++;
                if (raw[12] == 0) zero[4]++;
            } // else if(index[12] > -1)
        } // if(nr[4] < 7 && replacement > 0)
        // Slot 5 stands in for slot 7 only when the raw value of slot 7 is -1, not when only its
        // scaled value is missing.
        if (nr[4] < 7 && index[5] > -1 && raw[7] == -1) {
            // Fehlt Test 7, wird er fuer die Gesamtskala durch Test 5 ersetzt
            nr[4]++;
            sum[4] += index[5];
            replacement[4]++;
            session.addRemarks("Der Kerntest 'Zahlen-Symbol-Test' wird zur Berechnung der Gesamtskala durch '"
                    + TestLabel.SUBTEST[1][5]
                    + "' ersetzt.");
            if (raw[5] == 0) zero[4]++;
        } // if(... 7 noch fehlt UND 5 vorhanden UND 7 nicht vorhanden
        // Scales six tests up to seven. Example: a sum of 60 gives 7 * 60 / 6 = 70. With two or
        // more substitutes it is not interpolated and is voided just below.
        if (nr[4] == 6 && replacement[4] < 2) {
            sum[4] = Math.round((float) 7. * sum[4] / 6); // Summe 1/6 aufaddieren.
            session.addRemarks("Die Wertpunktsumme der Gesamtskala wird aus den Werten von sechs Untertests interpoliert.");
        }
        // This else-if chain reports only the first failing rule: fewer than six tests, six tests
        // with two or more substitutes, more than two zero raw scores, or an invalid VT or HT sum.
        if (nr[4] < 6) {
            sum[4] = -1;
            session.addRemarks("Die Wertpunktsumme der Gesamtskala kann nicht berechnet werden, da auch nach ggf. vorgenommenen Ersetzungen weniger als sechs Untertests zur Verf\u00fcgung stehen.");
        } else if (nr[4] == 6 && replacement[4] > 1) {
            sum[4] = -1;
            session.addRemarks("Die Wertpunktsumme der Gesamtskala kann nicht berechnet werden, da zu wenige Kerntests zur Verf\u00fcgung stehen.");
        }
        // GT 2. Schritt: nullen abfangen
        else if (zero[4] > 2) {
            sum[4] = -1;
            session.addRemarks("Die Gesamtskala ist ung\u00fcltig, da in zu vielen Untertests ein Rohwert von 0 aufgetreten ist.");
        } else if (sum[0] == -1 || sum[1] == -1) {
            sum[4] = -1;
            session.addRemarks("Die Gesamtskala ist ung\u00fcltig, da VT oder HT ung\u00fcltig sind.");
        }

        /** Uebertrage Ergebnisse in die Normwerttabelle */
        for (int i = 0; i < 5; i++) {
            if (sum[i] > -1) {
                IndexValue iv = IndexTable.getIndexValue(1, i, sum[i]);
                // If the table has no entry for this sum, an IndexValue that carries only the sum
                // is stored, so the sum is still shown.
                if (iv == null) {
                    iv = new IndexValue();
                    iv.setSumm(sum[i]);
                }// if
                session.setIndexScale(i, iv);
            }// if
        }// for
    } // computeScalesAbove4(session)

    /**
     * Berechne alle relevanten Skalenwerte fuer das Alter = 3;0 Jahre.
     *
     * @param session
     *          Die Session, deren Skalenwerte zu ermitteln sind.
     */
    private static void computeScales3(TestSession session) {
        // sum has a fourth slot for the total scale. nr and zero cover only VT, HT and ASK,
        // because the total scale is counted through a list below.
        int[] sum = new int[4];
        int[] nr = new int[3];
        int[] index = session.getIndexData();
        int[] raw = session.getRawData();
        // With fewer than five slots the method returns without a remark, leaving the defaults
        // from normalize in place.
        if (index.length < 5) return;
        int[] zero = new int[3]; // Anzahl an Nullen in Skalen
		/* Berechne den Verbal-Test (VT) */
        /* VT 1. Schritt: Untertests testen */
        if (index[0] > -1) { // PW
            sum[0] += index[0];
            nr[0]++;
            // Nullenabfangen
            if (raw[0] == 0) zero[0]++;
        } // if(index[0] > -1)
        else
            session.addRemarks("Der Kerntest 'Passiver Wortschatz' fehlt.");
        if (index[2] > -1) { // AW
            sum[0] += index[2];
            nr[0]++;
            // Nullenabfangen
            if (raw[2] == 0) zero[0]++;
        } // if(index[2] > -1)
        else
            session.addRemarks("Der Kerntest 'Allgemeines Wissen' fehlt.");
        // Ersatztests testen
        // Modus PW zu ersetzen, AK und AW vorhanden
        if (nr[0] == 1 && index[2] > -1 && index[4] > -1) {
            session.addRemarks("Der fehlende Kerntest 'Passiver Wortschatz' wird im Verbalteil durch 'Aktiver Wortschatz' ersetzt.");
            sum[0] += index[4];
            nr[0]++;
            // Nullenabfangen
            if (raw[4] == 0) zero[0]++;
        } // if(nr[0] == 1 && index[2] > -1 && index[4] > -1)
		/* VT 2. Schritt: Nullen abfangen */
        // --> bereits geschehen
		/* Berechne den Handlungs-Test (HT) */
        /* HT 1. Schritt: Untertests testen */
        if (index[1] > -1) { // MT
            sum[1] += index[1];
            nr[1]++;
            // Nullenabfangen
            if (raw[1] == 0) zero[1]++;
        } // if(index[1] > -1)
        else
            session.addRemarks("Der Kerntest 'Mosaik-Test' fehlt.");
        if (index[3] > -1) { // FL
            sum[1] += index[3];
            nr[1]++;
            // Nullenabfangen
            if (raw[3] == 0) zero[1]++;
        } // if(index[3] > -1)
        else
            session.addRemarks("Der Kerntest 'Figuren legen' fehlt.");
		/* HT 2. Schritt: Nullen abfangen */
        // --> bereits geschehen
		/* Berechne Allg. Sprachskala */
        /* ASK 1. Schritt: PW einrechnen */
        if (index[0] > -1) {
            sum[2] += index[0];
            nr[2]++;
            // Nullenabfangen
            if (raw[0] == 0) zero[2]++;
        }
        /* ASK 2. Schritt: AK einrechnen */
        if (index[4] > -1) {
            sum[2] += index[4];
            nr[2]++;
            // Nullenabfangen
            if (raw[4] == 0) zero[2]++;
        } else
            session.addRemarks("Der f\u00fcr die Allgemeine Sprachskala notwendige Zusatztest 'Aktiver Wortschatz' fehlt.");
		/* Skalen VT, HT und ASK pruefen */
        for (int i = 0; i < 3; i++) {
            if (nr[i] < 2) {
                session.addRemarks("F\u00fcr die Skala "
                        + TestLabel.SCALE[0][i]
                        + " stehen nicht gen\u00fcgend Untertests zur Verf\u00fcgung. Die Skala kann nicht berechnet werden.");
                sum[i] = -1;
            } else if (zero[i] > 1) {
                session.addRemarks("In der Skala "
                        + TestLabel.SCALE[0][i]
                        + " wurde in zwei Untertests ein Rohwert von 0 erzielt. Die Normwerte dieser Skala k\u00f6nnen nicht berechnet werden.");
                sum[i] = -1;
            } // else if
        } // for (nr.length)
		/* Berechne Gesamt-IQ, da nun VT und HT ermittelt sind */
        // Muss zuvor die VT und die HT-Skala auf Null geprueft worden sein
        if (zero[0] > 1 || zero[1] > 1) {
            session.addRemarks("Da entweder in der Skala VT oder HT unzul\u00e4ssig viele Untertests mit einem Rohwert von 0 auftraten, darf die Gesamtskala nicht berechnet werden.");
            sum[3] = -1;
        } else {
            // Takes PW, or AK in its place, then slots 1, 2 and 3. Example with three tests: 10 +
            // 12 + 9 = 31 gives 4 * 31 / 3 = 41.33, rounded to 41.
            ArrayList<Integer> list = new ArrayList<Integer>(4);
            if (index[0] > -1) list.add(index[0]);
            else if (index[4] > -1) {
                list.add(index[4]);
                session.addRemarks("Zur Berechnung der Gesamtskala wurde der Untertest PW durch AK ersetzt.");
            } // else if
            for (int i = 1; i < 4; i++) if (index[i] > -1) list.add(index[i]);
            // Summiere die Werte
            for (int i = 0; i < list.size(); i++) sum[3] += list.get(i).intValue();
            // Einfache Interpolation bei 3 Untertests
            if (list.size() == 3) {
                sum[3] = Math.round((float) 4. * sum[3] / 3);
                session.addRemarks("Zur Berechnung der Gesamtskala wurde das Ergebnis der drei verf\u00fcgbaren Untertests auf vier Untertests interpoliert.");
            } // if (list.size() == 3)
            else if (list.size() < 3) {
                sum[3] = -1;
                session.addRemarks("Es stehen nicht gen\u00fcgend Untertests zur Berechnung der Gesamtskala zur Verf\u00fcgung.");
            } // else if (list.size() < 3)
        } // else
		/* Uebertrage Ergebnisse in die Normwerttabelle */
        for (int i = 0; i < 4; i++) {
            if (sum[i] > -1) {
                IndexValue iv = IndexTable.getIndexValue(0, i, sum[i]);
                if (iv == null) {
                    iv = new IndexValue();
                    iv.setSumm(sum[i]);
                } // if
                session.setIndexScale(i, iv);
            } // if
        } // for
        return;
    } // computeScales3(session)

    /**
     * Laedt die Testsitzung aus der Datenbank und normiert sie. Schlaegt die
     * Normierung fehl, wird die Sitzung erneut geladen und unveraendert
     * zurueckgegeben.
     *
     * @param sessionid
     *          der Session, fuer die die Normwerte zu errechnen sind
     * @return die Testsitzung
     */
    public static TestSession normalize(long sessionid) {
        // Exceptions reaching this catch come from loading or from the reset part of normalize,
        // which is not wrapped in a try. The other stages handle their own errors and never get
        // here.
        try {
            TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
            return normalize(session);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    "Bei der Ermittlung der Normdaten ist ein Fehler aufgetreten", "Fehler",
                    JOptionPane.ERROR_MESSAGE);
            // Returns a freshly loaded, unnormalized session. An exception from this second load
            // goes to the caller.
            return DatabaseConnector.getInstance().getTestSession(sessionid);
        }
    } // normalize(long sessionid)

    /**
     * Initialisiere die Tabellen fuer alle Altersklassen.
     *
     */
    private static void initialize() {
        // Builds the age keys in the same order getAgeIndex computes: years 3 to 6, each with
        // months 0, 3, 6 and 9, giving 16 entries, then {7, 0} as entry 16. The count must equal
        // subScale.length.
        ArrayList<Integer[]> list = new ArrayList<Integer[]>();
        for (int i = 3; i < 7; i++) {
            for (int j = 0; j < 12; j += 3) {
                Integer[] age = {i, j};
                list.add(age);
            }
        }
        list.add(new Integer[]{7, 0});
        for (int i = 0; i < subScale.length; i++) {
            subScale[i] = new SubtestTable(list.get(i));
        }
        init = true;
    } // initialize

    /**
     * Ermittle den Index <code>i</code> aus <code>age</code>, so dass <code>subScale[i]</code> der Normwerttabelle fuer das entsprechende Alter entspricht.
     *
     * @param age
     *          Array als Alter in (Jahre, Monate)
     * @return <code>i</code> als Index des Elements in <code>subScale</code>
     */
    private static int getAgeIndex(int[] age) {
        // Four tables per year plus one per quarter. Example: {7, 0} gives 16 + 0 = 16. Ages
        // outside 3;0 to 7;2 give an index outside 0 to 16, which throws when subScale is read in
        // normalize.
        int index = 0;
        // Berechne subScale-Offset
        index = (age[0] - 3) * 4;
        // Berechne Indexoffset fuer Monat
        if (age[1] < 3) index += 0;
        else if (age[1] < 6) index += 1;
        else if (age[1] < 9) index += 2;
        else index += 3;
        // Alter 7 Jahre ist schon als eindeutiges Tabellenelement dabei
        return index;
    } // getAgeIndex(int [])
} // NormCalculator
