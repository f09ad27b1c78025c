/*
 * Status manager settings: transition rules, default status, logging switch and debounce delay in
 * milliseconds.
 */
package tv.belsario.screen.status.api

    data class StatusManagerConfig(
        val rules: List<BelsarioContinuityRule>,
        val defaultStatus: BelsarioContinuityStatus,
        val enableLogging: Boolean = false,
        val debounceMs: Long = 100
    )
