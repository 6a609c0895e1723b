/*
 * getModule hands every ModuleOwner the same shared module, whose declaration block adds nothing.
 */
package unnamed

fun ModuleOwner.getModule(): ModuleBuilder { return defaultModule }

internal val defaultModule = createModule {
    emptyModuleDeclaration(this)
}

@Suppress("UNUSED_PARAMETER")
private fun emptyModuleDeclaration(moduleBuilder: ModuleBuilder) {

}
