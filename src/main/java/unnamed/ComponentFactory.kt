/*
 * Base for factories that hold a params-to-component function, with subclasses creating components
 * from a ParamIterator.
 */
package unnamed

abstract class ComponentFactory<FactoryParams, Component : Any>(val factory: (FactoryParams) -> Component) {
    abstract fun create(params: ParamIterator): Component
}
