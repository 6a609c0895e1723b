/*
 * Acts as an annotation set that holds exactly one annotation name: findAnnotation returns
 * MatchedAnnotation only for the FqName given at construction and null otherwise, while iteration
 * yields nothing.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.name.FqName

class AnnotationMatcher(
    private val fqNameToMatch: FqName
) : Annotations {
    /**
     * Reports non-empty even though the iterator below yields no descriptors, so emptiness checks
     * do not skip the name lookup.
     */
    override fun isEmpty(): Boolean {
        return false
    }

    override fun findAnnotation(fqName: FqName): MatchedAnnotation? {
        return if (fqName == fqNameToMatch) {
            MatchedAnnotation
        } else {
            null
        }
    }

    override fun iterator(): Iterator<AnnotationDescriptor> {
        return emptyList<AnnotationDescriptor>().iterator()
    }
}
