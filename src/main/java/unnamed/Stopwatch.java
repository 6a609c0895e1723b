/*
 * Measures elapsed time in nanoseconds from the ticker and formats it in the largest unit that
 * fits. Time from earlier runs is held in elapsedAccumulated; while the stopwatch is running, the
 * time since startTick is added on top of it.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class Stopwatch {
    public long elapsedAccumulated;
    public boolean running;
    public long startTick;
    public final vzg ticker = vzg.b();

    public static String abbreviate(TimeUnit timeUnit) {
        switch (timeUnit) {
            case NANOSECONDS:
                return "ns";
            case MICROSECONDS:
                return "μs";
            case MILLISECONDS:
                return "ms";
            case SECONDS:
                return "s";
            case MINUTES:
                return "min";
            case HOURS:
                return "h";
            case DAYS:
                return "d";
            default:
                // All seven TimeUnit constants are handled above, so only an unknown constant
                // reaches this branch; a null unit throws NullPointerException when the switch
                // runs.
                throw new AssertionError();
        }
    }

    /**
     * Tries units from largest to smallest and returns the first in which nanos converts to at
     * least 1; for example 90,000,000,000 ns is 0 days and 0 hours but 1 minute, so MINUTES is
     * returned.
     */
    public static TimeUnit bestUnit(long nanos) {
        TimeUnit days = TimeUnit.DAYS;
        TimeUnit nanoseconds = TimeUnit.NANOSECONDS;
        if (days.convert(nanos, nanoseconds) > 0) {
            return days;
        }
        TimeUnit hours = TimeUnit.HOURS;
        if (hours.convert(nanos, nanoseconds) > 0) {
            return hours;
        }
        TimeUnit minutes = TimeUnit.MINUTES;
        if (minutes.convert(nanos, nanoseconds) > 0) {
            return minutes;
        }
        TimeUnit seconds = TimeUnit.SECONDS;
        if (seconds.convert(nanos, nanoseconds) > 0) {
            return seconds;
        }
        TimeUnit milliseconds = TimeUnit.MILLISECONDS;
        if (milliseconds.convert(nanos, nanoseconds) > 0) {
            return milliseconds;
        }
        TimeUnit microseconds = TimeUnit.MICROSECONDS;
        // Values under one microsecond, including zero and negative values, fall through to
        // NANOSECONDS.
        return microseconds.convert(nanos, nanoseconds) > 0 ? microseconds : nanoseconds;
    }

    public static Stopwatch createUnstarted() {
        return new Stopwatch();
    }

    public long elapsed(TimeUnit timeUnit) {
        return timeUnit.convert(elapsedNanos(), TimeUnit.NANOSECONDS);
    }

    public final long elapsedNanos() {
        // While running, adds the time since the last start to the stored total; when stopped,
        // returns only the stored total.
        return this.running ? (this.ticker.a() - this.startTick) + this.elapsedAccumulated : this.elapsedAccumulated;
    }

    public Stopwatch reset() {
        // startTick is left as it is; start() overwrites it before it is read again.
        this.elapsedAccumulated = 0L;
        this.running = false;
        return this;
    }

    public Stopwatch start() {
        // start requires that the stopwatch is not already running, so the check receives !running
        // together with the message.
        esc.v(!this.running, "This stopwatch is already running.");
        this.running = true;
        this.startTick = this.ticker.a();
        return this;
    }

    @Override
    public String toString() {
        long elapsedNanos = elapsedNanos();
        TimeUnit unit = bestUnit(elapsedNanos);
        // Divides by the number of nanoseconds in the chosen unit; for 90,000,000,000 ns in
        // MINUTES that gives 1.5, which plc.b formats before the unit abbreviation is appended.
        return plc.b((double) elapsedNanos / TimeUnit.NANOSECONDS.convert(1, unit)) + " " + abbreviate(unit);
    }
}
