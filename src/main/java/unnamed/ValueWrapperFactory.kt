/*
 * Two factories that both wrap the given name in a ValueWrapper.
 */
package unnamed

fun createValueWrapper(name: String): ValueWrapper = ValueWrapper(name)
fun createNamedValueWrapper(name: String): ValueWrapper = ValueWrapper(name)
