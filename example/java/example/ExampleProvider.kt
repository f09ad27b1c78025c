/*
 * Keeps a list of subscriber callbacks and the last posted status. post stores the status first,
 * so getCurrentStatus already returns it while the callbacks run, and then calls each callback in
 * the order it subscribed.
 */
package example

import tv.belsario.screen.status.api.BelsarioContinuityStatus
import tv.belsario.screen.status.api.BelsarioContinuityStatusProvider

/**
 * The example app's provider: post hands a new status to each subscriber, the manager among them.
 */
class ExampleProvider(private var currentStatus: BelsarioContinuityStatus?) : BelsarioContinuityStatusProvider {

    private val subscribers = mutableListOf<(BelsarioContinuityStatus) -> Unit>()

    override fun subscribe(callback: (BelsarioContinuityStatus) -> Unit) {
        subscribers.add(callback)
    }

    override fun unsubscribe(callback: (BelsarioContinuityStatus) -> Unit) {
        subscribers.remove(callback)
    }

    override fun getCurrentStatus(): BelsarioContinuityStatus? = currentStatus

    fun post(status: BelsarioContinuityStatus) {
        currentStatus = status
        // Looping over a copy lets a callback subscribe or unsubscribe during delivery without a
        // ConcurrentModificationException.
        subscribers.toList().forEach { it(status) }
    }
}
