package net.sourceforge.fenrodor;

/**
 * Declaration order is the precision order: every comparison uses ordinal(), so YEAR is coarsest
 * and DAY finest. Adding or reordering constants changes all comparisons.
 */
public enum DefinedLevel {
    YEAR,  // defined to the Year level --- Month and Date are undefined
    MONTH, // defined to the month level --- Date is undefined
    DAY;   // defined to the Date level --- time is undefined
    
    public boolean isFinerThan(DefinedLevel other){
        return this.ordinal()>other.ordinal();
    }
    
    public boolean isFinerThanOrEqualTo(DefinedLevel other){
        return this.ordinal()>=other.ordinal();
    }
    
    public boolean isCoarserThan(DefinedLevel other){
        return this.ordinal()<other.ordinal();
    }
    
    public boolean isCoarserThanOrEqualTo(DefinedLevel other){
        return this.ordinal()<=other.ordinal();
    }
    
    /**
     * On equal levels the second argument is returned.
     */
    public static DefinedLevel finerOf(DefinedLevel one, DefinedLevel two){
        return one.isFinerThan(two)
                ? one
                : two;
    }
    
    public static DefinedLevel coarserOf(DefinedLevel one, DefinedLevel two){
        return one.isCoarserThan(two)
                ? one
                : two;
    }
}
