/*
 * Executes a task now, once after a delay, or repeatedly at a fixed period; delays in
 * milliseconds; closeable.
 */
package unnamed;

import java.io.Closeable;
import java.util.concurrent.ScheduledFuture;

/**
 * Runs and schedules tasks.
 */
public interface ScheduledTaskRunner extends Closeable {
  void execute(Runnable task);

  ScheduledFuture schedule(Runnable task, long delayMilliseconds);

  ScheduledFuture scheduleAtFixedRate(
      Runnable task, long initialDelayMilliseconds, long periodMilliseconds);
}
