/*
 * Starts the network job after DelayUtils.delay(150L), but only when shouldProceed accepts the
 * text.
 */
package unnamed

suspend fun DelayedActionCoroutine(shouldProceed: Function1<String, Boolean>, text: String, job: NetworkJob) {
    if (!shouldProceed(text)) {
        return
    }
    DelayUtils.delay(150L)
    NetworkJobs.start(job)
}
