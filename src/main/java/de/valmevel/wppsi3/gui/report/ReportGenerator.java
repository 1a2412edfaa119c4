/*
 * Writes one child's WPPSI-III test protocol as an A4 PDF with iText, directly from the
 * constructor that takes a session. The first page is laid out as two columns. The left column
 * holds the header, the person table and sections A to C; the right column holds the two profile
 * charts D and E. Section F, remarks, behaviour comments, the short report and extra notes follow
 * as normal document flow, each switched by a boolean user preference. A second instance, built
 * with only a person, is registered as page event handler to draw every footer and, at close, the
 * total page count. The field small picks the layout for the younger or older age band throughout.
 */
package de.valmevel.wppsi3.gui.report;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.valmevel.test.data.IndexValue;
import de.valmevel.tools.media.ImageTools;
import de.valmevel.wppsi3.WPPSI3;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;
import de.valmevel.wppsi3.data.differences.DifferenceValue;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Extends the iText page-event helper so the same class can also act as its own footer handler;
 * generateReport registers a separate instance for that role.
 */
public class ReportGenerator extends PdfPageEventHelper{
  private final Person person;
  private TestSession session;
  private File file;
  /**
   * Shared factory for the fonts, colours, paragraphs and cells used by every section builder.
   */
  private final ITextFormats itext = new ITextFormats();
  /**
   * Formats percentile ranks and base rates with one decimal place, using the default locale's
   * decimal separator.
   */
  private final static DecimalFormat df1 = new DecimalFormat("0.0");
  /**
   * Placeholder drawn in every footer; it stays empty until onCloseDocument writes the final page
   * count into it, so all pages show the same total.
   */
  protected PdfTemplate total;
  /**
   * Age-band index into the label tables and the two layout arrays below: 0 when the child is
   * under 4 years at testing, otherwise 1.
   */
  private int small = 1;
  /**
   * User settings ("differences", "remarks", "comments", "report", "color") that decide which
   * parts are written; each defaults to true when unset.
   */
  private final Preferences prefs = Preferences.userNodeForPackage( WPPSI3.class );
    
  /**
   * Per age band, one row per subtest and one entry per score column of section B. True prints the
   * scaled score in that column; false prints a gray filler. Band 0 has 5 rows of 5 columns and
   * band 1 has 14 rows of 6, matching the 7- and 8-column tables built in getSectionB.
   */
  private final static boolean[][][] activeCell = {
      {
          {true, true, false, true, true},
          {true, false, true, false, true},
          {true, true, false, false, true},
          {true, false, true, false, true},
          {true, true, false, true, true}
      },
      {
          {true, false, true, false, false, true},
          {true, true, false, false, false, true},
          {true, false, true, false, false, true},
          {true, true, false, false, false, true},
          {true, false, true, false, false, true},
          {true, false, false, true, false, true},
          {true, true, false, false, false, true},
          {true, false, false, true, false, true},
          {true, true, false, false, false, true},
          {true, false, true, false, false, true},
          {true, true, false, false, false, true},
          {true, false, false, false, true, false},
          {true, false, true, false, false, true},
          {true, false, false, false, true, false},
      }
  };
  
  /**
   * Same shape as activeCell; true marks a column where the score is wrapped in parentheses. For
   * example, band 0 row 4 with score 7 renders as "7", "(7)", gray, "7", "(7)".
   */
  private final static boolean[][][] optionalTest = {
      {
          {false, false, false, false, false},
          {false, false, false, false, false},
          {false, false, false, false, false},
          {false, false, false, false, false},
          {false, true, false, false, true}
      },
      {
          {false, false, false, false, false, false},
          {false, false, false, false, false, false},
          {false, false, false, false, false, false},
          {false, false, false, false, false, false},
          {false, false, false, false, false, false},
          {false, false, false, false, false, true},
          {false, false, false, false, false, false},
          {false, false, false, false, false, false},
          {false, true, false, false, false, true},
          {false, false, true, false, false, true},
          {false, true, false, false, false, true},
          {false, false, false, false, false, false},
          {false, false, true, false, false, true},
          {false, false, false, false, false, false}
      }
  };
  
  
  /**
   * Helvetica base font, loaded in onOpenDocument and used by both footer callbacks; it is null
   * before the document opens.
   */
  protected BaseFont helv;

  
  /**
   * Creates a new instance of ReportGenerator
   */
  public ReportGenerator( Person person, TestSession session, File file) {
    this.file = file;
    this.person = person;
    this.session = session;
    // Age index 0 is years, so a child aged 3 years 11 months gets the smaller band-0 layout.
    if(session.getAge(0) < 4) small = 0;
    generateReport();
  }
  
  /**
   * Creates a generator that is only used as page event handler.
   */
  public ReportGenerator( Person person ) {
    this.person = person;
  }
  
  /**
   * Creates the document, writes page one through a ColumnText in two columns, then appends the
   * optional pages in fixed order. Any file or iText error is shown in a dialog instead of being
   * thrown.
   */
  private void generateReport(){
    // create an empty PDF document
    Document document = new Document(PageSize.A4);
    document.setMargins(20, 20, 20, 20);
    
    try {
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
      // The handler needs only the person for the footer name; its template and font are created
      // in its own onOpenDocument.
      writer.setPageEvent(new ReportGenerator(person));
      
      // meta data
      document.addAuthor("Beispielverlag AG");
      // Test-day array indices run year, month, day, so this prints day.month.year.
      document.addTitle( "WPPSI-III Testergebnisse von " + person.getName() + ", Testergebnis vom " + session.getTestDay(2) + "." + session.getTestDay(1) + "." + session.getTestDay(0) );
      document.addProducer();
      document.addCreationDate();
      
      // open document 
      document.open();
      
      // 2 columns for 1st page
      float gutter = 20;
      int numColumns = 2;
      float fullWidth = document.right() - document.left();
      // Example on A4 (595 points wide) with 20-point margins: full width 555, column width (555 −
      // 20) / 2 = 267.5, so the columns start at x = 20 and x = 307.5.
      float columnWidth = (fullWidth - (numColumns - 1) * gutter) / numColumns;
      
      float[] allColumns = new float[numColumns];
      for (int k = 0; k < numColumns; ++k) {
        allColumns[k] = document.left() + (columnWidth + gutter) * k;
      }
      
      PdfContentByte cb = writer.getDirectContent();
      ColumnText ct = new ColumnText(cb);
      ct.setLeading(0, 1.5f);
      float currentY;
      
      ////// 1st column (first page)
      // get the current Y value
      ct.setSimpleColumn(document.left(), 0, document.right(), document.top());
      currentY = ct.getYLine();
      
      // headlines
      int currentColumn = 0;
      ct.setSimpleColumn(allColumns[currentColumn], document.bottom(), allColumns[currentColumn] + columnWidth, currentY);
      ct.addElement(itext.getBigHeadline("WPPSI-III"));
      // Each go() renders the queued element and moves the column's Y line down, so the elements
      // stack in the order they are added.
      ct.go();
      ct.addElement(itext.getSmallHeadline("WECHSLER PRESCHOOL AND PRIMARY SCALE OF INTELLIGENCE - THIRD EDITION"));
      ct.go();
      ct.addElement(itext.getSmallText("Deutsche Version herausgegeben von M. Mustermann\n\n", Element.ALIGN_CENTER));
      ct.go();
      
      // add person data table
      ct.addElement(getPersonTable());
      ct.go();
      
      // section A
      ct.addElement(itext.getHeadline("\nA. Berechnung des Lebensalters\n\n"));
      ct.go();
      ct.addElement(getSectionA());
      ct.go();
      
      // section B
      ct.addElement(itext.getHeadline("\nB. Umrechnung der Rohpunkte in Wertpunkte\n\n"));
      ct.go();
      ct.addElement(getSectionB());
      ct.go();
      
      // section C
      ct.addElement(itext.getHeadline("\nC. Umrechnung der Wertpunktsummen in IQ-Werte\n\n"));
      ct.go();
      ct.addElement(getSectionC());   
      ct.go();
      
      ////// 2nd column (first page)
      currentColumn++;
      // Resetting the column rectangle to the saved top Y starts the second column level with the
      // first.
      ct.setSimpleColumn(allColumns[currentColumn], document.bottom(), allColumns[currentColumn] + columnWidth, currentY);
      
      // section D
      ct.addElement(itext.getHeadline("D. Wertpunkt-Profil\n\n"));
      ct.go();
      ct.addElement(getSectionD());
      ct.go();
      
      // section E
      ct.addElement(itext.getHeadline("\nE. IQ-Skalenwert-Profil\n\n"));
      ct.go();
      ct.addElement(getSectionE());
      ct.go();
        
      // section F
      if(prefs.getBoolean("differences", true)) {
        // Section F always opens a new page, so it never shares space with the two-column first
        // page.
        document.newPage();
        document.add(itext.getHeadline( "F. Analyse von Skalen- und Untertestdifferenzen\n\n" ));
        document.add(getSectionF());
       
        String comp = "der Fähigkeitslevel";
        // Comparison code 0 names the whole sample and any other value the ability level;
        // significance code 0 prints ".15", any other ".05".
        if(session.getComparison() == 0) comp = "die Gesamtstichprobe";
        String significance = ".05";
        if(session.getSignificance() == 0) significance = ".15";
        Paragraph p = itext.getSmallText( "Bei der Analyse der Skalen- und Untertestdifferenzen wurde als Vergleichsgruppe "
                + comp + " herangezogen. " + "Das statistische Signifikanzniveau betrug " + significance + ".", Element.ALIGN_LEFT);
        p.setSpacingBefore( 0 );
        document.add( p );
      }
      
      // add Remarks, if present
      if(prefs.getBoolean("remarks", true) && session.getRemarks().length() > 0){
        // Remarks get their own page only when section F was switched off; otherwise they continue
        // below F.
        if(!prefs.getBoolean("differences", true)) document.newPage();
        addRemarks(document);
      }
      
      // comments
      if(prefs.getBoolean("comments", true)){
        // The break depends on the preferences, not on what was written. With "remarks" on but no
        // remark text, no page is started here.
        if(!prefs.getBoolean("differences", true) && !prefs.getBoolean("remarks", true)) document.newPage();
        if(session.hasComments()) addComments(document);
        if(session.hasObservations()) addObservations(document);
      }
     
      // new page for shortreport
      if(prefs.getBoolean("report", true)){
        // The short report and the additional notes each start on a fresh page.
        document.newPage();
        addReport(document);
      
        document.newPage();
        addAdditionalComments(document);
      }
      
      // close the document
      document.close();
    } catch (FileNotFoundException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    } catch (DocumentException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    }
  }


  
  /**
   * Builds the two-column label/value table of personal and test data. Out-of-range codes are
   * first reset to 0 on the model objects themselves, so the array lookups below cannot go out of
   * bounds.
   */
  private PdfPTable getPersonTable(){
    String[] grade = new String[]{"---", "1", "2", "3"};
    // School year must be 0 to 3 to index grade, where 0 prints "---".
    if(session.getSchoolYear() < 0 || session.getSchoolYear() >= grade.length) session.setSchoolYear( 0 );
    // Sex codes 0 to 2 are accepted before TestLabel.SEX is indexed.
    if(person.getSex() < 0 || person.getSex() > 2 ) person.setSex( 0 );
    if(person.getHandedness() < 0 || person.getHandedness() >= TestLabel.HANDEDNESS.length) person.setHandedness( 0 );

   
    float[] colsWidth = {2f, 4f};
    PdfPTable table = new PdfPTable(colsWidth);
    table.setWidthPercentage(100);

    // person data
    table.addCell(itext.getCellContent("Name des Kindes:", Element.ALIGN_RIGHT));
    table.addCell(itext.getCellContent(person.getName(), Element.ALIGN_LEFT));
    table.addCell(itext.getCellContent("Geschlecht", Element.ALIGN_RIGHT));
    table.addCell(itext.getCellContent( TestLabel.SEX[person.getSex()], Element.ALIGN_LEFT));
    table.addCell(itext.getCellContent("Jahrgang", Element.ALIGN_RIGHT));
    table.addCell(itext.getCellContent( grade[session.getSchoolYear()], Element.ALIGN_LEFT));
    table.addCell(itext.getCellContent("Händigkeit:", Element.ALIGN_RIGHT));
    table.addCell(itext.getCellContent( TestLabel.HANDEDNESS[person.getHandedness()], Element.ALIGN_LEFT));
        
    // Test information
    if( session.getSchool().length() > 0 ){
        table.addCell(itext.getCellContent("Schule/Kindergarten:", Element.ALIGN_RIGHT));
        PdfPCell cell = itext.getCellContent(session.getSchool(), Element.ALIGN_LEFT);
        cell.setBorderColorBottom(Color.BLACK);
        table.addCell(cell);
    }
    if( person.getParents().length() > 0 ){
        table.addCell(itext.getCellContent("Eltern/Erziehungsber.:", Element.ALIGN_RIGHT));
        PdfPCell cell = itext.getCellContent(person.getParents(), Element.ALIGN_LEFT);
        cell.setBorderColorBottom(Color.BLACK);
        table.addCell(cell);
    }
    if( session.getTester().length() > 0 ){
        table.addCell(itext.getCellContent("Testleiter/-in:", Element.ALIGN_RIGHT));
        PdfPCell cell = itext.getCellContent(session.getTester(), Element.ALIGN_LEFT);
        cell.setBorderColorBottom(Color.BLACK);
        table.addCell(cell);
    }
    if( session.getLocation().length() > 0 ){
        table.addCell(itext.getCellContent("Testort:", Element.ALIGN_RIGHT));
        PdfPCell cell = itext.getCellContent(session.getLocation(), Element.ALIGN_LEFT);
        cell.setBorderColorBottom(Color.BLACK);
        table.addCell(cell);
    }
    
    return table;
  }
  
  /**
   * Builds a header row plus three date rows in year/month/day order; the computed age row is
   * tinted to stand out.
   */
  private PdfPTable getSectionA(){
    float[] colsWidth = {2f, 1f, 1f, 1f};
    PdfPTable table = new PdfPTable(colsWidth);
    table.setWidthPercentage(100);
    table.addCell( itext.getCellContent( "", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( "Jahr", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( "Monat", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( "Tag", Element.ALIGN_CENTER ));
    int[] testday = session.getTestDay();
    int[] age = session.getAge();
    int[] birthday = person.getBirthDay();
    table.addCell( itext.getBorderCell( "Tag der Testung", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( (testday[0]) + "", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( (testday[1]) + "", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( (testday[2]) + "", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( "Geburtsdatum", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( (birthday[0]) + "", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( (birthday[1]) + "", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( (birthday[2]) + "", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( "Lebensalter", Element.ALIGN_CENTER ));
    PdfPCell cell = itext.getBorderCell( (age[0]) + "", Element.ALIGN_CENTER );
    cell.setBackgroundColor(itext.HEADLINE_COLOR_ULTRALIGHT);
    table.addCell( cell );
    cell = itext.getBorderCell( (age[1]) + "", Element.ALIGN_CENTER );
    cell.setBackgroundColor(itext.HEADLINE_COLOR_ULTRALIGHT);
    table.addCell( cell );
    cell = itext.getBorderCell( (age[2]) + "", Element.ALIGN_CENTER );
    cell.setBackgroundColor(itext.HEADLINE_COLOR_ULTRALIGHT);
    table.addCell( cell );
        
    return table;
  }
  
  
  
  @Override
  public void onCloseDocument(PdfWriter writer, Document document) {
    // Runs once when the document is closed. The page number is then one past the last page, so
    // after 3 pages it reads 4 and the template receives "3".
    total.beginText();
    total.setFontAndSize(helv, 8);
    total.setTextMatrix(0,0);
    total.showText(String.valueOf(writer.getPageNumber() - 1));
    total.endText();       
  } 
  
  @Override
  public void onEndPage(PdfWriter writer, Document document) {
    // Draws "Seite N von " right-aligned so that it ends one digit-width before the right margin,
    // where the shared total template is placed; the name line goes at the left margin on the same
    // baseline.
    PdfContentByte cb = writer.getDirectContent();
    cb.saveState();
    String text = "Seite " + writer.getPageNumber() +" von ";
    // The baseline sits 8 points below the bottom margin, inside the 20-point margin area.
    float textBase = document.bottom() - 8F;
    float textSize = helv.getWidthPoint(text, 8);
    // Width of one "0" at 8 points (4.448 in Helvetica) is the room kept for the page total. A
    // total of 10 or more pages is wider than this gap.
    float adjust = helv.getWidthPoint("0", 8);
    cb.beginText();
    cb.setFontAndSize(helv, 8);
    cb.setTextMatrix(document.right() - textSize - adjust, textBase);
    cb.showText(text);
    // copyright footer
    cb.setTextMatrix(document.left(), textBase);
    cb.showText("© Beispielverlag AG; Protokollbogen von " + person.getFirstName() + " " + person.getLastName());
    cb.endText();
    cb.addTemplate(total, document.right() - adjust, textBase);
    cb.restoreState();
  }
    
  @Override
  public void onOpenDocument(PdfWriter writer, Document document) {
    // Must run before the first onEndPage, which places this template on every page.
    total = writer.getDirectContent().createTemplate(100, 100);
    // The bounding box reaches below and left of the origin so the count's glyphs, drawn at (0,0),
    // are not clipped.
    total.setBoundingBox(new Rectangle(-20, -20, 100, 100));
    try {
      helv = BaseFont.createFont("Helvetica", BaseFont.WINANSI, false);
    } catch (Exception e) {
      // The overridden callback cannot throw checked exceptions, so font loading errors are
      // wrapped in iText's runtime converter.
      throw new ExceptionConverter(e);
    }
  }  
  
  /**
   * Builds the raw-score to scaled-score table: one row per subtest with its raw value and scaled
   * score placed in the columns marked by activeCell, then one row of scale sums and one row of
   * scale labels.
   */
  private PdfPTable getSectionB(){
    PdfPCell grayCell = itext.getBorderCell( " ", Element.ALIGN_CENTER );
    grayCell.setBackgroundColor( itext.LIGHT_GRAY);
    PdfPTable table;
    // Band 0 has 2 + 5 = 7 columns and band 1 has 2 + 6 = 8. The "Wertpunkte" header spans all
    // score columns so the header row is complete.
    if(small == 0){
      float[] colsWidth = {4f, 2f, 1f, 1f, 1f, 1f, 1f};
      table = new PdfPTable(colsWidth);
      table.setWidthPercentage(100);
      table.addCell( itext.getBorderCell( "Untertest", Element.ALIGN_CENTER ));
      table.addCell( itext.getBorderCell( "Rohwert", Element.ALIGN_CENTER ));
      PdfPCell cell = itext.getBorderCell( "Wertpunkte", Element.ALIGN_CENTER );
      cell.setColspan(5);
      table.addCell( cell );
    } else {
      float[] colsWidth = {6f, 2f, 1f, 1f, 1f, 1f, 1f, 1f};
      table = new PdfPTable(colsWidth);
      table.setWidthPercentage(100);
      table.addCell( itext.getBorderCell( "Untertest", Element.ALIGN_CENTER ));
      table.addCell( itext.getBorderCell( "Rohwert", Element.ALIGN_CENTER ));
      PdfPCell cell = itext.getBorderCell( "Wertpunkte", Element.ALIGN_CENTER );
      cell.setColspan(6);
      table.addCell( cell );
    }
    for(int i = 0; i < TestLabel.SUBTEST[small].length; i++){
      String raw = "";
      String index = "";
      // Negative raw or scaled values mean "not available" and leave the cell blank.
      if( session.getRawData(i) > -1 ) raw = (session.getRawData(i)) + "";
      if( session.getIndexData(i) > -1 ) index = (session.getIndexData(i)) + "";
      table.addCell( itext.getBorderCell( TestLabel.SUBTEST[small][i], Element.ALIGN_CENTER ));
      table.addCell( itext.getBorderCell( raw, Element.ALIGN_CENTER ));
      // Loop bounds come from TestLabel.SUBTEST while cells are read from activeCell, so both must
      // have the same number of rows for the band.
      for(int j = 0; j < activeCell[small][i].length; j++){
        if(activeCell[small][i][j]){
          String index2 = index;
          if (optionalTest[small][i][j]) index2 = "(" + index + ")";
          table.addCell( itext.getBorderCell( index2, Element.ALIGN_CENTER ));
        } else {
          table.addCell( grayCell );
        }
      }
    }
    // The label spans 3 columns, and one cell per scale fills the rest. A full row therefore needs
    // 4 scales in band 0 (3 + 4 = 7) and 5 in band 1 (3 + 5 = 8).
    PdfPCell footerCell = itext.getBorderCell( "Wertpunktsumme", Element.ALIGN_RIGHT );
    footerCell.setColspan(3);
    table.addCell( footerCell );
    
    for(int i = 0; i < TestLabel.SCALE[small].length; i++){
      PdfPCell cell;
      // The length check keeps the loop from reading past the session's scale array; missing or
      // negative sums become blank cells.
      if(i < session.getIndexScale().length && session.getIndexScale(i).getSumm() > -1)
        cell = itext.getBorderCell( session.getIndexScale(i).getSumm() + "", Element.ALIGN_CENTER );
      else cell = itext.getBorderCell( "", Element.ALIGN_CENTER );
      // The last scale is tinted gray and all others get the headline tint, matching the
      // full-scale row in section C.
      if (i < TestLabel.SCALE[small].length-1) cell.setBackgroundColor( itext.HEADLINE_COLOR_ULTRALIGHT );
      else cell.setBackgroundColor( itext.ULTRALIGHT_GRAY );
      table.addCell(cell);
    }
    
    footerCell = itext.getBorderCell( " ", Element.ALIGN_RIGHT );
    footerCell.setColspan(3);
    table.addCell( footerCell );
    for(int i = 0; i < TestLabel.SCALE[small].length; i++){
      PdfPCell cell = itext.getBorderCellSmall( TestLabel.SCALE[small][i], Element.ALIGN_CENTER );
      table.addCell( cell );
    }
   
    
    return table;
  }
  
  /**
   * Renders the scaled-score profile chart as an image. Subtest abbreviations are grouped per
   * scale, with parenthesised names for the optional subtests. Band 0 uses two scales and band 1
   * four.
   */
  private Image getSectionD(){
    String[][] subtest;
    String[] scale;
    if(small == 0){
      String[][] subtestNames = { {"PW", "AW", "(AK)"}, {"MT", "FL"} };
      subtest = subtestNames;
      String[] scaleNames = {"VT", "HT"};
      scale = scaleNames;
    } else {
      String[][] subtestNames = { {"AW", "WT", "BEN", "(AV)", "(GF)"}, {"MT", "MZ", "BK", "(BE)", "(FL)" }, {"SYS", "SK"}, {"PW", "AK"} };
      subtest = subtestNames;
      String[] scaleNames = {"Verbalteil", "Handlungsteil", "VG", "AS"};
     scale = scaleNames;
    }
    ValuepointProfile vp = new ValuepointProfile(scale, subtest, session.getGroupedIndexValues(), small);
    
    try {
      Image image;
      // convert image to grayscale if requested
      boolean color = prefs.getBoolean( "color", true );
      // With the "color" preference off, the chart is converted to grayscale before it is turned
      // into a PDF image.
      if(!color) image = Image.getInstance(ImageTools.convertToGray(vp.getImage()), null);
      else image = Image.getInstance(vp.getImage(), null);
      return image;
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    } catch (BadElementException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    }
    // Reached only after an error dialog; the caller then receives null instead of an image.
    return null;
  }
  
  
  /**
   * Renders the IQ profile chart. For each scale it collects the IQ value and the lower and upper
   * confidence bounds at the session's confidence level, then builds the chart from these parallel
   * arrays.
   */
  private Image getSectionE(){
    String[] scale;
    if(small == 0) {
      String[] scaleNames = { "VT-IQ", "HT-IQ", "AS-IQ", "Gesamt-IQ"};
      scale = scaleNames;
    } else {
      String[] scaleNames = {"VT-IQ", "HT-IQ", "VG-IQ", "AS-IQ", "Gesamt-IQ"};
      scale = scaleNames;
    }
    // assemble data
    int[] values = new int[scale.length];
    int[] lowervalues = new int[scale.length];
    int[] uppervalues = new int[scale.length];
    int conf = session.getConfidence();
    // Scale i in the label array must correspond to session.getIndexScale(i); there is no length
    // check here.
    for (int i = 0; i < values.length; i++) {
      values[i] = session.getIndexScale(i).getIndex();
      lowervalues[i] = session.getIndexScale(i).getConfidenceMin(conf);
      uppervalues[i] = session.getIndexScale(i).getConfidenceMax(conf);
    }
    
    IndexScaleProfile isp = new  IndexScaleProfile(scale, values, lowervalues, uppervalues);
    
    try {
      Image image;
      // convert image to grayscale if requested
      boolean color = prefs.getBoolean( "color", true );
      if(!color) image = Image.getInstance(ImageTools.convertToGray(isp.getImage()), null);
      else image = Image.getInstance(isp.getImage(), null);
      return image;
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    } catch (BadElementException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    }
    return null;
  }
  
  /**
   * Builds the difference-analysis section as a two-column frame. The narrow left cell holds a
   * label (empty for the header, rotated for "Skalenebene" and for "Unter-\ntestnebene"), and the
   * wide right cell holds a 7-column table. A label and its table are added only when their
   * difference array is non-empty.
   */
  private PdfPTable getSectionF(){    
    boolean color = prefs.getBoolean("color", true);
    // this table is a two cell row table
    PdfPTable borderTable = new PdfPTable(new float[]{0.5f, 9.4f,});
    borderTable.setWidthPercentage(100);
    borderTable.getDefaultCell().setBorderWidth(0);
    
    Paragraph p = new Paragraph("", itext.WHITE_TABLE_HEADLINE);
    p.setAlignment( Element.ALIGN_CENTER );
    p.setAlignment( Element.ALIGN_BOTTOM );
    PdfPCell cell = new PdfPCell(p);
    if(color) cell.setBackgroundColor(itext.HEADLINE_COLOR_LIGHT);
    else cell.setBackgroundColor(Color.WHITE);
    cell.setHorizontalAlignment( Element.ALIGN_CENTER );
    PdfPTable nestedTable4 = new PdfPTable(new float[]{0.5f});
    nestedTable4.addCell(cell);
    // An empty coloured cell is placed beside the header table so the frame's first row is
    // complete.
    borderTable.addCell(nestedTable4);
    
    // headline table
    float[] colsWidth = {3f, 1f, 1f, 1f, 1f, 1.4f, 1f};
    PdfPTable nestedTable0 = new PdfPTable(colsWidth);
    nestedTable0.setWidthPercentage(100);
    // scale difference table
    PdfPTable nestedTable1 = new PdfPTable(colsWidth);
    nestedTable1.setWidthPercentage(100);
    // set default cell style for nestedTable1
    nestedTable1.getDefaultCell().setBorderWidth( 0.0f );
    if(color) nestedTable1.getDefaultCell().setBackgroundColor(itext.HEADLINE_COLOR_LIGHT );
    else nestedTable1.getDefaultCell().setBackgroundColor(Color.WHITE);
    String[] headline = {"Skala/Untertest", "Wert 1", "Wert 2", "Differenz", "Kritischer\nWert", "Statistische\nSignifikanz\n(Ja) oder (Nein)", "Grundrate\nin der\nStichprobe"};    
    for(int i = 0; i < headline.length; i++){
      Paragraph p1 = new Paragraph( headline[i], itext.WHITE_TABLE_HEADLINE );
      p1.setAlignment( Element.ALIGN_CENTER );
      p1.setAlignment( Element.ALIGN_BOTTOM );
      cell = new PdfPCell(p1);
      if(color) cell.setBackgroundColor(itext.HEADLINE_COLOR_LIGHT);
      else cell.setBackgroundColor(Color.WHITE);
      cell.setHorizontalAlignment( Element.ALIGN_CENTER );
      nestedTable0.addCell( cell );
    }
    
    // add headlines
    borderTable.addCell( nestedTable0 );
    DifferenceValue[] scaleDifference = session.getScaleDifference();
    if(scaleDifference.length > 0){
      Paragraph p1 = new Paragraph("Skalen-\nebene", itext.WHITE_TABLE_HEADLINE );
      cell = new PdfPCell(p1);
      cell.setBackgroundColor( Color.GRAY );
      cell.setHorizontalAlignment( Element.ALIGN_CENTER );
      // The label is rotated 90° so it reads vertically alongside the rows it belongs to.
      cell.setRotation(90);
      PdfPTable nestedTable41 = new PdfPTable(new float[] {0.5f});
      nestedTable41.addCell(cell);
      borderTable.addCell(nestedTable41);
      
      for(int i = 0; i < scaleDifference.length; i++){
        nestedTable1.addCell( itext.getBorderCell(scaleDifference[i].getScale1() + " - " + scaleDifference[i].getScale2(), Element.ALIGN_LEFT) );
        if(scaleDifference[i].getValue1() > -1) nestedTable1.addCell( itext.getBorderCell(scaleDifference[i].getValue1() + "", Element.ALIGN_CENTER) );
        else nestedTable1.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        if(scaleDifference[i].getValue2() > -1) nestedTable1.addCell( itext.getBorderCell(scaleDifference[i].getValue2() + "", Element.ALIGN_CENTER) );
        else nestedTable1.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        // For entries that are not valid, the difference, critical value, significance and base
        // rate are all left blank.
        if(scaleDifference[i].isValid()) nestedTable1.addCell( itext.getBorderCell(scaleDifference[i].getDifference() + "", Element.ALIGN_CENTER) );
        else nestedTable1.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        // A valid entry with a negative critical value prints "k. A." instead of the number.
        if(scaleDifference[i].getCriticalValue() > -1 && scaleDifference[i].isValid()) nestedTable1.addCell( itext.getBorderCell(scaleDifference[i].getCriticalValue() + "", Element.ALIGN_CENTER) );
        else if(scaleDifference[i].isValid()) nestedTable1.addCell( itext.getBorderCell("k. A.", Element.ALIGN_CENTER) );
        else nestedTable1.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        if(scaleDifference[i].isValid()) nestedTable1.addCell( itext.getBorderCell(scaleDifference[i].significanceText(), Element.ALIGN_CENTER) );
        else nestedTable1.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        String baserate ="";
        // The base rate is printed only for a non-zero difference with a positive rate. For
        // example, a rate of 12.5 prints as "12.5" (with the locale's separator); a valid entry
        // with a zero difference prints "k. A.".
        if(scaleDifference[i].getDifference() != 0 && scaleDifference[i].getBaserate() > 0 && scaleDifference[i].isValid()) baserate = df1.format(scaleDifference[i].getBaserate());
        else if(scaleDifference[i].isValid()) baserate = "k. A.";
        nestedTable1.addCell( itext.getBorderCell(baserate, Element.ALIGN_CENTER) );
      }
      borderTable.addCell( nestedTable1 );
    } 
    
    // subtest difference table
    PdfPTable nestedTable2 = new PdfPTable(colsWidth);
    nestedTable2.setWidthPercentage(100);
    // set white cellstyle
    nestedTable1.getDefaultCell().setBorderWidth( 0.0f );
    nestedTable1.getDefaultCell().setBorderColor(Color.WHITE);
    nestedTable1.getDefaultCell().setBackgroundColor(Color.WHITE);
    
    DifferenceValue[] subtestDifference = session.getSubtestDifference();
    if(subtestDifference.length > 0){
      Paragraph p1 = new Paragraph("Unter-\ntestnebene", itext.WHITE_TABLE_HEADLINE );
      cell = new PdfPCell(p1);
      cell.setBackgroundColor(Color.GRAY);
      cell.setHorizontalAlignment(Element.ALIGN_CENTER);
      cell.setRotation(90);
      PdfPTable nestedTable41 = new PdfPTable(new float[] {0.5f});
      nestedTable41.addCell(cell);
      borderTable.addCell(nestedTable41);
      for(int i = 0; i < subtestDifference.length; i++){
        // Subtest pairs are joined with " vs. ", while scale pairs use " - ".
        nestedTable2.addCell( itext.getBorderCell(subtestDifference[i].getScale1() + " vs. " + subtestDifference[i].getScale2(), Element.ALIGN_LEFT) );
        if(subtestDifference[i].getValue1() > -1) nestedTable2.addCell( itext.getBorderCell(subtestDifference[i].getValue1() + "", Element.ALIGN_CENTER) );
        else nestedTable2.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        if(subtestDifference[i].getValue2() > -1) nestedTable2.addCell( itext.getBorderCell(subtestDifference[i].getValue2() + "", Element.ALIGN_CENTER) );
        else nestedTable2.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        if(subtestDifference[i].isValid()) nestedTable2.addCell( itext.getBorderCell(subtestDifference[i].getDifference() + "", Element.ALIGN_CENTER) );
        else nestedTable2.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        if(subtestDifference[i].getCriticalValue() > -1 && subtestDifference[i].isValid()) nestedTable2.addCell( itext.getBorderCell(subtestDifference[i].getCriticalValue() + "", Element.ALIGN_CENTER) );
        else if(subtestDifference[i].isValid()) nestedTable2.addCell( itext.getBorderCell("k. A.", Element.ALIGN_CENTER) );
        else nestedTable2.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        if(subtestDifference[i].isValid()) nestedTable2.addCell( itext.getBorderCell(subtestDifference[i].significanceText(), Element.ALIGN_CENTER) );
        else nestedTable2.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
        // The base-rate column is always left blank at subtest level, keeping each row at 7 cells.
        nestedTable2.addCell( itext.getBorderCell("", Element.ALIGN_CENTER) );
      }
      borderTable.addCell( nestedTable2 );
      return borderTable;
    }
    return borderTable;
  }
  
  
  /**
   * Builds the IQ conversion table, one row per scale: sum of scaled scores, IQ, percentile rank
   * and confidence interval. Each row's five cells are prepared in the reused array and added
   * together.
   */
  private PdfPTable getSectionC(){
    PdfPCell cell[] = {new PdfPCell(), new PdfPCell(), new PdfPCell(), new PdfPCell(), new PdfPCell()};
    PdfPCell grayCell = itext.getBorderCell( " ", Element.ALIGN_CENTER );
    grayCell.setBackgroundColor( itext.LIGHT_GRAY);
    float[] colsWidth = {3f, 3f, 2f, 2f, 3f};
    PdfPTable table = new PdfPTable(colsWidth);
    table.setWidthPercentage(100);
    table.addCell( itext.getBorderCell( "Skala", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( "Wertpunkt-\nsumme", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( "IQ-Wert", Element.ALIGN_CENTER ));
    table.addCell( itext.getBorderCell( "Prozent-\nrang", Element.ALIGN_CENTER ));
    int confidence = session.getConfidence();
    // Confidence code 0 means a 90% interval; any other code means 95%.
    if(confidence == 0) confidence = 90;
    else confidence = 95;
    table.addCell( itext.getBorderCell( confidence + "%" + "\nVertrauens-\nintervall", Element.ALIGN_CENTER ));
    for(int i = 0; i < TestLabel.SCALE[small].length; i++){
      String text = "";
      if(session.getIndexScale(i).getSumm() > -1) text = "k. A.";
      cell[0] = itext.getBorderCell( TestLabel.SCALE_LONG[small][i], Element.ALIGN_LEFT );
      if(i < session.getIndexScale().length && session.getIndexScale(i).getSumm() > -1) cell[1] = itext.getBorderCell( session.getIndexScale(i).getSumm() + "", Element.ALIGN_CENTER );
      else cell[1] = itext.getBorderCell( text, Element.ALIGN_CENTER );
      cell[1].setBackgroundColor( itext.HEADLINE_COLOR_ULTRALIGHT);
      if(i < session.getIndexScale().length && session.getIndexScale(i).getIndex() > -1) cell[2] = itext.getBorderCell( session.getIndexScale(i).getIndex() + "", Element.ALIGN_CENTER );
      else cell[2] = itext.getBorderCell( text, Element.ALIGN_CENTER );
      if(i < session.getIndexScale().length && session.getIndexScale(i).getPercentValue() >= 0){
        String text1 = df1.format(session.getIndexScale(i).getPercentValue());
        // Extreme ranks are capped in the display: 99.95 prints "> 99,9" and 0.05 prints "< 0,1";
        // values in between use one decimal, for example 84.1.
        if (session.getIndexScale(i).getPercentValue() > 99.9) text1 = "> 99,9";
        else if (session.getIndexScale(i).getPercentValue() < 0.1) text1 = "< 0,1";
        cell[3] = itext.getBorderCell( text1, Element.ALIGN_CENTER );
      } else cell[3] = itext.getBorderCell( text, Element.ALIGN_CENTER );
      int uppervalue = -1;
      int lowervalue = -1;
      try {
        uppervalue = session.getIndexScale(i).getConfidenceMax(session.getConfidence());
        lowervalue = session.getIndexScale(i).getConfidenceMin(session.getConfidence());
      } catch (Exception ex) {}
      if(uppervalue >=0 && lowervalue >= 0) cell[4] = itext.getBorderCell( lowervalue + "-" + uppervalue, Element.ALIGN_CENTER );
      else cell[4] = itext.getBorderCell( text, Element.ALIGN_CENTER );
      
      for(int j = 0; j < cell.length; j++){
        // The last scale row is tinted gray, and all rows use a fixed 25-point height with
        // vertically centred content.
        if(i == TestLabel.SCALE[small].length-1) cell[j].setBackgroundColor( itext.ULTRALIGHT_GRAY );
        cell[j].setFixedHeight(25F);
        cell[j].setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell( cell[j] );
      }
    }
    return table;
  }
  
  /**
   * Writes the prose short report: an introduction with birth date, test date and age, a numbered
   * list with one paragraph per scale, and, when the last scale has a result, a summary of the
   * overall result.
   */
  private void addReport(Document document){
    try {
      document.add(itext.getBigHeadline("Kurzreport\n\n"));
      StringBuilder text = new StringBuilder();
      text.append(person.getFirstName() + " " + person.getLastName() + ", geboren am " + person.getBirthDay(2) + "." + person.getBirthDay(1) + "." + person.getBirthDay(0) + ", wurde am " + session.getTestDay(2) + "." + session.getTestDay(1) + "." + session.getTestDay(0) +" mit dem Intelligenzdiagnostikum Wechsler Preschool and Primary Scale of Intelligence - Third Edition (WPPSI-III) getestet. ");
      text.append("Das Testalter betrug zum Testzeitpunkt " + session.getAge(0) + " Jahre und " + session.getAge(1) + " Monat(e).\n\n");
      text.append("Dabei wurden die folgenden Ergebnisse erzielt:\n");
      Paragraph paragraph = itext.getText(text.toString(), Element.ALIGN_LEFT);
      document.add(paragraph);
      
      IndexValue[] iv = session.getIndexScale();
      // A numbered list with a 20-point indent.
      List list = new List(true, 20);
      for(int i = 0; i < TestLabel.SCALE_LONG[small].length; i++){
        ListItem item = null;
        int index = -1;
        try {
          // A missing or unreadable entry keeps index at −1 and produces the "no results" item
          // instead of failing.
          index = iv[i].getIndex();
        } catch (Exception ex) {}
        if(index < 0){
          // Removing "-\n" joins words that the long labels split with a hyphen for the narrow
          // table cells.
          item = new ListItem(TestLabel.SCALE_LONG[small][i].replaceAll("-\n", "") + ": Keine Ergebnisse vorhanden.\n\n", itext.TEXT);
        }
        else {
          int confidence = session.getConfidence();
          if(confidence == 0) confidence = 90;
          else confidence = 95;
          String itemText = TestLabel.SCALE_LONG[small][i].replaceAll("-\n", "") + " (" + TestLabel.SCALE[small][i]+ "): ";
          if(TestLabel.SHORT_SCALE_EXPLANATION[small][i].length() > 0) itemText += TestLabel.SHORT_SCALE_EXPLANATION[small][i] + " ";
          String pr = "";
          if(iv[i].getPercentValue() < 0.1) pr = "< 0,1 %";
          else if(iv[i].getPercentValue() > 99.9) pr = "> 99,9 %";
          else pr = df1.format(iv[i].getPercentValue());
          itemText += person.getFirstName() + " erzielte in diesem Index einen IQ-Wert von " + iv[i].getIndex() + " ( " + confidence + "%-Vertrauensintervall: " + iv[i].getConfidenceMin(session.getConfidence()) + " - " + iv[i].getConfidenceMax(session.getConfidence()) + "). "+ "Dieses Ergebnis entspricht einem Prozentrang von " + pr + ". Dabei handelt es sich um ein " + TestLabel.getFlectedInterpretation2(iv[i].getIndex()) + " Ergebnis.\n\n";
          item = new ListItem(itemText, itext.TEXT);
        }
        list.add(item);
      }
      document.add( list );
      // The last index entry is taken as the overall result; the discrepancy flag adds a caution
      // about interpreting it.
      if (iv[iv.length-1].getIndex() > -1){
        document.add( itext.getBigText("\n\nZusammenfassung des Gesamtergebnisses", Element.ALIGN_LEFT) );
        String finalText = person.getFirstName() + " " + person.getLastName() + " verfügt über eine " + TestLabel.getInterpretation(iv[iv.length-1].getIndex()) + " ausgeprägte Gesamtintelligenz.";
        if (session.isHighlyDiscrepant())
          finalText += " Aufgrund hoher Diskrepanzen zwischen den Skalen sollte der Gesamt-IQ nur eingeschränkt interpretiert werden.";
        document.add( itext.getText(finalText, Element.ALIGN_LEFT) ); 
      }
    } catch (DocumentException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Lists the evaluation remarks, one bullet per line of the remark text. A blank line between
   * remarks gives an empty bullet.
   */
  private void addRemarks(Document document){
    try {
      document.add( itext.getHeadline("\nAnmerkungen zur Testauswertung\n\n"));
      document.add( itext.getText("Bei der Testauswertung wurden folgende Aspekte berücksichtigt:", Element.ALIGN_LEFT) );
      String[] problems = session.getRemarks().split("\n");
      // An unnumbered list with a 10-point indent.
      List list = new List(false, 10);
      for(int i = 0; i < problems.length; i++){
        ListItem item = new ListItem(problems[i], itext.TEXT);
        list.add(item);
      }
      document.add( list );
    } catch (DocumentException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Prints each non-empty comment under its category title; comments[i] pairs with
   * TestLabel.COMMENTS[i] by position.
   */
  private void addComments(Document document){
    try {
      document.add( itext.getHeadline("\n\nVerhaltensbeobachtungen\n\n") );
      String[] comments = session.getComments();
      for(int i = 0; i < comments.length; i++){
        if(comments[i].length() > 0){
          document.add( itext.getBigText(TestLabel.COMMENTS[i], Element.ALIGN_LEFT) );
          document.add( itext.getText(comments[i], Element.ALIGN_LEFT) );
        }
      }
    } catch (DocumentException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Lays out the rated observation categories in a 4-column table, numbering each by its category
   * position so the numbers stay stable when unrated ones are skipped.
   */
  private void addObservations(Document document){
    try {
      document.add( itext.getHeadline("\n\nVerhaltensbeobachtungen während der Testung\n\n") );
      int[] observations = session.getObservation();
      PdfPCell cell;
      Phrase phrase1, phrase2;
      PdfPTable table = new PdfPTable(4);
      for(int i = 0; i < observations.length; i++){
        // −1 means not rated. Label lookup is shifted by one, so a rating of 0 shows
        // OBSERVATION_LABELS[i][1].
        if(observations[i] > -1){
          phrase1 = new Phrase((i+1) + ". " + TestLabel.OBSERVATION_CATEGORIES[i], itext.BOLD_TEXT);
          phrase2 = new Phrase(TestLabel.OBSERVATION_LABELS[i][observations[i]+1] + "\n\n", itext.TEXT);
          cell = new PdfPCell();
          cell.addElement(phrase1);
          cell.addElement(phrase2);
          cell.setBorderColor(Color.WHITE);
          table.addCell(cell);
        }
      }
      // iText drops an incomplete last row, so it is filled with empty cells, white-bordered as well.
      table.getDefaultCell().setBorderColor(Color.WHITE);
      table.completeRow();
      table.setWidthPercentage(100);
      document.add(table);
      // The free-text remark is appended below the table only when it is non-empty.
      if(session.getAdditionalComment().length() > 0){
        document.add( new Phrase("\n\nWeitere Bemerkungen:\n", itext.BOLD_TEXT ));
        document.add( new Phrase(session.getAdditionalComment(), itext.TEXT));
      }
    } catch (DocumentException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Prints person notes and raw-score notes under their own headings. It returns early when both
   * are empty, but the page break made by the caller has already happened.
   */
  private void addAdditionalComments(Document document){
    if(person.getComment().length() == 0 && session.getReason().length() == 0) return;
    try {
      if( person.getComment().length() > 0){
        document.add( itext.getHeadline("Anmerkungen zur Person\n\n") );
        document.add( itext.getText(person.getComment(), Element.ALIGN_LEFT) );
      }
      if( session.getReason().length() > 0){
        // The empty headline adds vertical space between the two notes.
        document.add( itext.getHeadline("\n\n") );
        document.add( itext.getHeadline("Anmerkungen zu den Testrohwerten\n\n") );
        document.add( itext.getText(session.getReason(), Element.ALIGN_LEFT) );
      }
    } catch (DocumentException ex) {
      JOptionPane.showMessageDialog(null,"Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n" + ex.getLocalizedMessage(), "Fehler bei der Report-Generierung", JOptionPane.ERROR_MESSAGE);
    }
  }
}
