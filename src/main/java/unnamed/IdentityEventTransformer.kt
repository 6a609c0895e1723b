/*
 * Returns every event unchanged, as the same instance it was given.
 */
package unnamed

class IdentityEventTransformer : EventTransformer {
    override fun transform(event: Event): Event {
        return event
    }
}
