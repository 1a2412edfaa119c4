/*
 * Holds the record of one test session for a person: test date, age, tester details, raw and index
 * scores, scale and subtest difference results, and observations. Most members are plain accessors
 * that store and return the given arrays and objects themselves, so callers share them with this
 * object. Some setters normalise their input: they check the length of score arrays, replace null
 * entries with empty value objects and force flags to 0 or 1. A few helpers derive results from
 * the stored state, such as an age label, grouped index values and whether any observation or
 * large scale difference exists.
 */
package de.valmevel.wppsi3.data;

import de.valmevel.test.data.IndexValue;
import de.valmevel.wppsi3.data.differences.DifferenceValue;

public class TestSession
{
  /**
   * -1 marks an ID that has not been assigned yet.
   */
  private long testSessionID = -1;
  private long personID = -1;

  /**
   * getTestDayLabel prints these three slots in reverse index order, starting with index 2, joined
   * by dots and without zero padding.
   */
  private int[] testDay = {-1, -1, -1};
  /**
   * getAgeLabel prints index 0 as years and index 1 as months, and SessionComparator also reads
   * index 2.
   */
  private int[] age = {-1, -1, -1};
  private String tester = "";
  private String school = "";
  private String location = "";
  private int schoolYear = -1;
  private String remarks = "";
  private String reason = "";

  // Scores
  private int[] rawData = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  /**
   * The raw and index score arrays both have fourteen slots, and -1 marks an empty one.
   */
  private int[] indexValues = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  private IndexValue[] indexScale = new IndexValue[0];
  private int	confidence = 0;
  private int	comparison = 0;
  private int	significance = 0;
  private DifferenceValue[] scaleDifference = new DifferenceValue[0];
  private DifferenceValue[] subtestDifference = new DifferenceValue[0];

  // Beobachtungen
  private String[] comments = {"", "", "", "", "", "", "", "", ""};
  /**
   * Eight slots, and -1 means no entry; hasObservations counts any value above -1.
   */
  private int[] observation = {-1, -1, -1, -1, -1, -1, -1, -1};
  private String additionalComment = "";
  private long modification = 0;


  public int[] getAge() {return age;}
  public String getAgeLabel()
    {
    // Only a month count of exactly 1 takes the singular word, e.g. {4, 1} gives "4 Jahre, 1
    // Monat" and {4, 0} gives "4 Jahre, 0 Monate".
    if (age[1] == 1)
      return "" + age[0] + " Jahre, " + age[1] + " Monat";
    else
      return "" + age[0] + " Jahre, " + age[1] + " Monate";
    }
  public int  getAge(int index) {return age[index];}
  public void setAge(int[] age) {this.age = age;}

  public String getTester() {return tester;}
  public void setTester(String tester) {this.tester = tester;}

  public int[] getTestDay() {return testDay;}
  public int   getTestDay(int index) {return testDay[index];}
  public void  setTestDay(int[] testDay) {this.testDay = testDay;}
  public String getTestDayLabel() {return "" + testDay[2] + "." + testDay[1] + "." + testDay[0];}

  public String getReason() {return reason;}
  /**
   * True for any non-empty reason.
   */
  public boolean isReason() {if (reason.length() > 0) return true; else return false;}
  public void    setReason(String reason) {this.reason = reason;}

  public String getRemarks() {return remarks;}
  /**
   * Each call appends the text and a newline, so remarks build up until setRemarks replaces them.
   */
  public void   addRemarks(String text) {this.remarks += text + "\n";}
  public void   setRemarks(String remarks) {this.remarks = remarks;}

  public void setModification(long modification) {
    this.modification = modification;
  }

  public long getModification() {
    return modification;
  }

  public long getTestSessionID() {
    return testSessionID;
  }
  public void setTestSessionID(long v) {
    testSessionID = v;
  }


  public long getPersonID() {
    return personID;
  }
  public void setPersonID(long v) {
    personID = v;
  }



 public void setLocation(String location) {this.location = location;}


 public String getLocation() {return location;}
 public void setSchoolYear(int schoolYear) {this.schoolYear = schoolYear;}


 public int getSchoolYear() {return schoolYear;}
 /**
  * An array of any length other than 14 is ignored and the previous array stays, while a null
  * array throws NullPointerException at the length check.
  */
 public void setRawData(int[] rawData)
 {
  // Evtl. ist hier eine Exception sinnvoller
  if(rawData.length != 14) return;
  this.rawData = rawData;
 }

 public void setRawData(int index, int value)
 {
  // An index outside the array is ignored without any error.
  if(!(index >= 0 && index <= this.rawData.length-1)) return;

  this.rawData[index] = value;
 }

 public int[] getRawData() {return this.rawData;}
 public int   getRawData(int index) {return this.rawData[index];}

 /**
  * Unlike setRawData, a null array passes the length check and is stored.
  */
 public void setIndexData(int[] indexData)
 {
  // Evtl. ist hier eine Exception sinnvoller
  if(indexData != null && indexData.length != 14) return;
  indexValues = indexData;
 }
 public void setIndexData(int index, int value)
 {
  if(!(index >= 0 && index <= indexValues.length-1)) return;
  indexValues[index] = value;
 }

 public int[] getIndexData() {return this.indexValues;}
 public int   getIndexData(int index) {return this.indexValues[index];}

 public void setSchool(String school) {this.school = school;}
 public String getSchool()   {return this.school;}

 /**
  * Null slots are filled with new empty IndexValue objects inside the caller's own array, which is
  * then stored, so slots read back hold objects instead of null.
  */
 public void setIndexScale(IndexValue[] indexScale)
 {
  for(int index = 0; index < indexScale.length; index++)
  {
    if(indexScale[index] == null) indexScale[index] = new IndexValue();
  }
  this.indexScale = indexScale;
 }

 public void setIndexScale(int index, IndexValue value)
 {
  // Only indexes inside the current array are written, so setIndexScale(IndexValue[]) must size it
  // first; the default array is empty and takes no entries.
  if(!(index >= 0 && index <= this.indexScale.length-1)) return;

  if(value == null)
    this.indexScale[index] = new IndexValue();
  else
    this.indexScale[index] = value;
 }

 public IndexValue[] getIndexScale()         {return this.indexScale;}
 public IndexValue   getIndexScale(int index) {return this.indexScale[index];}

 public void setConfidence(int value)
 {
  // Any non-zero value is stored as 1, e.g. 5 becomes 1 and -3 becomes 1; the same rule applies to
  // comparison and significance.
  if (value == 0) this.confidence = value; else this.confidence = 1;
 }

 public int getConfidence() {return confidence;}

 public void setComparison(int value)
 {
  if (value == 0) this.comparison = value; else this.comparison = 1;
 }

 public int getComparison() {return comparison;}

 public void setSignificance(int value)
 {
  if (value == 0) this.significance = value; else this.significance = 1;
 }
 public int getSignificance() {return significance;}

 public DifferenceValue[] getScaleDifference() {return scaleDifference;}

 public void setScaleDifference(DifferenceValue[] values) {
  // Null slots are replaced the same way as in setIndexScale, inside the caller's array.
  for(int i = 0; i < values.length; i++)
    if(values[i] == null) values[i] = new DifferenceValue();

  this.scaleDifference = values;
 }

 public DifferenceValue[] getSubtestDifference() {return subtestDifference;}

 public void setSubtestDifference(DifferenceValue[] values) {
  for(int i = 0; i < values.length; i++)
    if(values[i] == null) values[i] = new DifferenceValue();

  this.subtestDifference = values;
 }

 // --------- Beobachtungen

 // Verhalten
 public void setComments(String[] aComment) {
   comments = aComment;
 }

 public void setComments(Object[] aComment) {
   // Copies into the existing nine-slot array, and slots beyond the input's length keep their old
   // text. More than nine entries throws ArrayIndexOutOfBoundsException, and a non-String element
   // throws ClassCastException.
   for(int i = 0; i < aComment.length; i++)
     comments[i] = (String) aComment[i];
 }

 public String[] getComments() {
   return comments;
 }

 // Merkmale
 public void setObservation(int[] aObservation) {
   observation = aObservation;
 }

 public void setObservation(Object[] aObservation) {
   // Copies into the existing eight-slot array in the same way, and each element must be an
   // Integer.
   for(int i = 0; i < aObservation.length; i++)
     observation[i] = ((Integer) aObservation[i]).intValue();

 }

 public int[] getObservation() {
   return observation;
 }

 public void setAdditionalComment(String additionalComment) {
   this.additionalComment = additionalComment;
 }

 public String getAdditionalComment() {
   return additionalComment;
 }

 // Ueberprufen, ob es ueberhaupt Beobachtungen gibt
 public boolean hasComments() {
   for(int i = 0; i < comments.length; i++)
   {
     if(comments[i].length() > 0) return true;
   }
   return false;
 }

 public boolean hasObservations() {
   for(int i = 0; i < observation.length; i++)
    if(observation[i] > -1) return true;

   // A non-empty additional comment also counts as an observation.
   if(additionalComment.length() > 0) return true;
   return false;
 }

 public int[][] getGroupedIndexValues() {
   // When age[0] is 3, only index values 0 to 4 are used, in two groups. Every other age uses all
   // fourteen values in four groups, e.g. vt then takes indexes 1, 3, 6, 8 and 10.
   if(age[0] == 3)
   {
     int[] vt = new int[] {indexValues[0], indexValues[2], indexValues[4]};
     int[] ht = new int[] {indexValues[1], indexValues[3]};
     return new int[][] {vt, ht};
   }
   else
   {
     int[] vt = new int[] {indexValues[1], indexValues[3], indexValues[6], indexValues[8], indexValues[10]};
     int[] ht = new int[] {indexValues[0], indexValues[2], indexValues[4], indexValues[9], indexValues[12]};
     int[] vg = new int[] {indexValues[5], indexValues[7]};
     int[] as = new int[] {indexValues[11], indexValues[13]};

     return new int[][] {vt, ht, vg, as};
   }
 }

public boolean isHighlyDiscrepant() {
    for(int i = 0; i < this.scaleDifference.length; i++){
        try{
         // Any scale difference whose absolute value is above 23 makes the session discrepant,
         // e.g. 110 - 85 = 25. A missing score gives -1, whose absolute value 1 never triggers
         // this. An entry that throws, such as a null slot, is skipped.
         if(Math.abs(scaleDifference[i].getDifference()) > 23) return true;
        } catch(Exception e) {}
    }
    return false;
 }
}
