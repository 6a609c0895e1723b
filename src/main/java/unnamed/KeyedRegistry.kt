/*
 * Base for registries that look values up by RegistryKey and share a mutable entries map;
 * NoOpRegistry answers every lookup with null.
 */
package unnamed

abstract class KeyedRegistry internal constructor() {

    class NoOpRegistry private constructor() : KeyedRegistry() {
        override fun get(key: RegistryKey): Any? = null

        companion object {
            val instance = NoOpRegistry()
        }
    }

    interface RegistryKey

    val entries: MutableMap<Any?, Any?> = mutableMapOf()

    abstract fun get(key: RegistryKey): Any?
}
