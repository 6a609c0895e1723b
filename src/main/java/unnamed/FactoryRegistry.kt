/*
 * Registers one factory per service type in the shared registry; the lambdas are not run here.
 * Most factories fill their constructor arguments by looking them up in the same registry with
 * `registry[Parameters()]`, where the constructor parameter type picks which registered type is
 * fetched.
 */
package unnamed

@Suppress("UNCHECKED_CAST", "FunctionName")
internal object FactoryRegistry : ModuleDefinition {
    override fun ModuleScope.registerFactories() {
        // SdkClient, LifecycleTracker and ActionLogger receive the registry itself rather than a
        // resolved instance.
        registry.register(SdkClient::class, Definition { SdkClient(registry) })
        registry.register(ViewTreeOwnersHolder::class, Definition { ViewTreeOwnersHolder() })
        registry.register(ExperienceTracker::class, Definition { ExperienceTracker(registry[Parameters()], registry[Parameters()]) })
        registry.register(ActionRegistry::class, Definition { ActionRegistry(registry[Parameters()]) })
        registry.register(ActionDispatcher::class, Definition { ActionDispatcher(registry[Parameters()]) })
        registry.register(LoggingCoroutineScope::class, Definition { LoggingCoroutineScope(registry[Parameters()]) })
        registry.register(AppLogger::class, Definition { AppLogger() })
        // The second argument is a method result, not a constructor parameter, so the lookup names
        // DatabaseProvider explicitly because it cannot be inferred.
        registry.register(AnalyticsStore::class, Definition { AnalyticsStore(registry[Parameters()], registry[Parameters<DatabaseProvider>()].trackerSettings()) })
        registry.register(CoroutineDispatcherProvider::class, Definition { CoroutineDispatcherProvider(registry[Parameters()], registry[Parameters()]) })
        registry.register(EventHandler::class, Definition { EventHandler(registry[Parameters()], registry[Parameters()], registry[Parameters()], registry[Parameters()]) })
        registry.register(LifecycleTracker::class, Definition { LifecycleTracker(registry[Parameters()], registry[Parameters()], registry) })
        registry.register(MetadataCache::class, Definition { MetadataCache() })
        registry.register(ActionLogger::class, Definition { ActionLogger(registry) })
        registry.register(RemoteSync::class, Definition { RemoteSync(registry[Parameters()], registry[Parameters()], registry[Parameters()], registry[Parameters()], registry[Parameters()], registry[Parameters()]) })
        registry.register(UrlLauncher::class, Definition { UrlLauncher(registry[Parameters()]) })
        registry.register(ScopeBinder::class, Definition { ScopeBinder(registry[Parameters()]) })
        // Unlike the others, this factory takes an argument, and its `next()` result becomes the
        // state machine's `onNextAction`.
        registry.register(DiffuserStateMachine::class, ScopedDefinition { DiffuserStateMachine(registry[Parameters()], registry[Parameters()], onNextAction = it.next()) })
        // Hints come from DatabaseProvider first; only if that returns null does HintsProvider
        // supply them.
        registry.register(DecoderHints::class, Definition { registry[Parameters<DatabaseProvider>()].decoderHints() ?: registry[Parameters<HintsProvider>()].decoderHints() })
    }
}
