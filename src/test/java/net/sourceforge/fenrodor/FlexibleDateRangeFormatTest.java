/*
 * Checks FlexibleDateRangeFormat, which reads a bare date, or from/to and after/before clauses,
 * into a PartialDateRange and writes it back. The from and to clauses take in the whole period
 * written. The after and before clauses exclude that period, so the open side begins just past it
 * or ends just short of it. Broken rules throw ParseException unless throwing is turned off; the
 * range then keeps the text and the error instead.
 */
package net.sourceforge.fenrodor;

import static net.sourceforge.fenrodor.FlexibleDateFormatTest.dayEnd;
import static net.sourceforge.fenrodor.FlexibleDateFormatTest.dayStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class FlexibleDateRangeFormatTest {

    private final FlexibleDateRangeFormat format=new FlexibleDateRangeFormat();

    /**
     * Open ends are null, so each side is compared as a Date only when present; the text serves as
     * the assertion message.
     */
    private void assertRange(String text, Date from, Date to) throws ParseException {
        PartialDateRange range=format.parse(text);
        assertEquals(text,from,range.getFrom()==null?null:range.getFrom().toDate());
        assertEquals(text,to,range.getTo()==null?null:range.getTo().toDate());
    }

    @Test
    public void parsesBareFromToAfterAndBefore() throws ParseException {
        assertRange("2020",dayStart(2020,1,1),dayEnd(2020,12,31));
        assertRange("from 1 Feb 2020 to Mar 2020",dayStart(2020,2,1),dayEnd(2020,3,31));
        // Clauses may come in either order and be split by a semicolon, as here, or by a comma or
        // colon as in later cases.
        assertRange("To 2021; from 2020",dayStart(2020,1,1),dayEnd(2021,12,31));
        assertRange("2020 to 2021",dayStart(2020,1,1),dayEnd(2021,12,31));
        // The after clause skips the whole defined year, so the range begins on 1 Jan 2021 and has
        // no end.
        assertRange("after 2020",dayStart(2021,1,1),null);
        assertRange("before 2021",null,dayEnd(2020,12,31));
        assertRange("after 2019, before 2021",dayStart(2020,1,1),dayEnd(2020,12,31));
        assertRange("from 1 October 2020: to December 2020",dayStart(2020,10,1),dayEnd(2020,12,31));
        assertRange("October 2020",dayStart(2020,10,1),dayEnd(2020,10,31));
    }

    @Test
    public void rejectsRangesThatBreakTheRules() throws ParseException {
        // Failures cover a repeated clause, from mixed with after, to mixed with before, a bare
        // date joined to a clause, a start later than the end, a keyword with no date and an empty
        // range. In the empty case, after 2020 gives 1 Jan 2021 while before 2021 gives 31 Dec
        // 2020.
        String[] texts={"from 2020 from 2021","to 2020 to 2021","after 2020 after 2021",
            "before 2020 before 2021","from 2020 after 2019","to 2021 before 2021","2020 from 2019",
            "2020 after 2019","to 2021, 2020","from 2021 to 2020","after 2020 before 2021","from"};
        for(String text : texts){
            try {
                format.parse(text);
                fail("parsed "+text);
            } catch(ParseException expected){
                // next
            }
        }
        // Null and blank text are expected to fail with NullPointerException rather than
        // ParseException.
        for(String text : new String[]{null," "}){
            try {
                format.parse(text);
                fail("parsed ["+text+"]");
            } catch(NullPointerException expected){
                // next
            }
        }
    }

    @Test
    public void keepsBadTextWhenNotThrowing() throws ParseException {
        FlexibleDateRangeFormat lenient=new FlexibleDateRangeFormat().withThrowOnParseError(false);
        PartialDateRange range=lenient.parse("from nonsense");
        assertEquals("from nonsense",range.getSourceValue());
        assertSame(ParseException.class,range.getParseException().getClass());
        assertEquals("from nonsense",range.toString());
        assertEquals("from nonsense",lenient.format(range));
        // Reading a bound of such a range throws IllegalArgumentException whose cause is the kept
        // ParseException.
        try {
            range.getFrom();
            fail();
        } catch(IllegalArgumentException expected){
            assertSame(range.getParseException(),expected.getCause());
        }
    }

    @Test
    public void formatsRanges() throws ParseException {
        // A from and a to on the same day collapse to one date. When the two ends differ, the
        // year-level end is written as a full day, as 1/Jan/2019 shows.
        String[][] cases={{"2020","2020"},{"Mar 2020","Mar/2020"},{"5/3/2020","5/Mar/2020"},
            {"from 5-3-2020 to 5-3-2020","5/Mar/2020"},{"2019 to 5-3-2020","1/Jan/2019 to 5/Mar/2020"},
            {"from mar 2020","from Mar/2020"},{"to 2020","to 2020"}};
        for(String[] c : cases){
            assertEquals(c[0],c[1],format.format(format.parse(c[0])));
        }
    }

    @Test
    public void separateInstancesWorkInParallelThreads() throws Exception {
        ExecutorService pool=Executors.newFixedThreadPool(4);
        List<Future<String>> results=new ArrayList<>();
        for(int t=1;t<=4;t++){
            // For t=1 the text is 1/2/2001 to 2011, expected back as 1/Feb/2001 to 31/Dec/2011.
            String text=t+"/"+(t+1)+"/200"+t+" to 201"+t;
            results.add(pool.submit(() -> {
                // Each task builds its own format and repeats the parse and format 2000 times,
                // returning a message instead if the output ever changes.
                FlexibleDateRangeFormat own=new FlexibleDateRangeFormat();
                String first=own.format(own.parse(text));
                for(int i=0;i<2000;i++)
                    if(!first.equals(own.format(own.parse(text))))
                        return "changed from "+first;
                return first;
            }));
        }
        pool.shutdown();
        String[] expected={"1/Feb/2001 to 31/Dec/2011","2/Mar/2002 to 31/Dec/2012",
            "3/Apr/2003 to 31/Dec/2013","4/May/2004 to 31/Dec/2014"};
        for(int t=0;t<4;t++)
            assertEquals(expected[t],results.get(t).get());
    }
}
