package tv.belsario.screen.status.api

import status.manager.StatusManagerImpl

    /**
     * Status manager interface
     */
    interface BelsarioContinuityStatusManager {
        
        /**
         * Initialize the status manager with configuration
         */
        fun initialize(config: StatusManagerConfig)
        
        /**
         * Add a status provider
         */
        fun addProvider(provider: BelsarioContinuityStatusProvider)
        
        /**
         * Remove a status provider
         */
        fun removeProvider(provider: BelsarioContinuityStatusProvider)
        
        /**
         * Get all registered providers
         */
        fun getProviders(): List<BelsarioContinuityStatusProvider>
        
        /**
         * Subscribe to status changes
         */
        fun subscribe(callback: (BelsarioContinuityStatus) -> Unit): () -> Unit
        
        /**
         * Unsubscribe from status changes
         */
        fun unsubscribe(callback: (BelsarioContinuityStatus) -> Unit)
        
        /**
         * Get current status
         */
        fun getCurrentStatus(): BelsarioContinuityStatus?
        
        /**
         * Clean up and release resources
         */
        fun destroy()
        
        companion object {
            /**
             * Get the status manager instance
             */
            fun getInstance(): BelsarioContinuityStatusManager {
                // The public API exposes only this interface. Callers reach the implementation
                // through this accessor and never construct StatusManagerImpl directly.
                return StatusManagerImpl.getInstance()
            }
        }
    }
