package tv.belsario.screen.status.api

import app.display.DisplayMode
import model.ButtonAppearance
import model.StatusInfo

    /**
     * Base status interface for status data
     */
    interface BelsarioContinuityStatus {
        /**
         * The equals declared below takes a BelsarioContinuityStatus. It overloads rather than
         * overrides Any.equals, so == and collections do not call it.
         */
        val status: String
        val extendedStatus: String
        val statusInfo: StatusInfo
        val buttonAppearance: ButtonAppearance
        val statusNotification: Int
        val statusModal: Int
        val clickAction: DisplayMode
        
        /**
         * Check if this status equals another status
         */
        fun equals(other: BelsarioContinuityStatus): Boolean
        
        /**
         * Clone this status with optional overrides
         */
        fun clone(overrides: Map<String, Any> = emptyMap()): BelsarioContinuityStatus
    }
