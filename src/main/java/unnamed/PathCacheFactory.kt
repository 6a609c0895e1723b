/*
 * Supplies the lazy path cache with a new ObjectPool created with maxSize 10.
 */
package unnamed

internal object PathCacheFactory : () -> ObjectPool {
    override fun invoke(): ObjectPool = ObjectPool(maxSize = 10)
}
