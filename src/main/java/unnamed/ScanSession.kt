/*
 * Routes one scanner's pointer input to ScanCallbacks through two observers run side by side: one
 * reports a press and its matching release, the other reports drag start, movement, end and
 * cancel.
 */
package unnamed

internal suspend fun runScanSession(scanner: qpc, callbacks: ScanCallbacks) {
    e {
        // Start both observers undispatched in one scope.
        d(start = pv3.UNDISPATCHED) {
            observeScanResults(scanner, callbacks)
        }
        d(start = pv3.UNDISPATCHED) {
            observeStateChanges(scanner, callbacks)
        }
    }
}

private suspend fun observeStateChanges(
    scanner: qpc,
    callbacks: ScanCallbacks,
) {
    // The lambdas go in the order start, end, cancel, move; the move handler drops its first
    // argument and forwards only the offset.
    scanner.d({ offset ->
        callbacks.onDragStart(offset)
    }, {
        callbacks.onDragEnd()
    }, {
        callbacks.onCancel()
    }, { _, offset ->
        callbacks.onDrag(offset)
    })
}

private suspend fun observeScanResults(
    scanner: qpc,
    callbacks: ScanCallbacks,
) {
    scanner.d {
        val down = f(false)
        callbacks.onPress(down.h())

        var event = a()
        // Wait until the pointer that went down is no longer pressed.
        while (event.c().any { it.f() == down.f() && it.i() }) {
            event = a()
        }
        callbacks.onRelease()
    }
}
