package unnamed;

/** Holds a listener registered under a key. */
public final class KeyedListenerRequest extends KeyedRegistration {
    public final RegisteredListener listener;

    public KeyedListenerRequest(String key, RegisteredListener listener) {
        // Rejects an empty key and a null listener at construction.
        this.key = Checks.checkNotEmpty(key);
        this.listener = (RegisteredListener)Checks.checkNotNull(listener);
    }
}
