package unnamed

/**
 * Binds [singleton] to this container.
 */
fun Container.bindSingleton(singleton: Any): SingletonBinding {
    // Each call returns a new binding that holds this container and the given instance.
    return SingletonBinding(singleton = singleton, container = this)
}
