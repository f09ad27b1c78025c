/*
 * Shows continuity status as a button inside a host FrameLayout and acts on its clicks. attach
 * inflates the layout into the container, reads styled attributes, sizes and tints the icon and
 * background, renders the manager's current status and then subscribes for later ones. Each status
 * received replaces the icon and is kept in currentStatus, which handleClick reads to decide
 * whether to launch the status activity with the status's modal layout. detach unsubscribes,
 * cancels the scope and removes the root view. The host may call subscribeToStatus again after
 * that. inflateView must run before any rendering, because iconView and backgroundView are
 * lateinit and are set only there.
 */
package ui.continuity

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import app.display.DisplayMode
import logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import tv.belsario.screen.status.R
import tv.belsario.screen.status.api.BelsarioContinuityStatus
import tv.belsario.screen.status.api.BelsarioContinuityStatusManager
import tv.belsario.screen.status.api.BelsarioStatusActivity

/**
 * Binds the continuity button view to the continuity status and handles its clicks.
 */
class ContinuityButton(
    private val context: Context,
    private val attributes: AttributeSet?,
    private val defStyleAttr: Int,
    private val containerView: FrameLayout
) {
    private val statusManager = BelsarioContinuityStatusManager.getInstance()
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Holds the function returned by the manager's subscribe. Non-null means a subscription is
     * live, which is what the guard in subscribeToStatus checks.
     */
    private var unsubscribe: (() -> Unit)? = null

    private lateinit var iconView: ImageView
    private lateinit var backgroundView: View
    private var currentStatus: BelsarioContinuityStatus? = null
    
    /**
     * Reference to the root view for removing it from its parent
     */
    private var rootView: ViewGroup? = null

    // Styleable properties
    private var loggingEnabled: Boolean = true
    /**
     * Zero means no resource was given, and applyStyles then leaves the layout's own background or
     * tint in place.
     */
    private var backgroundResId: Int = 0
    private var iconTintResId: Int = 0
    /**
     * These are pixel sizes, taken from the styled attribute or else from the default dimension
     * resource.
     */
    private var iconSize: Int = 0
    private var backgroundSize: Int = 0

    /**
     * Attach the button to its container.
     */
    fun attach() {
        // This order is required: rendering in the next two steps writes to iconView, which is
        // only assigned here.
        inflateView()
        applyInitialStatus()
        subscribeToStatus()
    }

    /**
     * Detach and clean up.
     */
    fun detach() {
        // Unsubscribe, cancel the scope and remove from the view hierarchy
        unsubscribe?.invoke()
        // Clearing the field lets a later subscribeToStatus call pass its guard and subscribe
        // again.
        unsubscribe = null
        // A cancelled scope stays cancelled; nothing runs in it, and subscribeToStatus subscribes
        // again when the host view is back in a window.
        scope.cancel()

        rootView?.let { root ->
            (root.parent as? ViewGroup)?.removeView(root)
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Internal rendering
    // ─────────────────────────────────────────────────────────────────────

    private fun inflateView() {
        // With attachToRoot set to true, inflate returns the root it was given, so inflated is
        // containerView and the lookups below search the container's whole subtree.
        val inflated = LayoutInflater.from(context)
            .inflate(R.layout.belsario_continuity_button, containerView, true)

        iconView = inflated.findViewById(R.id.belsario_continuity_icon)
        backgroundView = inflated.findViewById(R.id.belsario_continuity_background)

        // Apply style attributes first; without attributes the default style still applies.
        readStyleAttributes(attributes, defStyleAttr)

        // Apply styles to views
        applyStyles()

        // Bind click
        containerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handleClick()
            }
        })
    }

    private fun readStyleAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // Values come first from the XML attributes, then from the theme attribute defStyleAttr,
        // and only if that gives nothing, from the default widget style resource.
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.ContinuityButton,
            defStyleAttr,
            R.style.Widget_BelsarioTV_Status_ContinuityButton
        )

        try {
            backgroundResId = typedArray.getResourceId(R.styleable.ContinuityButton_vzb_continuityButtonBackgroundSelector, 0)
            iconTintResId = typedArray.getResourceId(R.styleable.ContinuityButton_vzb_continuityButtonIconTintSelector, 0)
            iconSize = typedArray.getDimensionPixelSize(R.styleable.ContinuityButton_vzb_continuityButtonSettledIconSize, 
                context.resources.getDimensionPixelSize(R.dimen.continuity_button_icon_size_default))
            backgroundSize = typedArray.getDimensionPixelSize(R.styleable.ContinuityButton_vzb_continuityButtonSettledBackgroundSize, 
                context.resources.getDimensionPixelSize(R.dimen.continuity_button_background_size_default))

            Logger.info("ContinuityButton", "STYLE_READ", "Icon color res: $iconTintResId, BG color res: $backgroundResId", loggingEnabled)
        } finally {
            // Recycling in finally returns the TypedArray to the system even if one of the lookups
            // throws.
            typedArray.recycle()
        }
    }

    private fun applyStyles() {

        // Apply icon styles and size
        iconView.layoutParams = iconView.layoutParams.apply {
            // Reassigning layoutParams, rather than only mutating them, makes the view request a
            // new layout with the new size.
            width = iconSize
            height = iconSize
        }

        // Apply icon tint if specified
        if (iconTintResId != 0) {
            // The color state list lets the tint follow view states such as focus or press, as the
            // selector defines.
            ImageViewCompat.setImageTintList(iconView, ContextCompat.getColorStateList(context, iconTintResId))
        }

        backgroundView.layoutParams = backgroundView.layoutParams.apply {
            width = backgroundSize
            height = backgroundSize
        }

        // Apply background resource selector if specified
        if (backgroundResId != 0) {
            backgroundView.setBackgroundResource(backgroundResId)
        }
        
        Logger.info("ContinuityButton", "STYLE_APPLY", "Applied styles to views", loggingEnabled)
    }

    private fun applyInitialStatus() {
        // A null status is logged as the text "null"; in that case nothing is rendered and the
        // icon stays as the layout defines it.
        Logger.info("ContinuityButton", "UPD_DEF", statusManager.getCurrentStatus().toString(), loggingEnabled)
        statusManager.getCurrentStatus()?.let {
            Logger.info("ContinuityButton", "SETUP", it.toString(), loggingEnabled)
            renderStatus(it)
        }
    }

    internal fun subscribeToStatus() {
        // The host view calls this on each attach to a window; a live subscription is kept.
        if (unsubscribe != null) return
        Logger.info("ContinuityButton", "SUBSCRIBE", "Subscribing to status updates", loggingEnabled)
        // The callback changes views in renderStatus, so statuses have to arrive on the main
        // thread.
        unsubscribe = statusManager.subscribe { status ->
            Logger.info("ContinuityButton", "RECV", status.toString(), loggingEnabled)
            renderStatus(status)
        }
    }

    private fun renderStatus(status: BelsarioContinuityStatus) {
        // The status is stored before the icon is drawn, so a click always acts on the most recent
        // status received.
        currentStatus = status
        iconView.setImageResource(status.buttonAppearance.iconResId)
    }

    private fun handleClick() {
        // A click that comes before any status has been rendered does nothing.
        val status = currentStatus ?: return
        when (status.clickAction) {
            DisplayMode.ShowModal -> {
                Logger.info("ContinuityButton", "CLICK", "Showing modal for status modal: ${status.statusModal}", loggingEnabled)
                // A resource ID of 0 means no modal layout, so the activity is not launched.
                if (status.statusModal != 0) {
                    showModal(status.statusModal)
                } else {
                    Logger.warn("ContinuityButton", "MODAL_NULL", "Modal resource ID is 0, cannot show modal", loggingEnabled)
                }
            }

            DisplayMode.ShowNotification -> Logger.info("ContinuityButton", "CLICK", "Notification click action not implemented yet", loggingEnabled)
            DisplayMode.None -> Logger.info("ContinuityButton", "CLICK", "No action for click, doing nothing", loggingEnabled)
        }
    }

    /**
     * Show the modal with the given layout resource ID
     */
    private fun showModal(modalLayoutId: Int) {
        Logger.info("ContinuityButton", "MODAL_SHOW", "Launching status activity with modal layout ID: $modalLayoutId", loggingEnabled)

        // Starting from an Activity context lets the new activity join that activity's task
        // without adding FLAG_ACTIVITY_NEW_TASK.
        val activityContext = findActivityContext()
        if (activityContext != null) {
            val intent = BelsarioStatusActivity.createModalIntent(activityContext, modalLayoutId)
            activityContext.startActivity(intent)
            Logger.info("ContinuityButton", "MODAL_LAUNCHED", "Status activity launched successfully", loggingEnabled)
        } else {
            Logger.error("ContinuityButton", "MODAL_ERR", "Could not find activity context to launch modal", null, loggingEnabled)
        }
    }

    /**
     * Find the activity context from the container view's context
     */
    private fun findActivityContext(): Context? {
        // A view's context is often a ContextThemeWrapper around the Activity. For that case the
        // first pass finds a wrapper, moves to its baseContext, and the second pass returns the
        // Activity.
        var currentContext: Context? = containerView.context

        // Walk up the context hierarchy to find the activity
        while (currentContext != null) {
            if (currentContext is android.app.Activity) {
                Logger.info("ContinuityButton", "ACTIVITY_FOUND", "Found activity context: ${currentContext.javaClass.simpleName}", loggingEnabled)
                return currentContext
            }

            // Check if this is a ContextWrapper and get the base context
            currentContext = if (currentContext is android.content.ContextWrapper) {
                // The walk stops once it reaches a context that is neither an Activity nor a
                // ContextWrapper.
                currentContext.baseContext
            } else {
                null
            }
        }

        Logger.warn("ContinuityButton", "ACTIVITY_NOT_FOUND", "Could not find activity context", loggingEnabled)
        // This is reached, for example, when the container was built with the application context,
        // whose chain of wrappers never reaches an Activity.
        return null
    }
}
