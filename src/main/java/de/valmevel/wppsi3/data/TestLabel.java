/*
 * Holds fixed labels, German display texts and a few settings for an assessment application, and
 * offers two kinds of helper: finding the directory for user data and turning an index score into
 * a verbal band. Most tables have two rows: row 0 covers five subtests and four scales, row 1
 * covers fourteen subtests and five scales. The subtest tables line up by column, and so do the
 * scale tables. getUserDir fills a private static cache once and reuses it. The three
 * interpretation methods apply the same score cut-offs to three matching word lists.
 */
package de.valmevel.wppsi3.data;

import de.valmevel.tools.file.FileUtil;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/**
 * Every member is static, so the class works as one shared holder; the public non-final fields
 * such as HELPSET, TITLE, path and blockDialog can be reassigned by any caller, and every other
 * reader then sees the new value.
 */
public class TestLabel {
    public static final String TEST_NAME = "WPPSI3";
    public static final String USERNAME = "default_user";
    public static final int DISCOVERY_PORT = 27667;
    public static final int REGISTRY_PORT = 27666;
    public static final String DB_PASSWORD = "default_password";
    public static final String FILE_PASSWORD = "file_password";
    
    /**
     * Cache for getUserDir, where the empty string means not yet resolved; once it holds a
     * non-empty value it is returned on every later call without reading path.txt or running the
     * checks again.
     */
    private static String userdir = "";
    
    /**
     * Location of the help set.
     */
    public static String HELPSET = "help/helpset.hs";
    /**
     * Not final, unlike most constants here, so the title text can be replaced at runtime.
     */
    public static String TITLE = "WPPSI-III: Wechsler Preschool and Primary Scale of Intelligence";
    
    /**
     * Index 0 holds the "---" placeholder, so a real selection starts at index 1; HANDEDNESS and
     * every row of OBSERVATION_LABELS use the same layout.
     */
    public static final String[] SEX = {"---","Junge","M\u00e4dchen"};
    public static final String[] HANDEDNESS = {"---","rechts","links","ambidexter"};
    /**
     * Ordered from the highest band to the lowest: getInterpretation picks index 0 for scores of
     * 130 and above and index 4 for scores below 70, so reordering these entries changes the
     * meaning of every returned label.
     */
    public static final String[] INTERPRETATION = {"sehr hoch","\u00fcberdurchschnittlich","durchschnittlich","unterdurchschnittlich","weit unterdurchschnittlich"};
    /**
     * The same five bands in the same order as INTERPRETATION, with the -en ending for use inside
     * a sentence; getFlectedInterpretation relies on the order matching.
     */
    public static final String[] FLECTED_INTERPRETATION = {"sehr hohen","\u00fcberdurchschnittlichen","durchschnittlichen","unterdurchschnittlichen","weit unterdurchschnittlichen"};
    /**
     * The same bands again with the -es ending, read by getFlectedInterpretation2 with the same
     * index scheme.
     */
    public static final String[] FLECTED_INTERPRETATION2 = {"sehr hohes","\u00fcberdurchschnittliches","durchschnittliches","unterdurchschnittliches","weit unterdurchschnittliches"};
    
    public static boolean blockDialog = false;
    
    /**
     * Full subtest names, five in row 0 and fourteen in row 1. A position in a row is the key
     * shared with SUBTEST_SHORT, SUBTEST_EXPLANATION, SUBTEST_CATEGORY and SUBTEST_RANGE. The same
     * subtest can sit at different positions in the two rows: "Mosaik-Test" is column 1 in row 0
     * but column 0 in row 1, so a column number means nothing without its row.
     */
    public static final String[][] SUBTEST = {
        {"Passiver Wortschatz","Mosaik-Test","Allgemeines Wissen","Figuren legen","Aktiver Wortschatz"},
        {"Mosaik-Test","Allgemeines Wissen","Matrizen-Test","Wortschatz-Test","Bildkonzepte","Symbol-Suche","Begriffe erkennen","Symbole kodieren","Allgemeines Verst\u00e4ndnis","Bilder erg\u00e4nzen","Gemeinsamk. finden","Passiver Wortschatz","Figuren legen","Aktiver Wortschatz"}
    };
    
    /**
     * Abbreviations in the same row and column order as SUBTEST, e.g. SUBTEST_SHORT[1][5] is "SYS"
     * for "Symbol-Suche"; adding or removing a subtest means editing every matching table at the
     * same position.
     */
    public static final String[][] SUBTEST_SHORT = {
        {"PW","MT","AW","FL","AK"},
        {"MT","AW","MZ","WT","BK","SYS","BEN","SK","AV","BE","GF","PW","FL","AK"}
    };
    
    /**
     * One descriptive paragraph per subtest, aligned with SUBTEST by row and column; a subtest
     * that appears in both rows has its own copy of the text in each row, so editing one copy
     * leaves the other unchanged.
     */
    public static final String[][] SUBTEST_EXPLANATION = {
        {   "Der Untertest Passiver Wortschatz bildet einen Kerntest des Verbalteils f\u00fcr die Altersgruppe 3;0 bis 3;11 Jahre sowie einen zus\u00e4tzlichen Untertest zur Berechnung der Allgemeinen Sprachskala f\u00fcr beide Altersgruppen. Er erfasst die F\u00e4higkeit, verbale Anweisungen zu verstehen."
               +" Zudem wird die Diskrimination auditiver und visueller Informationen, die auditive Verarbeitung das auditive Ged\u00e4chtnis und die Integration von visuellen und auditiven Informationen erfasst."
               +" Die Antworten k\u00f6nnen sowohl durch Leistungen des phonologischen Ged\u00e4chtnisses als auch des Arbeitsged\u00e4chtnisses beeinflusst werden.",
            "Der Mosaik-Test erfasst die F\u00e4higkeit zur Analyse und Synthetisierung abstrakter visueller Stimuli."
               +" Er setzt zudem nonverbale Konzeptbildung, visuelle Wahrnehmung und Organisation, gleichzeitige Verarbeitung, visuomotorische Koordination, Lernen und die F\u00e4higkeit zur Figur-Grund-Unterscheidung bei visuellen Stimuli voraus. ",
            "Der Untertest Allgemeines Wissen erfasst die F\u00e4higkeit eines Kindes, allgemeines Faktenwissen zu erwerben, zu behalten und wiederzugeben."
               +" Er basiert auf der kristallinen Intelligenz, dem Langzeitged\u00e4chtnis und der F\u00e4higkeit, Informationen aus der Umgebung zu behalten und abzurufen."
               +" Als weitere Fertigkeiten bei der Bearbeitung dieses Untertests sind auditive Wahrnehmung und auditives Verst\u00e4ndnis sowie verbale Ausdrucksf\u00e4higkeit n\u00f6tig. Die Bildaufgaben wurden f\u00fcr j\u00fcngere Kinder entwickelt, da f\u00fcr ihre L\u00f6sung keine verbalen Antworten erforderlich sind.",
            "Der Untertest Figuren legen ist ein Kerntest des Handlungsteils f\u00fcr die Kinder der Altersgruppe 3;0 bis 3;11 Jahre und ein optionaler Unfertest des Handlungsteils f\u00fcr Kinder der Altersgruppe 4;0 bis 7;2 Jahre. "
               +"Er wurde zur Erfassung der visuellen Wahrnehmung, des nonverbalen Schlussfolgerns sowie der Integration und Synthese der Beziehungen eines Teils zu einem Ganzen entwickelt. "
               +"Zudem wird mit diesem Untertest r\u00e4umliches Vorstellungsverm\u00f6gen, kognitive Flexibilit\u00e4t oder Rigidit\u00e4t sowie visuell-motorische Koordination abgepr\u00fcft.",
            "Der Untertest Aktiver Wortschatz bildet einen optionalen Untertest des Verbalteils f\u00fcr die Altersgruppe 3;0 bis 3;11 Jahre sowie einen zus\u00e4tzlichen Untertest zur Berechnung der Allgemeinen Sprachskala f\u00fcr beide Altersgruppen. Er erfasst den sprachlichen Ausdruck, den Zugriff auf das Langzeitged\u00e4chtnis sowie die Verkn\u00fcpfung von visuellen Stimuli und Sprache."
        },
        {   "Der Mosaik-Test erfasst die F\u00e4higkeit zur Analyse und Synthetisierung abstrakter visueller Stimuli."
               +" Er setzt zudem nonverbale Konzeptbildung, visuelle Wahrnehmung und Organisation, gleichzeitige Verarbeitung, visuo-motorische Koordination, Lernen und die F\u00e4higkeit zur Figur-Grund-Unterscheidung bei visuellen Stimuli voraus. ",
            "Der Untertest Allgemeines Wissen erfasst die F\u00e4higkeit eines Kindes, allgemeines Faktenwissen zu erwerben, zu behalten und wiederzugeben."
               +" Er basiert auf der kristallinen Intelligenz, dem Langzeitged\u00e4chtnis und der F\u00e4higkeit, Informationen aus der Umgebung zu behalten und abzurufen."
               +" Als weitere Fertigkeiten bei der Bearbeitung dieses Untertests sind auditive Wahrnehmung und auditives Verst\u00e4ndnis sowie verbale Ausdrucksf\u00e4higkeit n\u00f6tig."
               +" Die Bildaufgaben wurden f\u00fcr j\u00fcngere Kinder entwickelt, da f\u00fcr ihre L\u00f6sung keine verbalen Antworten erforderlich sind.",
            "Matrizenanalogieaufgaben gelten schon lange als zuverl\u00e4ssige Messinstrumente f\u00fcr fluide Intelligenz und zugleich reliable Sch\u00e4tzungen f\u00fcr die allgemeine intellektuelle F\u00e4higkeit "
               +"(Raven, Raven, & Court, 1998). In Studien wurden hohe Korrelationen zwischen Matrizentests und den Handlungs- sowie Gesamt-IQ-Werten der Wechsler-Skalen nachgewiesen (Wechsler, 1997, 2002b)."
               +" Matrizenanalogieaufgaben gelten zudem als kulturunabh\u00e4ngig und sprachfrei und erfordern keine manuellen T\u00e4tigkeiten.",
            "Der Wortschatz-Test wurde entwickelt, um das Wortwissen eines Kindes und seine Begriffsbildung zu erfassen."
               +" Er misst zudem den kindlichen Wissensschatz, die Lernf\u00e4higkeit, das Langzeitged\u00e4chtnis und den Stand der Sprachentwicklung. "
               +"Eine L\u00f6sung dieser Aufgaben setzt zudem F\u00e4higkeiten in der auditiven Wahrnehmung, dem auditiven Verst\u00e4ndnis, der sprachlichen Konzeptualisierung, dem abstrakten Denken und dem verbalen Ausdruck voraus."
               ,
            "Der Untertest Bildkonzepte wurde entwickelt, um die F\u00e4higkeit zum abstrakten kategorialen Denken zu messen."
               +" Die Aufgaben sind so angeordnet, dass sie steigende Anforderungen an die abstrakte Denkf\u00e4higkeit stellen. Die einfacheren Aufgaben erfordern die Beachtung visuell wahrnehmbarer Merkmale (wie Farbe und Form), die schwierigeren "
               +"Aufgaben das Erkennen von abstrakten Merkmalen (wie der Funktion eines Objektes). ",
            "Der Untertest Symbol-Suche bildet einen optionalen Untertest der Verarbeitungsgeschwindigkeit f\u00fcr Kinder der Altersgruppe 4;0 bis 7;2."
               +" Zus\u00e4tzlich zur kognitiven Verarbeitungsgeschwindigkeit erfasst der Untertest auch visuelles Kurzzeitged\u00e4chtnis, visuomotorische Koordination, kognitive Flexibilit\u00e4t, visuelle Diskrimination und Konzentration."
               +" Er erhebt vermutlich zudem das auditive Verst\u00e4ndnis, Wahrnehmungsorganisation sowie Planungs- und Lernf\u00e4higkeit.",
            "Der Untertest Begriffe erkennen ist verwandt mit Aufgaben, die das verbale Schlussfolgern mesen, wie beispielsweise der Untertest R\u00e4tsel der K-ABC und L\u00fcckenaufgaben (z.B. Aufgaben, bei denen das Kind fehlende Teile eines Satzes erg\u00e4nzen muss)."
               +" Diese Aufgaben erfassen sprachliches Verst\u00e4ndnis, analoges und allgemeines Schlussfolgern, verbale Abstraktion, Bereichswissen, die F\u00e4higkeit zur Integration und Synthetisierung verschiedener "
               +"Informationsarten und die F\u00e4higkeit zur Generierung alternativer Konzepte.",
            "Das Symbole kodieren geh\u00f6rt als Kerntest zur Skala Verarbeitungsgeschwindigkeit f\u00fcr Kinder der Altersgruppe 4;0 bis 7;2 Jahre. "
               +"Zus\u00e4tzlich zur kognitiven Verarbeitungsgeschwindigkeit erfasst der Untertest Kurzzeitged\u00e4chtnis, Lernf\u00e4higkeit visuelle Wahrnehmung, visuomotorische Koordination, "
               +"F\u00e4higkeit zum visuellen Scanning, kognitive Flexibilit\u00e4t, Aufmerksamkeit und Motivation. Vermutlich bildet er zudem weitere visuelle und sequentielle Prozesse ab.",
            "Der Untertest Allgemeines Verst\u00e4ndnis wurde entwickelt, um verbales Schlussfolgern und verbale Konzeptualisierung zu messen."
               +" Au\u00dferdem erfasst er sprachliches Verst\u00e4ndnis, sprachlichen Ausdruck sowie die F\u00e4higkeit vergangene Erfahrungen zu beurteilen und zu gebrauchen."
               +" Er bezieht sich dar\u00fcber hinaus auf das Wissen um konventionelle Verhaltensstandards, soziales Urteil und soziale Reife sowie den gesunden Menschenverstand."
               ,
            "Der Untertest Bilder erg\u00e4nzen wurde entwickelt, um visuelle Wahrnehmung und visuelle Organisation sowie die Konzentration zu erfassen."
               +" Er setzt das visuelle Wiedererkennen wesentlicher Objektdetails voraus.",
            "Der Untertest Gemeinsamkeiten finden wurde zur Erfassung des verbalen Schlussfolgerns und der Konzeptbildung entwickelt. Er bezieht au\u00dferdem auditives Verst\u00e4ndnis, Ged\u00e4chtnis, Unterscheidung "
               +"zwischen unwichtigen und wichtigen Anteilen sowie verbalen Ausdruck mit ein.",
            "Der Untertest Passiver Wortschatz bildet einen Kerntest des Verbalteils f\u00fcr die Altersgruppe 3;0 bis 3;11 Jahre sowie einen zus\u00e4tzlichen Untertest zur Berechnung der Allgemeinen Sprachskala f\u00fcr beide Altersgruppen."
               +" Er erfasst die F\u00e4higkeit, verbale Anweisungen zu verstehen. Zudem wird die Diskrimination auditiver und visueller Informationen, "
               +"die auditive Verarbeitung das auditive Ged\u00e4chtnis und die Integration von visuellen und auditiven Informationen erfasst. Die Antworten k\u00f6nnen sowohl durch Leistungen "
               +"des phonologischen Ged\u00e4chtnisses als auch des Arbeitsged\u00e4chtnisses beeinflusst werden.",
            "Der Untertest Figuren legen ist ein Kerntest des Handlungsteils f\u00fcr die Kinder der Altersgruppe 3;0 bis 3;11 Jahre und ein optionaler Unfertest des Handlungsteils f\u00fcr Kinder der Altersgruppe 4;0 bis 7;2 Jahre. "
               +"Er wurde zur Erfassung der visuellen Wahrnehmung, des nonverbalen Schlussfolgerns sowie der Integration und Synthese der Beziehungen eines Teils zu einem Ganzen entwickelt. "
               +"Zudem wird mit diesem Untertest r\u00e4umliches Vorstellungsverm\u00f6gen, kognitive Flexibilit\u00e4t oder Rigidit\u00e4t sowie visuell-motorische Koordination abgepr\u00fcft.",
            "Der Untertest Aktiver Wortschatz bildet einen optionalen Untertest des Verbalteils f\u00fcr die Altersgruppe 3;0 bis 3;11 Jahre sowie einen zus\u00e4tzlichen Untertest zur Berechnung der Allgemeinen Sprachskala f\u00fcr beide Altersgruppen. Er erfasst den sprachlichen Ausdruck, den Zugriff auf das Langzeitged\u00e4chtnis sowie die Verkn\u00fcpfung von visuellen Stimuli und Sprache."
        }
    };
    
    /**
     * Scale abbreviations, four in row 0 and five in row 1; the extra "VG" at column 2 of row 1
     * moves "AS" and "Ges." one column to the right compared with row 0.
     */
    public static final String[][] SCALE = {
        {"VT","HT","AS","Ges."},
        {"VT","HT","VG","AS","Ges."}
    };
    
    /**
     * Long scale names matching SCALE; row 1 column 2 contains a newline after the hyphen, so it
     * renders as two lines wherever line breaks are honoured and counts as two lines when
     * measured.
     */
    public static final String[][] SCALE_LONG = {
        {"Verbalteil","Handlungsteil","Allgemeine Sprachskala","Gesamt"},
        {"Verbalteil","Handlungsteil","Verarbeitungs-\ngeschwindigkeit","Allgemeine Sprachskala","Gesamt"}
    };
    
    /**
     * One short explanation per scale, aligned column by column with SCALE and SCALE_LONG in both
     * rows.
     */
    public static final String[][] SHORT_SCALE_EXPLANATION = {
        {"Die Untertests des Verbalteils erfassen sprachliche Begriffsbildung, das sprachliche Schlussfolgern und Verst\u00e4ndnis, das erworbene Wissen sowie die F\u00e4higkeit zur Lenkung der Aufmerksamkeit auf verbale Stimuli.",
         "Der Handlungsteil besteht aus Untertests, die fluides Denken, r\u00e4umliche Verarbeitung, die Aufmerksamkeit f\u00fcr Details und visuell-motorische Integration messen.",
         "Die Ergebnisse der allgemeinen Sprachskala dienen als Indikator f\u00fcr den Sprachentwicklungsstand eines Kindes im Bereich der expressiven und rezeptiven Sprachkompetenz.",
         "Der Gesamt-IQ gibt die generelle, kognitive Leistungsf\u00e4higkeit wieder."
        },
        {"Die Untertests des Verbalteils erfassen sprachliche Begriffsbildung, das sprachliche Schlussfolgern und Verst\u00e4ndnis, das erworbene Wissen sowie die F\u00e4higkeit zur Lenkung der Aufmerksamkeit auf verbale Stimuli.",
         "Der Handlungsteil besteht aus Untertests, die fluides Denken, r\u00e4umliche Verarbeitung, die Aufmerksamkeit f\u00fcr Details und visuell-motorische Integration messen.",
         "Auf der Basis der Untertests der Verarbeitungsgeschwindigkeit wird die Geschwindigkeit der mentalen und graphomotorischen Verarbeitung gemessen.",
         "Die Ergebnisse der allgemeinen Sprachskala dienen als Indikator f\u00fcr den Sprachentwicklungsstand eines Kindes im Bereich der expressiven und rezeptiven Sprachkompetenz.",
         "Der Gesamt-IQ gibt die generelle, kognitive Leistungsf\u00e4higkeit wieder."
        }
    };
    
    /**
     * Integer codes matching SUBTEST, five in row 0 and fourteen in row 1, so a subtest added to
     * SUBTEST needs a value here in the same column.
     */
    public static final int[][] SUBTEST_CATEGORY = {
        {0,0,0,0,1},
        {0,0,0,0,0,1,0,0,1,1,1,2,1,2}
    };
    
    /**
     * Integer values looked up by the same row and column as the subtest name; values for a
     * subtest found in both rows need not agree, e.g. "Figuren legen" has 45 in row 0 but 72 in
     * row 1, while SUBTEST_RANGE[1][0] for "Mosaik-Test" is 46.
     */
    public static final int[][] SUBTEST_RANGE = {
        {31,46,28,45,26},
        {46,28,17,28,17,50,15,59,38,31,19,31,72,26}
    };
    
    /**
     * Nine headings in a fixed order; ADDITIONAL_COMMENTS below is a separate heading and is not
     * one of these entries.
     */
    public static final String[] COMMENTS = {
        "Ausgangspunkt f\u00fcr die \u00dcberweisung/Gr\u00fcnde f\u00fcr die \u00dcberweisung/Bestehende Beschwerde(n)",
        "Sprache (z. B. erste/Mutter-/andere Sprache, Fl\u00fcssigkeit, Artikulation)",
        "K\u00f6rperliche Erscheinung",
        "Visuelle/auditive/motorische Probleme. Wurden die Probleme korrigiert, z. B. mit einer Brille oder H\u00f6rhilfen?",
        "Aufmerksamkeit und Konzentration (z. B. normal, hyperaktiv, bleibt auf dem Stuhl sitzen)",
        "Einstellung zur Testung (z. B. zugewandt, bereitwillig zu sprechen, Arbeitsgewohnheiten, Interesse, Motivation, Reaktionen auf Erfolg/Misserfolg)",
        "Affekt/Stimmungslage",
        "Ungew\u00f6hnliche Verhaltensweisen/Formulierungen (z. B. Perseverationen, stereotype Bewegungen, bizarre und untypische Formulierungen)",
        "Andere Bemerkungen"
    };
    
    public static final String ADDITIONAL_COMMENTS = "Weitere Bemerkungen:";
    
    /**
     * Eight behaviour categories; OBSERVATION_LABELS has one row for each category at the same
     * index.
     */
    public static final String[] OBSERVATION_CATEGORIES = {
        "Kontaktverhalten",
        "Aufmerksamkeit",
        "Leistungsverhalten",
        "Selbstsicherheit",
        "Arbeitstempo",
        "Misserfolgsverarbeitung",
        "Aufgabenverst\u00e4ndnis",
        "Motorische Aktivit\u00e4t"
    };
    
    /**
     * Row i lists the choices for OBSERVATION_CATEGORIES[i]. Each row has five entries, beginning
     * with the "---" placeholder and ending with "nicht beobachtet", so the three descriptive
     * choices sit at indices 1 to 3; for example row 4 (Arbeitstempo) index 2 is "langsam,
     * schleppend".
     */
    public static final String[][] OBSERVATION_LABELS = {
        {"---","aufgeschlossen, offen","gehemmt, verschlossen","distanzlos, ungebremst","nicht beobachtet"},
        {"---","anhaltend konzentriert","schwankend","st\u00e4ndig unkonzentriert","nicht beobachtet"},
        {"---","bem\u00fcht, interessiert","lustlos, desinteressiert","\u00fcbermotiviert, angespannt","nicht beobachtet"},
        {"---","angemessen, selbstsicher","verzagt, unsicher","\u00fcbertrieben, selbstsicher","nicht beobachtet"},
        {"---","angemessen, z\u00fcgig","langsam, schleppend","hektisch, \u00fcberst\u00fcrzt","nicht beobachtet"},
        {"---","erh\u00f6hte Anstrengung","verliert Lust, resigniert","sucht Gr\u00fcnde au\u00dferhalb","nicht beobachtet"},
        {"---","versteht problemlos","nach zus\u00e4tzlicher Erl\u00e4uterung","deutliche Verst\u00e4ndnisprobleme","nicht beobachtet"},
        {"---","angemessen","deutliche motorische Unruhe","bewegt sich kaum","nicht beobachtet"}
    };
    
    public static final String VENDOR = "Pearson-Datenserver";
    
    
    /**
     * The default directory of the file system view.
     */
    public static String path = FileSystemView.getFileSystemView().getDefaultDirectory().toString();
    
    /**
     * Retrieves the path from file path.txt (in the working directory) or
     * returns the default path.
     * @return The current user path setting.
     */
    public static String getUserDir() {
        // Only a call made while the cache is still empty reads path.txt; the relative name is
        // resolved against the process working directory, so starting the program from another
        // folder changes which file is found.
        if (userdir.length() == 0) {
            // default path storage location:
            // - Windows: %APPDATA%\WPPSI3
            // - else: ~/WPPSI3
            File uPath = new File("path.txt");
            // A missing path.txt is not treated as an error: no dialog appears and the default
            // location below is used.
            if (uPath.exists()) {
                // Only the text before the first newline is used as the path; any further lines
                // are ignored.
                String[] up = FileUtil.readText(uPath).split("\n");
                if (up.length > 0) {
                    uPath = new File(up[0]);
                    // The path is accepted only when it both exists and is a directory; the
                    // branches below report the two failures separately, and because existence is
                    // checked first a missing path is never reported as "not a directory".
                    if (uPath.exists() && uPath.isDirectory()) {
                        userdir = up[0];
                    }
                    else if (!uPath.exists()) {
                        // showMessageDialog blocks this call until the user closes the dialog, so
                        // the first resolution of the directory waits for user input and needs an
                        // environment where a Swing dialog can be shown.
                        JOptionPane.showMessageDialog(null,
                                "Der in der Datei 'path.txt' festgelegte Pfad existiert nicht.\nDer Standardpfad wird verwendet.",
                                "Fehler",
                                JOptionPane.ERROR_MESSAGE);
                        // Clearing keeps the cache empty so that the fallback below supplies the
                        // default location.
                        userdir = "";
                    }
                    else if (!uPath.isDirectory()) {
                        JOptionPane.showMessageDialog(null,
                                "Der in der Datei 'path.txt' festgelegte Pfad ist kein Verzeichnis.\nDer Standardpfad wird verwendet.",
                                "Fehler",
                                JOptionPane.ERROR_MESSAGE);
                        userdir = "";
                    }
                    // Only a path that passed the existence and directory checks reaches the
                    // access test.
                    if (userdir.length() > 0) {
                        // The access test probes a file named testfile inside the chosen
                        // directory; a false result means the directory cannot be used for reading
                        // or writing, and the default location is taken instead.
                        boolean readwrite = FileUtil.testRandomAccessFile(up[0]+File.separator+"testfile");
                        if (!readwrite) {
                            JOptionPane.showMessageDialog(null,
                                    "Der in der Datei 'path.txt' festgelegte Pfad kann nicht gelesen oder geschrieben werden.\n" +
                                    "M\u00f6glicherweise ist das Verzeichnis schreibgesch\u00fctzt, oder der Nutzer verf\u00fcgt nicht \u00fcber die notwendigen Rechte.\n" +
                                    "Der Standardpfad wird verwendet.",
                                    "Fehler",
                                    JOptionPane.ERROR_MESSAGE);
                            userdir = "";
                        }
                    }
                }
            }
        }
        // Reached with an empty cache when path.txt is absent, unusable or fails the access test;
        // the default is computed and cached here, so the error dialogs above do not reappear on
        // later calls.
        if (userdir.length() == 0) {
            // Default for systems whose os.name, in lower case, does not contain "win"; otherwise
            // the next line replaces it with a path based on APPDATA.
            userdir = System.getProperty("user.home")+File.separator+"WPPSI3";
            if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
                // The default directory is only built as a string here and is not created or
                // checked, so code that uses it must cope with the folder not existing yet.
                userdir = System.getenv("APPDATA")+File.separator+"WPPSI3";
            }
        }
        // Non-empty after the first call; every later call returns this same string.
        return userdir;
    }
    
    /**
     * Maps an index score to one of five bands with half-open cut-offs: below 70, 70 to 84, 85 to
     * 114, 115 to 129, and 130 or more. For example, 100 gives "durchschnittlich", 85 already
     * counts as average because 85 < 85 is false, and 130 returns "sehr hoch". Negative or very
     * large values fall into the outer bands without any error.
     */
    public static String getInterpretation(int index) {
        if (index < 70) return INTERPRETATION[4];
        else if (index < 85) return INTERPRETATION[3];
        else if (index < 115) return INTERPRETATION[2];
        else if (index < 130) return INTERPRETATION[1];
        else return INTERPRETATION[0];
    }
    /**
     * Uses the same cut-offs as getInterpretation but returns the -en form, e.g. 72 gives
     * "unterdurchschnittlichen"; the thresholds must stay identical in all three methods so the
     * plain and inflected wording always agree for one score.
     */
    public static String getFlectedInterpretation(int index) {
        if (index < 70) return FLECTED_INTERPRETATION[4];
        else if (index < 85) return FLECTED_INTERPRETATION[3];
        else if (index < 115) return FLECTED_INTERPRETATION[2];
        else if (index < 130) return FLECTED_INTERPRETATION[1];
        else return FLECTED_INTERPRETATION[0];
    }
    /**
     * Third variant with the -es form, e.g. 120 falls below 130 and gives "überdurchschnittliches"
     * from index 1.
     */
    public static String getFlectedInterpretation2(int index) {
        if (index < 70) return FLECTED_INTERPRETATION2[4];
        else if (index < 85) return FLECTED_INTERPRETATION2[3];
        else if (index < 115) return FLECTED_INTERPRETATION2[2];
        else if (index < 130) return FLECTED_INTERPRETATION2[1];
        else return FLECTED_INTERPRETATION2[0];
    }
}
