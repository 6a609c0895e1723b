/*
 * Provider that wraps the delegate's Context in a new ContextBinder on each get.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider2 implements Provider2 {
    public final Provider2 delegate;

    public ContextProvider2(Provider2 provider2) {
        this.delegate = provider2;
    }

    @Override
    public final Object get() {
        // The cast throws ClassCastException unless the delegate is a ContextHolder.
        Context context = ((ContextHolder) this.delegate).getContext();
        return new ContextBinder(context);
    }
}
