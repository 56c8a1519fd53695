/*
 * Pairs an instant with a DefinedLevel that says how much of it was actually given. The level
 * passes unchanged through the plus methods, and only withDefinedLevel replaces it. Comparison is
 * either by exact instant or, when a level is given, by calendar fields down to that level.
 */
package net.sourceforge.fenrodor;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class PartialDate {

    private Date value;

    /**
     * Null when the one-argument constructor is used; equals and hashCode both handle that.
     */
    private DefinedLevel definedLevel;

    public PartialDate(Date value){
        this.value=value;
    }

    public PartialDate(Date value, DefinedLevel level){
        this.value=value;
        this.definedLevel=level;
    }

    @Override
    public String toString(){
        return value.toString();
    }

    public Date toDate(){
        return this.value;
    }

    public long getTime(){
        return this.value.getTime();
    }

    public DefinedLevel definedTo(){
        return this.definedLevel;
    }

    public Date getValue(){
        return this.value;
    }
    
    /**
     * Returns this when the level already matches; otherwise the new object shares the same Date,
     * which is not copied.
     */
    public PartialDate withDefinedLevel(DefinedLevel level){
        if(this.definedLevel==level)
            return this;
        else
            return new PartialDate(this.value,level);
    }

    /**
     * Equal only when both the instant and the level match, so the same instant at DAY and at
     * MONTH counts as two different values.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PartialDate other = (PartialDate) obj;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        if (definedLevel == null) {
            if (other.definedLevel != null)
                return false;
        } else if (!definedLevel.equals(other.definedLevel))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + ((definedLevel == null) ? 0 : definedLevel.hashCode());
        return result;
    }

    /**
     * Steps one millisecond while keeping the level, which converts between inclusive and
     * exclusive bounds: 1 Jan 2022 00:00:00.000 becomes 31 Dec 2021 23:59:59.999.
     */
    public PartialDate instantBefore(){
        return plusMillis(-1);
    }

    public PartialDate instantAfter(){
        return plusMillis(1);
    }

    /**
     * Each plus method returns a new object; DateUtils shifts through a Calendar, so 31 Jan 2021
     * plus one month gives 28 Feb 2021.
     */
    public PartialDate plusMillis(int ms){
        return new PartialDate(DateUtils.addMilliseconds(value,ms),definedLevel);
    }

    public PartialDate plusDays(int days){
        return new PartialDate(DateUtils.addDays(value,days),definedLevel);
    }

    public PartialDate plusMonths(int months){
        return new PartialDate(DateUtils.addMonths(value,months),definedLevel);
    }

    public PartialDate plusYears(int years){
        return new PartialDate(DateUtils.addYears(value,years),definedLevel);
    }
    
    /**
     * Orders by exact millisecond and ignores both levels.
     */
    public int compareTo(PartialDate other){
        return this.getValue().compareTo(other.getValue());
    }
    
    /**
     * Returns a field difference, not just -1, 0 or 1. At MONTH, 1 Jan 00:00 and 31 Jan
     * 23:59:59.999 compare as 0. At DAY the time of day is ignored, so a day's start and end
     * compare as 0.
     */
    public int compareTo(PartialDate other, DefinedLevel toLevel){
        // Fields are read in the default time zone; at YEAR only the year is compared, so 1 Jan
        // and 31 Dec 2021 give 0, while 2023 against 2021 gives 2.
        Calendar c1=calendarOf(this.getValue());
        Calendar c2=calendarOf(other.getValue());
        int result=c1.get(Calendar.YEAR)-c2.get(Calendar.YEAR);
        if(result!=0)
            return result;
        
        if(toLevel.isFinerThanOrEqualTo(DefinedLevel.MONTH)){
            result=c1.get(Calendar.MONTH)-c2.get(Calendar.MONTH);
            if(result!=0)
                return result;
        }
        
        if(toLevel.isFinerThanOrEqualTo(DefinedLevel.DAY)){
            result=c1.get(Calendar.DAY_OF_MONTH)-c2.get(Calendar.DAY_OF_MONTH);
            if(result!=0)
                return result;
        }
        
        return 0;
    }
    
    private static Calendar calendarOf(Date date){
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
