package unnamed

/**
 * Marks a field whose null value SerializableAsNullConverter writes as an explicit JSON null.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SerializeAsNull
