/*
 * Stateless singleton whose complete hands the target to Completer and whose call always returns
 * null.
 */
package unnamed;

public final class CompletingCallable extends BaseCallable implements Callable2 {
    public static final BaseCallable INSTANCE = new CompletingCallable();

    @Override
    public void complete(CompletionTarget target) {
        Completer.complete(target);
    }

    @Override
    public Object call() {
        return null;
    }
}
