/*
 * Builds a ModuleBuilder with the given named flag and applies the declaration block to it.
 */
package unnamed

internal fun createModule(named: Boolean = false, moduleDeclaration: ModuleBuilder.() -> Unit): ModuleBuilder {
    return ModuleBuilder(named).also(moduleDeclaration)
}
