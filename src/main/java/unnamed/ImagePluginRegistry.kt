/*
 * Collects image plugins into the list passed to it and changes that list directly. addPlugin and
 * unary plus both append and return the registry for chaining.
 */
package unnamed

class ImagePluginRegistry(private val mutablePlugins: MutableList<ImagePlugin>) : ImagePluginScope {
    fun addPlugin(imagePlugin: ImagePlugin): ImagePluginRegistry {
        mutablePlugins.add(imagePlugin)
        return this
    }

    fun getPlugins(): List<ImagePlugin> {
        return mutablePlugins
    }

    operator fun ImagePlugin.unaryPlus(): ImagePluginRegistry {
        return addPlugin(this)
    }
}
