package unnamed

import com.daldevio.datasources.entity.diffuser.Diffuser

/**
 * Listener for entity replacements and removals.
 */
internal interface EntityChangeListener {
    /**
     * Receives both the entity being replaced and its replacement.
     */
    fun onEntityReplaced(originalEntity: Diffuser, newEntity: Diffuser)
    fun onEntityRemoved(removedEntity: Diffuser)
}
