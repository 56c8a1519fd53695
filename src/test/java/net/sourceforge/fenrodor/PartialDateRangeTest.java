/*
 * Checks the bounds that PartialDateRange.fromTo derives from year-level ends. getStart returns
 * the same from object, and getAfter is one millisecond before it, 31 Dec 2019 23:59:59.999.
 * getBefore is one millisecond past the end, 1 Jan 2021, and getEnd equals it. Without an end, to
 * and before are null while after is unchanged.
 */
package net.sourceforge.fenrodor;

import static net.sourceforge.fenrodor.FlexibleDateFormatTest.dayEnd;
import static net.sourceforge.fenrodor.FlexibleDateFormatTest.dayStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PartialDateRangeTest {

    @Test
    public void buildsInclusiveAndExclusiveBounds(){
        PartialDate from=new PartialDate(dayStart(2020,1,1),DefinedLevel.YEAR);
        PartialDate to=new PartialDate(dayEnd(2020,12,31),DefinedLevel.YEAR);
        PartialDateRange range=PartialDateRange.fromTo(from,to);
        assertSame(from,range.getStart());
        assertEquals(dayEnd(2019,12,31),range.getAfter().toDate());
        assertEquals(dayStart(2021,1,1),range.getBefore().toDate());
        assertEquals(range.getBefore(),range.getEnd());

        PartialDateRange open=PartialDateRange.fromTo(from,null);
        assertNull(open.getTo());
        assertNull(open.getBefore());
        assertEquals(range.getAfter(),open.getAfter());
    }
}
