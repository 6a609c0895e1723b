/*
 * Bundles the collection state for performance and crashlytics with the session sampling rate.
 */
package unnamed

data class DataCollectionStatus(
    val performance: CollectionState,
    val crashlytics: CollectionState,
    val sessionSamplingRate: Double,
)
