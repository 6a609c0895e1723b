/*
 * Pairs a Kotlin type with an optional parent, forming an upward chain.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.types.KotlinType

class TypeNode constructor(val type: KotlinType, val parent: TypeNode?) {
}
