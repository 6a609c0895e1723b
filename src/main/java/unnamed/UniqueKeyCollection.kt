/*
 * Holds keyed items that are checked at construction to have distinct keys; equality and hash
 * depend only on the item list.
 */
package unnamed

public class UniqueKeyCollection(
    vararg items: KeyedItem,
) {

  public val items: List<KeyedItem>

  public val isReady: Boolean

  init {
    // Groups items by key in first-seen order, e.g. keys a, b, a give a with two items and b with
    // one.
    val distinctByKeys = buildMap<String, List<KeyedItem>> {
      items.forEach {
        val key = it.key
        this[key] = (getOrElse(key) { emptyList() } + it)
      }
    }
    this.items = buildList {
      distinctByKeys.entries.forEach {
        // A duplicated key throws IllegalArgumentException, so items keep input order.
        require(it.value.size == 1) {
          "'${it.key}' must be unique. Actual [ [${it.value.joinToString()}]"
        }
        addAll(it.value)
      }
    }
          .apply {
            // Only the first item needs a non-null identifier; an empty collection skips this.
            firstOrNull()?.apply {
              requireNotNull(identifier)
            }
          }
    this.isReady = false
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is UniqueKeyCollection) return false

    if (items != other.items) return false

    return true
  }

  override fun hashCode(): Int {
    return items.hashCode()
  }
}
