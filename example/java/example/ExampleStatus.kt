/*
 * Implements the library's status as a data class. By default a click does nothing and there is no
 * modal or notification layout; a statusModal of 0 makes a click open nothing.
 */
package example

import app.display.DisplayMode
import model.ButtonAppearance
import model.StatusInfo
import tv.belsario.screen.status.api.BelsarioContinuityStatus

/**
 * The example app's own status. Equal fields make equal statuses, so the manager notifies nobody
 * when a provider publishes the status that is already current.
 */
data class ExampleStatus(
    override val status: String,
    override val extendedStatus: String,
    override val buttonAppearance: ButtonAppearance,
    override val clickAction: DisplayMode = DisplayMode.None,
    override val statusModal: Int = 0,
    override val statusNotification: Int = 0
) : BelsarioContinuityStatus {

    override val statusInfo = StatusInfo()

    /**
     * Here == calls the data class's generated equals(Any?), which compares the six constructor
     * fields; statusInfo is not one of them.
     */
    override fun equals(other: BelsarioContinuityStatus): Boolean = this == other

    /**
     * Each override is looked up by field name and cast to that field's type. A missing key or a
     * null value keeps the current value, and a value of the wrong type throws ClassCastException.
     * For example, mapOf("status" to "casting") applied to READY gives a copy in which only status
     * has changed.
     */
    override fun clone(overrides: Map<String, Any>): BelsarioContinuityStatus = copy(
        status = overrides["status"] as String? ?: status,
        extendedStatus = overrides["extendedStatus"] as String? ?: extendedStatus,
        buttonAppearance = overrides["buttonAppearance"] as ButtonAppearance? ?: buttonAppearance,
        clickAction = overrides["clickAction"] as DisplayMode? ?: clickAction,
        statusModal = overrides["statusModal"] as Int? ?: statusModal,
        statusNotification = overrides["statusNotification"] as Int? ?: statusNotification
    )
}
