/*
 * Both functions forward to the shared DispatcherProvider instance, one to start an application
 * and one to load a module.
 */
package unnamed

fun buildApplication(
    appDeclaration: ModuleBuilder.() -> Unit
): ApplicationHandle {
    return DispatcherProvider.instance().start(appDeclaration)
}

fun installModule(module: DependencyModule) {
    DispatcherProvider.instance().load(module)
}
