/*
 * Bridges a measurement log interface onto the service's logger: the level picks a log target,
 * then the argument count picks which log overload receives the tag and arguments.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzs;
import com.google.android.gms.internal.measurement.zzv;

import java.util.List;

public final class MeasurementLogger implements zzv {
    /**
     * Service whose getLog() is fetched anew on every call.
     */
    public final MeasurementService logger;

    public MeasurementLogger(MeasurementService logger) {
        this.logger = logger;
    }

    @Override
    public final void zza(zzs level, String tag, List arguments, boolean summarizeDebugArgs, boolean summarizeInfoArgs) {
        LevelLogger target;

        // For WARN and ERROR, summarizeDebugArgs takes precedence when both summarize flags are
        // set.
        switch (level) {
        case DEBUG:
            target = logger.getLog().debug();
            break;
        case WARN:
            if (summarizeDebugArgs) {
                target = logger.getLog().warnSummarizingDebugArgs();
            } else {
                if (summarizeInfoArgs) {
                    target = logger.getLog().warnSummarizingInfoArgs();
                } else {
                    target = logger.getLog().warn();
                }
            }
            break;
        case ERROR:
            if (summarizeDebugArgs) {
                target = logger.getLog().errorSummarizingDebugArgs();
            } else {
                if (summarizeInfoArgs) {
                    target = logger.getLog().errorSummarizingInfoArgs();
                } else {
                    target = logger.getLog().error();
                }
            }
            break;
        case VERBOSE:
            target = logger.getLog().verbose();
            break;
        // Any level without its own case logs at info.
        default:
            target = logger.getLog().info();
            break;
        }

        // Only one to three arguments are forwarded; zero or more than three log the tag alone, so
        // with four arguments all of them are dropped.
        switch (arguments.size()) {
        case 1:
            target.log(tag, arguments.get(0));
            break;
        case 2:
            target.log(tag, arguments.get(0), arguments.get(1));
            break;
        case 3:
            target.log(tag, arguments.get(0), arguments.get(1), arguments.get(2));
            break;
        default:
            target.log(tag);
            break;
        }
    }
}
