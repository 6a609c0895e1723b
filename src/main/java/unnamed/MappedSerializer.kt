/*
 * Maps a model through the event mapper and serializes the result. A null mapping returns null
 * without calling the serializer.
 */
package unnamed

import kotlin.jvm.Throws
import org.json.JSONException

class MappedSerializer(
    private val eventMapper: EventMapper, private val serializer: ModelSerializer,
) : ModelSerializer {

    @Throws(JSONException::class)
    override fun serialize(model: Any): String? {
        val mapped = eventMapper.map(model)
        return if (mapped == null) null else serializer.serialize(mapped)
    }
}
