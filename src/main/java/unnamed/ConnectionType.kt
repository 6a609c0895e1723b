package unnamed

/**
 * How the legacy set-up reaches the diffuser: a Wi-Fi change, a soft (AP) or factory reset, or none (new set-up).
 */
enum class ConnectionType {
    WIFI,
    SOFT,
    FACTORY,
    NONE,
}
