package tv.belsario.screen.status.api

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ui.continuity.ContinuityButton

    /**
     * Drop-in button view for Belsario Continuity status.
     * 
     * Usage:
     * ```xml
     * <tv.belsario.screen.status.api.BelsarioContinuityButton
     *     android:id="@+id/continuityButton"
     *     android:layout_width="200dp"
     *     android:layout_height="100dp" />
     * ```
     */
    class BelsarioContinuityButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {
        
        /**
         * Built during construction with the same attrs and defStyleAttr, so XML attributes reach
         * the implementation. This view is passed as its host.
         */
        private val buttonImpl = ContinuityButton(context, attrs, defStyleAttr, this)
        
        init {
            
            buttonImpl.attach()
        }
        
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()

            // Subscribes again after a detach; the subscription made at construction is kept.
            buttonImpl.subscribeToStatus()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            
            // attach() runs only once, at construction, while detach() runs on every detach from
            // the window and subscribeToStatus() on every attach.
            buttonImpl.detach()
        }
    }
