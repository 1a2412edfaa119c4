/*
 * Holds two scale names with their scores, a critical value and a base rate, and derives the
 * difference between the scores and whether it is significant. A score of -1 marks it as missing,
 * and a negative critical value means none was given.
 */
package de.valmevel.wppsi3.data.differences;

public class DifferenceValue {
    private String scale1 = "";
    private String scale2 = "";
    private int value1 = -1;
    private int value2 = -1;
    private float criticalValue = -1f;
    private float baserate = -1f;
    
    public DifferenceValue(){}
    
    public DifferenceValue(String scale1, String scale2, int value1, int value2, float criticalValue, float baserate){
        this.scale1 = scale1;
        this.scale2 = scale2;
        this.value1 = value1;
        this.value2 = value2;
        this.criticalValue = criticalValue; 
        this.baserate = baserate;
    }
    
    /**
     * Leaves baserate at its default of -1.
     */
    public DifferenceValue(String scale1, String scale2, int value1, int value2, float criticalValue){
        this.scale1 = scale1;
        this.scale2 = scale2;
        this.value1 = value1;
        this.value2 = value2;
        this.criticalValue = criticalValue; 
    }
    
    public String getScale1() {
        return scale1;
    }

    public void setScale1(String scale1) {
        this.scale1 = scale1;
    }

    public String getScale2() {
        return scale2;
    }

    public void setScale2(String scale2) {
        this.scale2 = scale2;
    }

    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

    public float getCriticalValue() {
        return criticalValue;
    }

    public void setCriticalValue(float criticalValue) {
        this.criticalValue = criticalValue;
    }

    public float getBaserate() {
        return baserate;
    }

    public void setBaserate(float baserate) {
        this.baserate = baserate;
    }
    
    public int getDifference(){
        // Returns -1 when either score is missing, which is also a real difference such as 9 - 10;
        // use isValid to tell the two cases apart.
        if((this.value1 == -1) || (this.value2 == -1)) return -1;
        
        return value1 - value2;
    }
    
    public boolean isSignificant(){
        // The difference must be strictly greater than the critical value, e.g. 12 - 7 = 5 gives
        // true against 3.2 and false against 5.0.
        if(Math.abs(this.getDifference()) > criticalValue) return true;
        
        return false;
    }
    
    public String significanceText(){
        // Returns empty text when no critical value is set, otherwise "Ja" or "Nein".
        if(criticalValue < 0f) return "";
        
        if(this.isSignificant()) return "Ja"; else return "Nein";

    }
    
    public boolean isValid(){
        // Only scores of 0 or above count as valid.
        if((value1 > -1) && (value2 > -1)) return true;
        
        return false;
    }
}
