/*
 * Parses phrases such as 'from 1/3/2021 to 5/3/2021', 'after 2020', 'before 2021' or a lone '2021'
 * into a PartialDateRange, and prints a range back in the same style. The text is lowercased and
 * split wherever a keyword, comma, semicolon or colon begins. Each part is parsed by one of two
 * FlexibleDateFormat instances: a START-biased one for lower bounds and an END-biased one for
 * upper bounds. Parts collect in a ParseResult, which is checked for conflicting keywords and for
 * bound order before its bounds become the range's inclusive from and to.
 */
package net.sourceforge.fenrodor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FlexibleDateRangeFormat {
    
    private final static Logger log=Logger.getLogger(FlexibleDateRangeFormat.class);

    /**
     * Holds each keyword's parsed date until all parts are read; parse then checks that at most
     * one of from, after and the standalone start is set.
     */
    private static class ParseResult {
        private PartialDate standaloneFrom,standaloneTo;
        private PartialDate from,to;
        private PartialDate after,before;

        public boolean isEmpty(){
            return standaloneFrom==null && standaloneTo==null && from==null && to==null && after==null && before==null;
        }

        /**
         * Turns the exclusive 'after' bound into an inclusive start by adding a millisecond:
         * 'after 2021' is parsed as 31 Dec 2021 23:59:59.999 and becomes 1 Jan 2022 00:00:00.000.
         */
        public PartialDate getFrom(){
            if(from!=null)
                return from;
            if(after!=null)
                return after.instantAfter();
            if(standaloneFrom!=null)
                return standaloneFrom;
            else
                return null;
        }

        /**
         * An explicit to or before takes precedence over a standalone end, so '2021 to 2022' runs
         * from 1 Jan 2021 to 31 Dec 2022 23:59:59.999.
         */
        public PartialDate getTo(){
            if(to!=null)
                return to;
            if(before!=null)
                return before.instantBefore();
            if(standaloneTo!=null)
                return standaloneTo;
            else
                return null;
        }
    }

    /**
     * Lower bounds ('from', 'before' and a standalone start) are read with START bias and upper
     * bounds ('to', 'after' and a standalone end) with END bias, so a partial date covers its
     * whole period.
     */
    private final FlexibleDateFormat START_DATE_FORMAT
        =new FlexibleDateFormat(FlexibleDateFormat.Bias.START);

    private final FlexibleDateFormat END_DATE_FORMAT
        =new FlexibleDateFormat(FlexibleDateFormat.Bias.END);

    /**
     * Matches either a keyword preceded by a word boundary or a single punctuation mark; the split
     * keeps each match at the head of the part that follows it.
     */
    private static final Pattern MAIN_PART_DELIMETER
        =Pattern.compile("(\\b(?:from|to|before|after)|[,;:])");
    private static final Pattern UNWANTED_MAIN_PART_DELIMETER
        =Pattern.compile("[,;:]");
    
    /**
     * When false, a part that fails to parse yields an error range carrying the source text
     * instead of an exception; the null, empty and combination checks in parse throw either way.
     */
    private boolean throwOnParseError=true;
    
    public FlexibleDateRangeFormat(){
    }
    
    public FlexibleDateRangeFormat withThrowOnParseError(boolean throwOnParseError){
        this.throwOnParseError=throwOnParseError;
        return this;
    }

    public PartialDateRange parse(String source) throws ParseException {
        log.debug("Begin parsing ["+source+"]");
        String originalSource=source;
        // Null and blank input throw NullPointerException before throwOnParseError is consulted.
        if(source==null)
            throw new NullPointerException("cannot parse null strings");
        source=source.trim();
        if("".equals(source))
            throw new NullPointerException("cannot parse empty strings");
        // Lowercasing lets the keyword pattern match any case; month names still parse, because
        // SimpleDateFormat matches them without regard to case.
        source=source.toLowerCase();
        source=source.replace("/","-"); // replace / with -
        source=source.replace("\\","-"); // replace \ with -

        // For example, 'from 1-3-2021 to 5-3-2021' splits into 'from 1-3-2021 ' and 'to 5-3-2021';
        // FlexibleDateFormat later turns any spaces left inside a part into hyphens.
        List<String> mainParts=splitKeepingDelimeters(source,MAIN_PART_DELIMETER);
        mainParts=cleanupMainParts(mainParts);
        log.debug("Main parts: "+mainParts);
        ParseResult parseResult=new ParseResult();

        for(String mainPart : mainParts){
            try {
                parseMainPart(mainPart,parseResult);
            } catch(ParseException ex){
                log.debug("Parse error: "+ex.getMessage(),ex);
                if(throwOnParseError)
                    throw ex;
                else
                    return new PartialDateRange(originalSource,ex);
            }
        }

        // Only these pairs are refused; a standalone date followed by 'to' or 'before' is allowed
        // and replaces the standalone end.
        if(parseResult.standaloneFrom!=null && parseResult.from!=null)
            throw new ParseException("standalone date and 'from' not allowed together",0);
        if(parseResult.standaloneFrom!=null && parseResult.after!=null)
            throw new ParseException("standalone date and 'after' not allowed together",0);
        if(parseResult.from!=null && parseResult.after!=null)
            throw new ParseException("'from' and 'after' not allowed together",0);
        if(parseResult.to!=null && parseResult.before!=null)
            throw new ParseException("'to' and 'before' not allowed together",0);

        // For example, 'after 2021 before 2022' gives a start of 1 Jan 2022 00:00:00.000 and an
        // end of 31 Dec 2021 23:59:59.999, so it is refused as a start after its end.
        if(parseResult.getFrom()!=null && parseResult.getTo()!=null){
            if(parseResult.getFrom().compareTo(parseResult.getTo())==0)
                throw new ParseException("range rejects all dates",0);
            if(parseResult.getFrom().compareTo(parseResult.getTo())>0)
                throw new ParseException("start date is after end date",0);
        }

        PartialDateRange range=PartialDateRange.fromTo(originalSource,
                parseResult.getFrom(),parseResult.getTo());
        log.debug("Parse success: "+range);
        return range;
    }

    /**
     * Dispatches on the part's leading keyword and parses the rest. Repeating a keyword fails. A
     * part without a keyword is accepted only while nothing has been parsed yet; it is then parsed
     * twice, giving the start and end of the same period.
     */
    private void parseMainPart(String mainPart, ParseResult parseResult)
            throws ParseException {
        log.debug(" parsing part ["+mainPart+"]");
        if(mainPart.startsWith("from")){
            if(parseResult.from!=null)
                throw new ParseException("'from' not allowed more than once",0);
            String dateStr=mainPart.substring("from".length()).trim();
            parseResult.from=START_DATE_FORMAT.parse(dateStr);
        } else if(mainPart.startsWith("to")){
            if(parseResult.to!=null)
                throw new ParseException("'to' not allowed more than once",0);
            String dateStr=mainPart.substring("to".length()).trim();
            parseResult.to=END_DATE_FORMAT.parse(dateStr);
        } else if(mainPart.startsWith("after")){
            if(parseResult.after!=null)
                throw new ParseException("'after' not allowed more than once",0);
            String dateStr=mainPart.substring("after".length()).trim();
            parseResult.after=END_DATE_FORMAT.parse(dateStr);
        } else if(mainPart.startsWith("before")){
            if(parseResult.before!=null)
                throw new ParseException("'before' not allowed more than once",0);
            String dateStr=mainPart.substring("before".length()).trim();
            parseResult.before=START_DATE_FORMAT.parse(dateStr);
        } else {
            // For example, 'march 2021' on its own yields 1 Mar 2021 00:00:00.000 and 31 Mar 2021
            // 23:59:59.999.
            if(parseResult.isEmpty()){
                // start and end date are the same
                parseResult.standaloneFrom=START_DATE_FORMAT.parse(mainPart);
                parseResult.standaloneTo=END_DATE_FORMAT.parse(mainPart);
            } else {
                throw new ParseException("Date missing keyword '"+mainPart+"'",0);
            }
        }
    }

    /**
     * Strips every comma, semicolon and colon, not only the leading one, and drops any part left
     * empty, such as one made of a lone comma.
     */
    private List<String> cleanupMainParts(List<String> parts){
        List<String> result = new ArrayList<>();
        for(String part : parts){
            part=UNWANTED_MAIN_PART_DELIMETER.matcher(part).replaceAll("");
            part=part.trim();
            if(part.length()>0)
                result.add(part);
        }
        return result;
    }

    /**
     * Cuts the input at each match's start, so each delimiter begins the region after it; empty
     * regions, such as the one before a leading keyword, are dropped.
     */
    protected static List<String> splitKeepingDelimeters(String input, Pattern regex){
        List<String> regions=new ArrayList<>();
        Matcher m=regex.matcher(input);
        int lastStart=0;
        while(m.find()){
            String region=input.substring(lastStart,m.start());
            if(!region.isEmpty()){
                regions.add(region);
            }
            lastStart=m.start();
        }
        String region=input.substring(lastStart);
        if(!region.isEmpty()){
            regions.add(region);
        }
        return regions;
    }

    /**
     * Prints 'null' for a null range and the original text for an error range. Otherwise, if both
     * ends have the same level and fall in the same period, the range prints as one date, like the
     * standalone input that produced it.
     */
    public String format(PartialDateRange range){
        if(range==null)
            return "null";
        StringBuilder buf=new StringBuilder();
        if(range.getParseException()!=null){
            buf.append(range.getSourceValue());
        } else {
            // A missing end counts as YEAR, the coarsest level, so the other end's level wins; a
            // YEAR start with a DAY end prints both ends to the day.
            DefinedLevel finerLevel=DefinedLevel.finerOf(
                    range.getFrom()==null
                        ?DefinedLevel.YEAR
                        :range.getFrom().definedTo(),
                    range.getTo()==null
                        ?DefinedLevel.YEAR
                        :range.getTo().definedTo()
                );
            // For example, 1 Mar 2021 00:00 to 31 Mar 2021 23:59:59.999, both at MONTH, compare
            // equal at MONTH and print as 'Mar/2021'.
            if(range.getFrom()!=null && range.getTo()!=null && range.getFrom().definedTo()==range.getTo().definedTo()
                    && range.getFrom().compareTo(range.getTo(),finerLevel)==0)
            {
                buf.append(START_DATE_FORMAT.format(range.getFrom()));
            } else if(range.getFrom()!=null && range.getTo()!=null){
                buf.append(START_DATE_FORMAT.format(range.getFrom().withDefinedLevel(finerLevel)));
                buf.append(" to ");
                buf.append(END_DATE_FORMAT.format(range.getTo().withDefinedLevel(finerLevel)));
            } else if (range.getFrom()!=null){
                buf.append("from ");
                buf.append(START_DATE_FORMAT.format(range.getFrom()));
            } else if (range.getTo()!=null){
                buf.append("to ");
                buf.append(END_DATE_FORMAT.format(range.getTo()));
            }
        }
        return buf.toString();
    }
}
