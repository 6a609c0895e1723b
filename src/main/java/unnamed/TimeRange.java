/*
 * Read access to a span bounded by start and end long values.
 */
package unnamed;

public interface TimeRange{
    long getStart();

    long getEnd();
}
