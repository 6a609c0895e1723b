/*
 * Takes a SetupService, AppConfig and ContextWrapper2, and keeps only the last two as properties.
 */
package unnamed

class ServiceContext(
    service: SetupService,
    private val config: AppConfig,
    private val contextWrapper: ContextWrapper2,
)
