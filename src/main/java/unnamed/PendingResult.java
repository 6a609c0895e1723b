/*
 * Abstract pending result: a StatusListener can be registered to receive a Play services Status,
 * or await takes a timeout and unit and returns an AwaitResult.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult {
    public abstract void addStatusListener(StatusListener statusListener);

    public abstract AwaitResult await(long timeout, TimeUnit timeUnit);

    public interface StatusListener {
        void onStatus(Status status);
    }
}
