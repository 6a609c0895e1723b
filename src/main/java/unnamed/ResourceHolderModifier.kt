/*
 * Holds at most one handle from the HandleProvider read from LocalHandleProvider while holding is
 * true. It swaps that handle whenever the observed local changes, and releases it when holding
 * becomes false or K1 runs.
 */
package unnamed

import androidx.compose.ui.Modifier

/**
 * Keeps a [HandleProvider.Handle] from the current [HandleProvider] while [holding] is `true`.
 */
class ResourceHolderModifier : Modifier.c(), CompositionLocalConsumerNode, ObserverNode {

    private var handle: HandleProvider.Handle? = null

    /**
     * Setting true releases any held handle before acquiring a new one, so repeated true
     * assignments still hold only one. A null provider leaves handle null.
     */
    var holding: Boolean = false
        set(value) {
            if (value) {
                val provider = currentHandleProvider()
                handle?.release()
                handle = provider?.acquire()
            } else {
                handle?.release()
                handle = null
            }
            field = value
        }

    private val invalidatesAutomatically = false

    override fun D1(): Boolean = invalidatesAutomatically

    override fun K1() {
        handle?.release()
        handle = null
    }

    fun currentHandleProvider(): HandleProvider? {
        var provider: HandleProvider? = null
        observeReads { provider = currentValueOf(LocalHandleProvider) }
        return provider
    }

    override fun onObservedReadsChanged() {
        val provider = currentHandleProvider()
        if (holding) {
            // Swap the handle for one from the provider that is current now
            handle?.release()
            handle = provider?.acquire()
        }
    }
}
