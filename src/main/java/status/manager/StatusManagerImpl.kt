package status.manager

import java.util.concurrent.ConcurrentHashMap

import logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import tv.belsario.screen.status.api.StatusManagerConfig
import tv.belsario.screen.status.api.BelsarioContinuityStatus
import tv.belsario.screen.status.api.BelsarioContinuityStatusManager
import tv.belsario.screen.status.api.BelsarioContinuityStatusProvider

/**
 * Core status management object that coordinates between multiple status providers
 * and notifies subscribers of status changes.
 */
class StatusManagerImpl private constructor() : BelsarioContinuityStatusManager {

    companion object {
        @Volatile
        private var instance: StatusManagerImpl? = null
        
        /**
         * Get the singleton instance of StatusManagerImpl.
         * Uses double-checked locking for thread safety.
         */
        fun getInstance(): StatusManagerImpl {
            // The lock is taken only while instance is still null. The second check inside it
            // keeps two racing callers from creating two instances.
            return instance ?: synchronized(this) {
                instance ?: StatusManagerImpl().also { instance = it }
            }
        }
    }

    private var initialized = false
    private var config: StatusManagerConfig? = null
    private var currentStatus: BelsarioContinuityStatus? = null
    private val providers = ConcurrentHashMap<String, BelsarioContinuityStatusProvider>()
    private val subscribers = mutableSetOf<(BelsarioContinuityStatus) -> Unit>()
    private val providerSubscriptions = ConcurrentHashMap<String, (BelsarioContinuityStatus) -> Unit>()

    // Coroutine scope, cancelled in destroy()
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Initialize the status manager with configuration and its default status
     * @param config The configuration for the status manager
     */
    override fun initialize(config: StatusManagerConfig) {
        // Later calls keep the first config and default status until destroy resets initialized.
        if (initialized) return

        this.config = config
        currentStatus = config.defaultStatus
        initialized = true
        Logger.debug("ContinuityStatusManager", "INIT", "Default status set: ${config.defaultStatus}", isLoggingEnabled())
    }

    /**
     * Get the current status
     * @return The current status or null if not initialized
     */
    override fun getCurrentStatus(): BelsarioContinuityStatus? = currentStatus

    /**
     * Add a new status provider
     * @param provider The status provider to add
     */
    override fun addProvider(provider: BelsarioContinuityStatusProvider) {
        // A provider is identified by its class name, so a second instance of an already
        // registered class is ignored.
        val providerId = provider::class.java.simpleName

        if (providers.containsKey(providerId)) {
            return
        }

        val subscription: (BelsarioContinuityStatus) -> Unit = { status ->
            Logger.info("ContinuityStatusManager", "RECV", "$status from $providerId", isLoggingEnabled())
            // Try to resolve status output with the new one
            publishStatus(status)
        }

        // The provider is recorded before its current status is published below.
        providers[providerId] = provider
        providerSubscriptions[providerId] = subscription
        provider.subscribe(subscription)

        // Get initial status
        provider.getCurrentStatus()?.let {
            Logger.info("ContinuityStatusManager", "CURR", "$it from $providerId", isLoggingEnabled())
            publishStatus(it)
        }
    }

    /**
     * Remove a status provider
     * @param provider The status provider to remove
     */
    override fun removeProvider(provider: BelsarioContinuityStatusProvider) {
        val providerId = provider::class.java.simpleName
        // This does nothing unless a provider of this class is registered.
        providerSubscriptions[providerId]?.let { subscription ->
            provider.unsubscribe(subscription)
            providers.remove(providerId)
            providerSubscriptions.remove(providerId)
        }
    }

    /**
     * Get all registered status providers
     * @return List of all registered providers
     */
    override fun getProviders(): List<BelsarioContinuityStatusProvider> =
        providers.values.toList()

    /**
     * Subscribe to status changes.
     * @param callback Function to be called when status changes.
     * @return A function to unsubscribe.
     */
    override fun subscribe(callback: (BelsarioContinuityStatus) -> Unit): () -> Unit {
        Logger.debug("ContinuityStatusManager", "SUB", "", isLoggingEnabled())
        subscribers.add(callback)

        // The new subscriber gets the current status at once, before subscribe returns, so the
        // caller has not yet stored the returned function. A failure here is logged, and the
        // subscription stays in place.
        currentStatus?.let { status ->
            Logger.info("ContinuityStatusManager", "SEND_INIT", "To new subscriber: ${status.status}/${status.extendedStatus}", isLoggingEnabled())
            try {
                callback(status)
            } catch (e: Exception) {
                Logger.error("ContinuityStatusManager", "SEND_ERR", "Failed to notify new subscriber", e, isLoggingEnabled())
            }
        }

        // Removal is by the same callback reference, and removing it twice is harmless.
        return { unsubscribe(callback) }
    }

    /**
     * Unsubscribe from status changes
     * @param callback The subscription callback to remove
     */
    override fun unsubscribe(callback: (BelsarioContinuityStatus) -> Unit) {
        Logger.debug("ContinuityStatusManager", "UNSUB", "", isLoggingEnabled())
        subscribers.remove(callback)
    }

    /**
     * Clean up resources
     */
    override fun destroy() {
        providerSubscriptions.forEach { (providerId, subscription) -> providers[providerId]?.unsubscribe(subscription) }
        providers.clear()
        providerSubscriptions.clear()
        subscribers.clear()
        currentStatus = null
        initialized = false
        // The instance stays the singleton, and initialize can run again because initialized is
        // false.
        scope.cancel()
    }

    /**
     * Try to resolve the current status with a new status using registered rules
     */
    private fun publishStatus(newStatus: BelsarioContinuityStatus) {
        val resolvedStatus = resolveStatus(currentStatus, newStatus)

        // Subscribers hear nothing when the resolved status equals the current one, for example
        // when a rule keeps the current status.
        if (currentStatus == resolvedStatus) return

        // Logs "null" when there was no earlier status.
        val previousStatus = currentStatus?.let { "${it.status}/${it.extendedStatus}" } ?: "null"
        currentStatus = resolvedStatus

        Logger.debug("ContinuityStatusManager", "CHANGE", "$previousStatus -> ${resolvedStatus.status}/${resolvedStatus.extendedStatus}", isLoggingEnabled())

        notifySubscribers(resolvedStatus)
    }

    /**
     * Resolve status using the rules from configuration
     */
    private fun resolveStatus(
        currentStatus: BelsarioContinuityStatus?,
        newStatus: BelsarioContinuityStatus
    ): BelsarioContinuityStatus {
        // The first matching rule wins, so list order sets priority. Before initialize there are
        // no rules, and the new status simply replaces the current one.
        val rules = config?.rules ?: emptyList()
        for (rule in rules) {
            if (rule.canResolve(currentStatus, newStatus)) {
                return rule.resolve(currentStatus, newStatus)
            }
        }
        return newStatus // Fallback if no rules applied
    }

    /**
     * Notify all subscribers of the given status
     */
    private fun notifySubscribers(status: BelsarioContinuityStatus) {
        // Subscribers are called synchronously on the thread that published. One failing
        // subscriber does not stop the others. A copy is walked, so a subscriber may subscribe or
        // unsubscribe from its callback.
        if (subscribers.isNotEmpty()) {
            Logger.info("ContinuityStatusManager", "SEND", "To ${subscribers.size} subscribers: ${status.status}/${status.extendedStatus}", isLoggingEnabled())
        }
        subscribers.toList().forEach { subscriber: (BelsarioContinuityStatus) -> Unit ->
            try {
                subscriber(status)
            } catch (e: Exception) {
                Logger.error("ContinuityStatusManager", "SEND_ERR", "Failed to notify subscriber", e, isLoggingEnabled())
            }
        }
    }

    /**
     * Check if logging is enabled
     */
    private fun isLoggingEnabled(): Boolean = config?.enableLogging ?: false
}
