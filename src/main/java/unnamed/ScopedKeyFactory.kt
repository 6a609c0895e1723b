/*
 * Builds a key of the form typeName:qualifier:scopeQualifier, leaving the middle part empty when
 * qualifier is null.
 */
package unnamed

import kotlin.reflect.KClass

internal fun buildKey(
    clazz: KClass<*>,
    qualifier: Qualifier?,
    scopeQualifier: Qualifier
): String {
    return buildString {
        append(clazz.typeNameOf())
        append(":")
        append(qualifier?.value ?: "")
        append(":")
        append(scopeQualifier)

    }
}
