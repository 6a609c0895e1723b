/*
 * Plain holder pairing a name with a work spec id, compared by identity.
 */
package unnamed

class WorkSpecKey(
    val name: String,
    val workSpecId: String
)
