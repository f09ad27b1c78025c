package tv.belsario.screen.status.api

    /**
     * Rule interface for resolving status transitions
     */
    interface BelsarioContinuityRule {
        
        /**
         * Name of the rule
         */
        val name: String
        
        /**
         * Check if this rule can resolve the status transition
         */
        fun canResolve(currentStatus: BelsarioContinuityStatus?, newStatus: BelsarioContinuityStatus): Boolean
        
        /**
         * Resolve the status transition
         */
        fun resolve(currentStatus: BelsarioContinuityStatus?, newStatus: BelsarioContinuityStatus): BelsarioContinuityStatus
    }
