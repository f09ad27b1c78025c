package tv.belsario.screen.status.api

    /**
     * Status provider interface for providing status data
     */
    interface BelsarioContinuityStatusProvider {
        
        /**
         * Subscribe to status changes
         */
        fun subscribe(callback: (BelsarioContinuityStatus) -> Unit)
        
        /**
         * Unsubscribe from status changes
         */
        fun unsubscribe(callback: (BelsarioContinuityStatus) -> Unit)
        
        /**
         * Get current status
         */
        fun getCurrentStatus(): BelsarioContinuityStatus?
    }
