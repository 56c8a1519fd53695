/*
 * Reads each command-line argument as a date range with one FlexibleDateRangeFormat. For each one
 * it prints both bounds with their defined levels, the end value and the range written back as
 * text. A ParseException prints its message, and the loop goes on to the next argument.
 */
import java.text.ParseException;

import net.sourceforge.fenrodor.FlexibleDateRangeFormat;
import net.sourceforge.fenrodor.PartialDate;
import net.sourceforge.fenrodor.PartialDateRange;

/**
 * Parses each argument as a date range and prints what was read.
 */
public class DateRangeExample {

    public static void main(String[] args){
        FlexibleDateRangeFormat format=new FlexibleDateRangeFormat();
        for(String text : args){
            System.out.println("["+text+"]");
            try {
                PartialDateRange range=format.parse(text);
                System.out.println("  from:   "+describe(range.getFrom()));
                System.out.println("  to:     "+describe(range.getTo()));
                System.out.println("  end:    "+range.getEnd());
                System.out.println("  format: "+format.format(range));
            } catch(ParseException ex){
                System.out.println("  error:  "+ex.getMessage());
            }
        }
    }

    private static String describe(PartialDate date){
        // Open ends of a range such as "before 2021" come back null, so they print as "none".
        return date==null ? "none" : date+" ("+date.definedTo()+")";
    }
}
