/*
 * Handles a ready notification by posting a ReadyRunnable for this adapter to a handler on the
 * owner's looper.
 */
package unnamed;

public final class ReadyCallbackAdapter implements ReadyNotifier.ReadyListener {
    @Override
    public final void onReady() {
        HandlerUtils.handlerFor(owner.looper).post(new ReadyRunnable(this));
    }

    public final ReadyOwner owner;

    public ReadyCallbackAdapter(ReadyOwner readyOwner) {
        this.owner = readyOwner;
    }
}
