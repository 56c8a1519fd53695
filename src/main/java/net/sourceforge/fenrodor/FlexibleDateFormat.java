/*
 * Turns loosely written dates into PartialDate values and prints them back. Input is normalised so
 * that slashes, backslashes and runs of whitespace become hyphens. It is then tried against an
 * ordered list of strict patterns, and the first one that parses wins. Each pattern carries
 * post-processors that fill the fields its text leaves out (year, month, day, time of day) with
 * the earliest or the latest value, according to the Bias chosen at construction. Each pattern
 * also carries the DefinedLevel that records how much the text actually gave, and format picks its
 * output pattern from that level.
 */
package net.sourceforge.fenrodor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Parses Dates in different formats (returning a PartialDate object)
 * and formats a PartialDate object back to a String.
 */
public class FlexibleDateFormat {
        
    private final static Logger log=Logger.getLogger(FlexibleDateFormat.class);

    /**
     * Decides how fields missing from the text are filled: START gives the earliest instant of the
     * named period and END the latest, so one parser yields a range's start and another its end.
     */
    public static enum Bias {
        START,
        END
    }

    /**
     * Output patterns used by format, one per DefinedLevel; they write '/', which parse turns back
     * into '-', so '5/Mar/2021' is read again by the 'd-MMM-yyyy' item.
     */
    private final SimpleDateFormat DAY_TOSTRING_FORMAT
        =new SimpleDateFormat("d/MMM/yyyy");
    private final SimpleDateFormat MONTH_TOSTRING_FORMAT
        =new SimpleDateFormat("MMM/yyyy");
    private final SimpleDateFormat YEAR_TOSTRING_FORMAT
        =new SimpleDateFormat("yyyy");

            
    /**
     * One step in the chain run after pattern parsing; each step receives the previous step's
     * Date, returns the adjusted one, and may throw ParseException to reject the match.
     */
    protected interface DatePostProcessor {
        Date process(Date date) throws ParseException;
    }

    /**
     * A pattern with its parser, the fill-in steps to run in order, and the level its text
     * defines, which is DAY unless definedTo sets another.
     */
    private static class FormatItem {

        private String name;
        private DefinedLevel definedLevel=DefinedLevel.DAY;
        private DateFormat formatter;
        private List<DatePostProcessor> postProcessors=new ArrayList<>();

        public static FormatItem ofPattern(String pattern){
            return ofPattern(pattern,false);
        }

        /**
         * Parsing is strict by default, so out-of-range values such as month 13 fail and the next
         * item is tried, instead of the value rolling over into a later month or year.
         */
        public static FormatItem ofPattern(String pattern,
                boolean lenient)
        {
            FormatItem item=new FormatItem();
            item.name=pattern;
            item.formatter=new SimpleDateFormat(pattern);
            item.formatter.setLenient(lenient);
            return item;
        }

        /**
         * Returns a new item rather than changing this one; the new post-processors are appended
         * after the existing ones and run in that order, which matters because lastDayOfMonth must
         * see the final month.
         */
        public FormatItem with(DatePostProcessor... additionalPostProcessors){
            FormatItem item=new FormatItem();
            item.name=this.name;
            item.formatter=this.formatter;
            item.postProcessors=new ArrayList<DatePostProcessor>(this.postProcessors); // copy list
            for(DatePostProcessor p : additionalPostProcessors){
                item.postProcessors.add(p);
            }
            return item;
        }

        /**
         * Also returns a new item, but the formatter and the post-processor list are shared with
         * this one, not copied, so neither should be changed afterwards.
         */
        public FormatItem definedTo(DefinedLevel definedLevel){
            FormatItem item=new FormatItem();
            item.name=this.name;
            item.formatter=this.formatter;
            item.postProcessors=this.postProcessors;
            item.definedLevel=definedLevel;
            return item;
        }

        @Override
        public String toString(){
            return getName();
        }

        public String getName(){
            return name;
        }

        public DefinedLevel getDefinedLevel(){
            return definedLevel;
        }

        /**
         * The formatter's ParseException propagates unchanged, which is how
         * FlexibleDateFormat.parse moves on to the next item.
         */
        public Date parse(String source) throws ParseException {
            Date date=formatter.parse(source);
            for(DatePostProcessor postProcessor : postProcessors){
                date=postProcessor.process(date);
            }
            return date;
        }
    }

    private final Bias bias;

    private final List<FormatItem> formats;

    public FlexibleDateFormat(){
        this(Bias.START);
    }

    /**
     * The switch only decides which direction the fill-in steps take; for either bias, the default
     * year is the current year.
     */
    public FlexibleDateFormat(Bias bias) {
        this.bias=bias;
        DatePostProcessor defaultYear=currentYear();
        DatePostProcessor defaultTime,defaultDay,defaultMonth;
        switch(bias){
            case START:
                defaultTime=firstInstantOfDay();
                defaultDay=firstDayOfMonth();
                defaultMonth=firstMonthOfYear();
                break;
            case END:
                defaultTime=lastInstantOfDay();
                defaultDay=lastDayOfMonth();
                defaultMonth=lastMonthOfYear();
                break;
            default:
                throw new UnsupportedOperationException("Unexpected bias "+bias);
        }
        // Order matters because the first item to parse wins: full dates come first, then
        // month-year, then day-month, then month alone, then year alone.
        formats=new ArrayList<>();
        formats.add(FormatItem.ofPattern("d-M-yyyy").with(defaultTime));
        formats.add(FormatItem.ofPattern("d-M-yy").with(defaultTime));
        formats.add(FormatItem.ofPattern("d-MMM-yyyy").with(defaultTime));
        formats.add(FormatItem.ofPattern("d-MMM-yy").with(defaultTime));
        formats.add(FormatItem.ofPattern("d-MMMM-yyyy").with(defaultTime));
        formats.add(FormatItem.ofPattern("d-MMMM-yy").with(defaultTime));
        formats.add(FormatItem.ofPattern("ddMMyyyy").with(defaultTime));
        formats.add(FormatItem.ofPattern("ddMMyy").with(defaultTime));
        // Month-year items fill in the day and then the time, so 'Mar-2021' under END becomes 31
        // Mar 2021 23:59:59.999.
        formats.add(FormatItem.ofPattern("M-yyyy").with(defaultDay,defaultTime).definedTo(DefinedLevel.MONTH));
        formats.add(FormatItem.ofPattern("MMM-yyyy").with(defaultDay,defaultTime).definedTo(DefinedLevel.MONTH));
        formats.add(FormatItem.ofPattern("MMMM-yyyy").with(defaultDay,defaultTime).definedTo(DefinedLevel.MONTH));
        // Day-month items take the year from the clock, so '5-3' gives 5 March of the current
        // year; 'M-yyyy' read it earlier as May of year 3, and that result was refused by the year
        // check in parse.
        formats.add(FormatItem.ofPattern("d-M").with(defaultYear,defaultTime));
        formats.add(FormatItem.ofPattern("d-MMM").with(defaultYear,defaultTime));
        formats.add(FormatItem.ofPattern("d-MMMM").with(defaultYear,defaultTime));
        formats.add(FormatItem.ofPattern("MMM").with(defaultYear,defaultDay,defaultTime).definedTo(DefinedLevel.MONTH));
        formats.add(FormatItem.ofPattern("MMMM").with(defaultYear,defaultDay,defaultTime).definedTo(DefinedLevel.MONTH));
        // Under END, '2021' becomes 31 Dec 2021 23:59:59.999: month, then day, then time.
        formats.add(FormatItem.ofPattern("yyyy").with(defaultMonth,defaultDay,defaultTime).definedTo(DefinedLevel.YEAR));
    }


    public Bias getBias(){
        return bias;
    }


    /**
     * Returns the text 'null' for a null argument; otherwise only the fields the date's level
     * defines are printed, so a MONTH date for 1 Mar 2021 prints as 'Mar/2021'.
     */
    public String format(PartialDate date){
        if(date==null)
            return "null";
        switch(date.definedTo()){
            case DAY:
                return DAY_TOSTRING_FORMAT.format(date.toDate());
            case MONTH:
                return MONTH_TOSTRING_FORMAT.format(date.toDate());
            case YEAR:
                return YEAR_TOSTRING_FORMAT.format(date.toDate());
            default:
                throw new UnsupportedOperationException("Unexpected defined level ["+date.definedTo()+"]");
        }
    }
    
    /**
     * Normalisation makes '5 Mar 2021', '5/Mar/2021' and '5\Mar\2021' all become '5-Mar-2021'.
     * Each item's failure is swallowed and the next item is tried; the method throws only after
     * every item fails, quoting the untrimmed input.
     */
    public PartialDate parse(String source) throws ParseException {
        String originalSource=source;
        source=source.trim();
        source=source.replace("/","-"); // replace / with -
        source=source.replace("\\","-"); // replace \ with -
        source=source.replaceAll("\\p{Space}+","-"); // replace each sequence of spaces with a -
        for(FormatItem format : formats){
            try {
                Date date=format.parse(source);
                if(date==null)
                    throw new ParseException("date was null",0);
                // Stops a day-month text being taken as month-year: '1-12' parses with 'M-yyyy' as
                // January of year 12, which is refused here, so the later 'd-M' item reads it as 1
                // December of the current year.
                if(calendarOf(date).get(Calendar.YEAR)<100)
                    throw new ParseException("wrong format, must must have been month",0);
                log.debug("Parsed ["+originalSource+"] with format ["+format.getName()+"] as "+date);
                return new PartialDate(date,format.getDefinedLevel());
            } catch (ParseException ex) {
                // try the next format
            }
        }
        throw new ParseException("Unrecognised date '"+originalSource+"'",0);
    }
    
    /**
     * Reads the clock on each call, so a long-lived parser uses the year in which the text is
     * parsed, not the year in which the parser was built.
     */
    protected static DatePostProcessor currentYear(){
        return new DatePostProcessor(){
            @Override
            public Date process(Date date)
                    throws ParseException
            {
                Calendar now=calendarOf(new Date());
                Calendar c=calendarOf(date);
                c.set(Calendar.YEAR,now.get(Calendar.YEAR));
                return c.getTime();
            }
        };
    }
    
    protected static DatePostProcessor firstInstantOfDay(){
        return new DatePostProcessor(){
            @Override
            public Date process(Date date)
                    throws ParseException
            {
                Calendar c=calendarOf(date);
                c.set(Calendar.HOUR_OF_DAY,0);
                c.set(Calendar.MINUTE,0);
                c.set(Calendar.SECOND,0);
                c.set(Calendar.MILLISECOND,0);
                return c.getTime();
            }
        };
    }
    
    /**
     * Takes the start of the day, adds one calendar day and steps back one millisecond, which
     * gives 23:59:59.999 of the same day even when that day is not 24 hours long.
     */
    protected static DatePostProcessor lastInstantOfDay(){
        return new DatePostProcessor(){
            
            private DatePostProcessor firstInstantProcessor=firstInstantOfDay();
            
            @Override
            public Date process(Date date)
                    throws ParseException
            {
                Date startOfDay=firstInstantProcessor.process(date);
                Date startOfNextDay=DateUtils.addDays(startOfDay,1);
                Date endOfDay=DateUtils.addMilliseconds(startOfNextDay,-1);
                return endOfDay;
            }
        };
    }
    
    protected static DatePostProcessor firstDayOfMonth(){
        return new DatePostProcessor(){
            @Override
            public Date process(Date date)
                    throws ParseException
            {
                Calendar c=calendarOf(date);
                c.set(Calendar.DAY_OF_MONTH,1);
                return c.getTime();
            }
        };
    }
    
    /**
     * Goes through the first of the month so that the calendar supplies the month's length: 15 Feb
     * 2024 goes to 1 Feb, then 1 Mar, then 29 Feb 2024, with the time of day unchanged.
     */
    protected static DatePostProcessor lastDayOfMonth(){
        return new DatePostProcessor(){
            
            private DatePostProcessor firstOfMonthProcessor=firstDayOfMonth();
            
            @Override
            public Date process(Date date)
                    throws ParseException
            {
                Date startOfMonth=firstOfMonthProcessor.process(date);
                Date startOfNextMonth=DateUtils.addMonths(startOfMonth,1);
                Date endOfMonth=DateUtils.addDays(startOfNextMonth,-1);
                return endOfMonth;
            }
        };
    }
    
    protected static DatePostProcessor firstMonthOfYear(){
        return new DatePostProcessor(){
            @Override
            public Date process(Date date)
                    throws ParseException
            {
                Calendar c=calendarOf(date);
                c.set(Calendar.MONTH,Calendar.JANUARY);
                return c.getTime();
            }
        };
    }
    
    /**
     * The day stays 1, so it must run before lastDayOfMonth, which then gives 31.
     */
    protected static DatePostProcessor lastMonthOfYear(){
        return new DatePostProcessor(){
            @Override
            public Date process(Date date)
                    throws ParseException
            {
                Calendar c=calendarOf(date);
                c.set(Calendar.MONTH,Calendar.DECEMBER);
                return c.getTime();
            }
        };
    }
    
    /**
     * Uses the default time zone and locale and returns a new Calendar on each call, so callers
     * may change the result freely.
     */
    public static Calendar calendarOf(Date date){
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
