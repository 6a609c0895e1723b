/*
 * Holds a Koin reference and a private hash map, created empty.
 */
package unnamed

import unnamed.Koin

class rv6(private val _koin: Koin) {
    private val b = hashMapOf<Any, Any>()
}
