/*
 * Holds a date range as inclusive from and to bounds, plus exclusive after and before bounds one
 * millisecond outside them. For text that failed to parse, it holds the source text and the
 * exception instead, and every PartialDate getter then throws, wrapping the stored exception.
 */
package net.sourceforge.fenrodor;

public class PartialDateRange {

    private PartialDate after;
    private PartialDate from;
    private PartialDate to;
    private PartialDate before;

    private String sourceValue;
    private Exception parseException;

    /**
     * The exclusive bounds are derived here: a to of 31 Dec 2021 23:59:59.999 gives a before of 1
     * Jan 2022 00:00:00.000, and a null end leaves its exclusive bound null.
     */
    public final static PartialDateRange fromTo(PartialDate from,
            PartialDate to)
    {
        return fromTo(null,from,to);
    }

    protected final static PartialDateRange fromTo(String sourceValue, PartialDate from,
            PartialDate to)
    {
        PartialDateRange range=new PartialDateRange();
        range.sourceValue=sourceValue;
        range.from=from;
        range.to=to;
        range.after=(from==null)?null:from.instantBefore();
        range.before=(to==null)?null:to.instantAfter();
        return range;
    }

    public PartialDateRange(){
    }

    /**
     * Constructor for an error range; all date fields stay null.
     */
    protected PartialDateRange(String sourceValue,
            Exception parseException)
    {
        this.sourceValue=sourceValue;
        this.parseException=parseException;
    }

    /**
     * Prints the source text for an error range; otherwise the ends as 'X to Y' using
     * PartialDate.toString, or 'to Y' when there is no start.
     */
    @Override
    public String toString(){
        if(parseException!=null && sourceValue!=null){
            return sourceValue;
        }
        StringBuilder buf=new StringBuilder();
        if(from!=null){
            buf.append(from);
        }
        if(to!=null){
            if(buf.length()>0)
                buf.append(" ");
            buf.append("to ");
            buf.append(to);
        }
        return buf.toString();
    }

    public PartialDate getStart(){
        if(parseException!=null)
            throw new IllegalArgumentException(parseException);
        return from;
    }

    /**
     * Returns the exclusive end, the first instant after the range, unlike getTo.
     */
    public PartialDate getEnd(){
        if(parseException!=null)
            throw new IllegalArgumentException(parseException);
        return before;
    }

    public PartialDate getFrom(){
        if(parseException!=null)
            throw new IllegalArgumentException(parseException);
        return from;
    }

    public PartialDate getTo(){
        if(parseException!=null)
            throw new IllegalArgumentException(parseException);
        return to;
    }

    public PartialDate getAfter(){
        if(parseException!=null)
            throw new IllegalArgumentException(parseException);
        return after;
    }

    public PartialDate getBefore(){
        if(parseException!=null)
            throw new IllegalArgumentException(parseException);
        return before;
    }

    /**
     * The source and exception getters never throw, so callers can check for a failed range before
     * asking for dates.
     */
    public String getSourceValue(){
        return sourceValue;
    }

    public Exception getParseException(){
        return parseException;
    }
}
