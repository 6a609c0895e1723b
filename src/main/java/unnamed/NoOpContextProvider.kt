/*
 * Supplies a context provider that answers with fixed values and no feature settings. Each read of
 * context builds a new SdkContext from literals: site US1, tracking consent NOT_GRANTED,
 * connectivity NETWORK_OTHER, device type OTHER, zeroed time values and empty maps.
 */
package unnamed

class NoOpContextProvider : ContextProvider {

    override val context: SdkContext
        get() = SdkContext(
            Site.US1,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            TimeInfo(0L, 0L, 0L, 0L),
            ProcessInfo(true),
            NetworkInfo(
                NetworkInfo.Connectivity.NETWORK_OTHER,
                null,
                null,
                null,
                null,
                null,
                null
            ),
            DeviceInfo(
                "",
                "",
                "",
                DeviceType.OTHER,
                "",
                "",
                "",
                "",
                ""
            ),
            UserInfo(
                null,
                null,
                null,
                emptyMap(),
            ),
            TrackingConsent.NOT_GRANTED,
            null,
            emptyMap(),
        )

    /**
     * Returns an empty map for every feature name, so callers never find configuration entries.
     */
    override fun getFeatureConfig(feature: String): Map<*, *> {
        return emptyMap<Any?, Any?>()
    }
}
