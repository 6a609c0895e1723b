package unnamed

/**
 * A product-analytics event: its type name and string attributes.
 */
data class CustomEvent(val eventName: String, val attrs: Map<String, String>?)
