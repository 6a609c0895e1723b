/*
 * Runnable that calls ScheduleManager's static cancel on the held manager, with null as the second
 * argument.
 */
package unnamed;

public final class CallbackRunner implements Runnable
{
    public final ScheduleManager manager;
    
    public CallbackRunner(final ScheduleManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void run() {
        ScheduleManager.cancel(this.manager, null);
    }
}
