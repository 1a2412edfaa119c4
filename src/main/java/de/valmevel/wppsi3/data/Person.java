package de.valmevel.wppsi3.data;

/**
 * A child whose tests are administered; the fields follow the columns of the table PERSON.
 * Text fields are never null on a new person, since the data stores call length() on them.
 */
public class Person
{
  private long id = -1;
  private String firstName = "";
  private String lastName = "";
  /** year, month, day */
  private int[] birthDay = {-1, -1, -1};
  private String comment = "";
  private int sex = 0;
  private String parents = "";
  private int handedness = 0;
  private long modification = 0;

  public long getId() {return id;}
  public void setId(long id) {this.id = id;}

  public String getFirstName() {return firstName;}
  public void setFirstName(String firstName) {this.firstName = firstName;}

  public String getLastName() {return lastName;}
  public void setLastName(String lastName) {this.lastName = lastName;}

  /**
   * @return first and last name, separated by a blank
   */
  public String getName() {return firstName + " " + lastName;}

  public int[] getBirthDay() {return birthDay;}
  public int getBirthDay(int index) {return birthDay[index];}
  public void setBirthDay(int[] birthDay) {this.birthDay = birthDay;}

  /**
   * @return the birthday as day.month.year without zero padding, e.g. 7.3.2015
   */
  public String getBirthDayString() {return "" + birthDay[2] + "." + birthDay[1] + "." + birthDay[0];}

  public String getComment() {return comment;}
  public void setComment(String comment) {this.comment = comment;}

  /** index into TestLabel.SEX */
  public int getSex() {return sex;}
  public void setSex(int sex) {this.sex = sex;}

  public String getParents() {return parents;}
  public void setParents(String parents) {this.parents = parents;}

  /** index into TestLabel.HANDEDNESS */
  public int getHandedness() {return handedness;}
  public void setHandedness(int handedness) {this.handedness = handedness;}

  /** epoch milliseconds of the last write */
  public long getModification() {return modification;}
  public void setModification(long modification) {this.modification = modification;}
}
