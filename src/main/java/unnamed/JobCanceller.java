/*
 * Adapts a Job to Cancellable by forwarding cancel() to Job.LaunchedJobCompanion.cancelDefault
 * with a null cause.
 */
package unnamed;

public final class JobCanceller implements Cancellable {

    public final Job delegate;

    public JobCanceller(Job job) {
        this.delegate = job;
    }

    @Override
    public void cancel() {
        Job.LaunchedJobCompanion.cancelDefault(this.delegate, null, 1, null);
    }
}
