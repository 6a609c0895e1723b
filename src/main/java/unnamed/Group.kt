/*
 * Immutable value holding an id, name and sequence number, with a readable toString.
 */
package unnamed

public data class Group(
    val id: String,
    val name: String,
    val sequence: Int
) {
    override fun toString(): String {
        return "Group(id=$id, name=$name, sequence=$sequence)"
    }
}
