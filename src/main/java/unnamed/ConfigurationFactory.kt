/*
 * Builds a DefaultClient for Client.Factory by copying hubId, mailingListId, sdkKey, deviceAppKey
 * and deviceAppPass unchanged from the given configuration.
 */
package unnamed

class ConfigurationFactory : Client.Factory {
    override fun createConfig(configuration: Client.Configuration): Client =
        DefaultClient(
            hubId = configuration.hubId,
            mailingListId = configuration.mailingListId,
            sdkKey = configuration.sdkKey,
            deviceAppKey = configuration.deviceAppKey,
            deviceAppPass = configuration.deviceAppPass
        )
}
