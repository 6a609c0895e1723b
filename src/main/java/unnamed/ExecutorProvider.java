/*
 * Serves as a single shared provider whose get() builds a new ExecutorService from
 * ExecutorFactory.DEFAULT on every call.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class ExecutorProvider implements Provider4 {

    /**
     * The holder class is loaded on first access, so INSTANCE is created lazily and only once.
     */
    public abstract static class Holder {
        public static final ExecutorProvider INSTANCE = new ExecutorProvider();

        public static ExecutorProvider getInstance() {
            return INSTANCE;
        }
    }

    public static ExecutorProvider getInstance() {
        return Holder.getInstance();
    }

    /**
     * Nothing is cached, so each caller owns the executor it receives.
     */
    public static ExecutorService createExecutor() {
        return (ExecutorService) Checks.checkNotNull(ExecutorFactory.DEFAULT.create());
    }

    @Override // unnamed.Provider4
    public ExecutorService get() {
        return createExecutor();
    }
}
