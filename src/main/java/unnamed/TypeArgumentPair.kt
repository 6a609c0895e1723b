/*
 * Holds a type parameter with its in and out projection types and compares the two projections
 * through the type checker.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeChecker

class TypeArgumentPair(
    val typeParameter: TypeParameterDescriptor,
    val inProjection: KotlinType,
    val outProjection: KotlinType
)
{
    /**
     * Passes inProjection first and outProjection second, returning the checker's result
     * unchanged.
     */
    fun sameTypes(): Boolean
    {
        return KotlinTypeChecker.a.d(inProjection, outProjection)
    }
}
