/*
 * Checks PartialDate arithmetic and comparison, and the order of DefinedLevel from the coarse YEAR
 * to the fine DAY.
 */
package net.sourceforge.fenrodor;

import static net.sourceforge.fenrodor.FlexibleDateFormatTest.date;
import static net.sourceforge.fenrodor.FlexibleDateFormatTest.dayEnd;
import static net.sourceforge.fenrodor.FlexibleDateFormatTest.dayStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PartialDateTest {

    private static PartialDate day(java.util.Date date){
        return new PartialDate(date,DefinedLevel.DAY);
    }

    @Test
    public void shiftsAndComparesAtEachLevel(){
        PartialDate date=day(dayStart(2020,1,31));
        assertEquals(day(dayStart(2020,2,2)),date.plusDays(2));
        // Adding a month to 31 Jan lands on the last day of February, the 29th in 2020.
        assertEquals(day(dayStart(2020,2,29)),date.plusMonths(1));
        assertEquals(day(dayStart(2021,1,31)),date.plusYears(1));
        assertEquals(day(date(2020,1,31,0,0,1,0)),date.plusMillis(1000));
        // instantBefore and instantAfter move by one millisecond, so midnight on 31 Jan steps back
        // to 23:59:59.999 on the 30th.
        assertEquals(day(dayEnd(2020,1,30)),date.instantBefore());
        assertEquals(day(date(2020,1,31,0,0,0,1)),date.instantAfter());

        PartialDate endOfDay=day(dayEnd(2020,1,31));
        assertTrue(date.compareTo(endOfDay)<0);
        // Comparing at a level ignores finer fields: the start and end of one day are equal at
        // DAY, and 31 Jan and 1 Feb differ at DAY and MONTH but match at YEAR.
        assertEquals(0,date.compareTo(endOfDay,DefinedLevel.DAY));
        PartialDate nextDay=day(dayStart(2020,2,1));
        assertTrue(endOfDay.compareTo(nextDay,DefinedLevel.DAY)<0);
        assertTrue(nextDay.compareTo(endOfDay,DefinedLevel.MONTH)>0);
        assertEquals(0,nextDay.compareTo(endOfDay,DefinedLevel.YEAR));
        assertTrue(nextDay.compareTo(day(dayStart(2021,1,1)),DefinedLevel.YEAR)<0);
    }

    @Test
    public void ordersLevelsFromYearToDay(){
        assertTrue(DefinedLevel.DAY.isFinerThan(DefinedLevel.MONTH));
        assertFalse(DefinedLevel.MONTH.isFinerThan(DefinedLevel.MONTH));
        assertTrue(DefinedLevel.MONTH.isFinerThanOrEqualTo(DefinedLevel.MONTH));
        assertTrue(DefinedLevel.YEAR.isCoarserThan(DefinedLevel.MONTH));
        assertFalse(DefinedLevel.DAY.isCoarserThanOrEqualTo(DefinedLevel.MONTH));
        // finerOf and coarserOf return one of the two given constants, checked here by identity.
        assertSame(DefinedLevel.DAY,DefinedLevel.finerOf(DefinedLevel.DAY,DefinedLevel.YEAR));
        assertSame(DefinedLevel.YEAR,DefinedLevel.coarserOf(DefinedLevel.DAY,DefinedLevel.YEAR));
    }
}
