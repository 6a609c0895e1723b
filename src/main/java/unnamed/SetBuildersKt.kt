/*
 * Reaches the standard library's internal SetBuilder by suppressing visibility checks. build
 * casts, so it needs a set from newBuilder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.Collections
import kotlin.collections.builders.SetBuilder

fun <T> build(builder: Set<T>): Set<T> {
    return (builder as SetBuilder).build()
}
fun <T> newBuilder(): Set<T> = SetBuilder()
fun <T> newBuilderWithCapacity(i: Int): Set<T> = SetBuilder(i)
fun <T> singletonSet(i: T): Set<T> = Collections.singleton(i)
