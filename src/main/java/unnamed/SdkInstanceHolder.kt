/*
 * Caches one SdkInstance for a name, creating it lazily if the provider supports that name and
 * reporting each new instance to the callback.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference

internal class SdkInstanceHolder(
    private val name: String?,
    private val onSdkInstanceCaptured: (sdkInstance: SdkInstance) -> Unit
) {

    private val instance: AtomicReference<SdkInstance?> = AtomicReference(null)

    fun getCachedInstance(): SdkInstance? {
        val cachedInstance = instance.get()
        return when {
            cachedInstance == null -> createInstance()
            // A closed instance is cleared and null returned for this call; the next call then
            // creates a fresh one.
            cachedInstance is ClosableSdkInstance && cachedInstance.isOpen() == false -> {
                // compareAndSet leaves alone any newer instance another thread stored in the
                // meantime.
                instance.compareAndSet(cachedInstance, null)
                null
            }
            else -> cachedInstance
        }
    }

    /**
     * Re-reading under the lock means concurrent callers create at most one instance, and the
     * callback runs only for that one.
     */
    fun createInstance(): SdkInstance? = synchronized(instance) {
        instance.get() ?: run {
            if (SdkInstanceProvider.isSupported(name)) {
                SdkInstanceProvider.create(name).also { sdkInstance ->
                    instance.set(sdkInstance)
                    onSdkInstanceCaptured(sdkInstance)
                }
            } else {
                null
            }
        }
    }
}
