/*
 * Holds tracing settings as an immutable value; the nested Builder lets callers set the fields one
 * by one, defaulting to no custom endpoint, an identity event transformer and network info
 * enabled.
 */
package unnamed

data class TraceConfiguration(
    val customEndpointUrl: String?,
    val eventMapper: EventTransformer,
    val networkInfoEnabled: Boolean
) {
    class Builder {
        var customEndpointUrl: String? = null
        var eventMapper: EventTransformer = IdentityEventTransformer()
        var networkInfoEnabled: Boolean = true
        fun build() =
            TraceConfiguration(
                customEndpointUrl = customEndpointUrl,
                eventMapper = eventMapper,
                networkInfoEnabled = networkInfoEnabled
            )
    }
}
