/*
 * Lets any x27 value reach b37.getInstance(); the receiver is not read.
 */
package unnamed

fun x27.instanceFor(): b37 {
    return b37.getInstance()
}
