/*
 * Tells whether a class carries the kotlin.Metadata annotation, matched by name.
 */
package unnamed

private const val metadataFqName = "kotlin.Metadata"
fun Class<*>.hasKotlinMetadata(): Boolean {
    return declaredAnnotations.any { t -> t.annotationClass.java.name == metadataFqName }
}
