/*
 * Checks FlexibleDateFormat, which turns loosely written day, month and year text into a
 * PartialDate. One format is biased to the start of the written period and one to its end: the
 * bias picks the first or last millisecond, while the defined level records how much the text
 * gave. Static helpers build expected Dates in the default time zone and are shared by the other
 * tests in the package.
 */
package net.sourceforge.fenrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class FlexibleDateFormatTest {

    private final FlexibleDateFormat start=new FlexibleDateFormat(FlexibleDateFormat.Bias.START);
    private final FlexibleDateFormat end=new FlexibleDateFormat(FlexibleDateFormat.Bias.END);

    /**
     * Month is 1-based; default time zone.
     */
    static Date date(int year, int month, int day, int hour, int minute, int second, int ms){
        Calendar c=Calendar.getInstance();
        // Clearing first stops the current time's fields from leaking into the result; Calendar
        // months are 0-based, hence month-1.
        c.clear();
        c.set(year,month-1,day,hour,minute,second);
        c.set(Calendar.MILLISECOND,ms);
        return c.getTime();
    }

    static Date dayStart(int year, int month, int day){
        return date(year,month,day,0,0,0,0);
    }

    static Date dayEnd(int year, int month, int day){
        return date(year,month,day,23,59,59,999);
    }

    private static void assertParsed(Date expected, DefinedLevel level, PartialDate actual){
        assertEquals(expected,actual.toDate());
        assertEquals(level,actual.definedTo());
    }

    @Test
    public void parsesDaysMonthsYearsAndYearlessTextWithBias() throws ParseException {
        int thisYear=Calendar.getInstance().get(Calendar.YEAR);
        // Day comes first, so 5/3/2020 is 5 March, and the END bias gives 23:59:59.999 of that
        // day.
        assertParsed(dayStart(2020,3,5),DefinedLevel.DAY,start.parse("5/3/2020"));
        assertParsed(dayEnd(2020,3,5),DefinedLevel.DAY,end.parse("5/3/2020"));
        assertParsed(dayStart(2020,12,3),DefinedLevel.DAY,start.parse(" 3  Dec 2020 "));
        // Eight digits with no separators read as day, month and year, here 12 Dec 2020; the next
        // case shows a two-digit year 20 giving 2020.
        assertParsed(dayStart(2020,12,12),DefinedLevel.DAY,start.parse("12122020"));
        assertParsed(dayStart(2020,3,5),DefinedLevel.DAY,start.parse("5/3/20"));
        assertParsed(dayStart(2020,3,1),DefinedLevel.MONTH,start.parse("Mar 2020"));
        assertParsed(dayEnd(2020,3,31),DefinedLevel.MONTH,end.parse("3-2020"));
        // The END of a month-level February lands on the 29th in the leap year 2024.
        assertParsed(dayEnd(2024,2,29),DefinedLevel.MONTH,end.parse("feb 2024"));
        assertParsed(dayStart(2020,1,1),DefinedLevel.YEAR,start.parse("2020"));
        assertParsed(dayEnd(2020,12,31),DefinedLevel.YEAR,end.parse("2020"));
        // Text without a year takes the current year, read from the clock at the start of the
        // test.
        assertParsed(dayStart(thisYear,12,3),DefinedLevel.DAY,start.parse("3-12"));
        assertParsed(dayEnd(thisYear,3,31),DefinedLevel.MONTH,end.parse("mar"));
    }

    @Test
    public void rejectsImpossibleAndUnknownDates(){
        for(String text : new String[]{"31-2-2020","32-1-2020","x"}){
            try {
                start.parse(text);
                fail("parsed "+text);
            } catch(ParseException expected){
                // next
            }
        }
    }

    @Test
    public void formatsToTheDefinedLevelAndParsesBack() throws ParseException {
        // Each pair is input and expected output: a date is written only down to its defined
        // level, with month names, and that output must parse back to an equal PartialDate.
        String[][] cases={{"5-3-2020","5/Mar/2020"},{"Mar 2020","Mar/2020"},{"2020","2020"}};
        for(String[] c : cases){
            PartialDate date=start.parse(c[0]);
            assertEquals(c[1],start.format(date));
            assertEquals(date,start.parse(c[1]));
        }
    }
}
