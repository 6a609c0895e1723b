/*
 * Completion listener that removes its completion source from the registry's pending-task
 * collection once its task finishes.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskRemover implements OnCompleteListener
{
    public final PendingTaskRegistry registry;
    public final TaskCompletionSource completionSource;
    
    public TaskRemover(final PendingTaskRegistry registry, final TaskCompletionSource completionSource) {
        this.registry = registry;
        this.completionSource = completionSource;
    }
    
    @Override
    public final void onComplete(final Task task) {
        // onComplete fires for success, failure and cancellation alike, so the source is removed
        // whatever the outcome.
        PendingTaskRegistry.getTasks(this.registry).remove(this.completionSource);
    }
}
