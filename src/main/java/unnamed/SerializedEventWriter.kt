/*
 * Serializes an event and passes it to a DataWriter, returning false if serialization yields null.
 */
package unnamed

class SerializedEventWriter(
    private val serializer: EventSerializer,
    private val internalLogger: InternalLogger
) : EventWriter<Event> {
    override fun writeEvent(writer: DataWriter, element: Event, eventType: EventType): Boolean {
        val serializedEvent = EventSerialization.serialize(serializer, element, internalLogger)
            ?: return false

        // Only the write holds the lock on this instance, not serialization.
        synchronized(this) {
            return writer.write(RawEvent(serializedEvent), null, eventType)
        }
    }
}
