package unnamed

internal fun runAction(
    action: ActionProcessor,
    element: Any?,
): ResultWrapper<Unit> {

    action.execute(element).let {
        // Anything but FailedState counts as success, so the blocking suspend retry runs only
        // after a failure.
        if (it.value !is ResultWrapper.FailedState) {
            return ResultWrapper.success(Unit)
        }
    }

    // Falls back to a blocking suspend call when the immediate attempt failed
    return CoroutineLauncher.runBlocking {
        val res = runCatching {
            action.executeSuspend(element)
        }

        when {
            res.isSuccess -> ResultWrapper.success(Unit)
            else -> ResultWrapper.closed(res.exceptionOrNull())
        }
    }
}
