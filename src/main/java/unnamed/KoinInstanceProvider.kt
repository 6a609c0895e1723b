package unnamed

/**
 * Resolves an [InjectedService] from the root scope of the component's Koin container when invoked.
 */
class KoinInstanceProvider(
    private val koinComponent: InjectionComponent,
    private val qualifier: KoinQualifier,
    private val parameters: () -> InjectionParameters
) : () -> InjectedService {

    /**
     * A lookup runs on every call, and this class keeps no instance of its own.
     */
    override fun invoke(): InjectedService =
        koinComponent.koin.scopeRegistry.rootScope.get(InjectedService::class, qualifier, parameters)
}
