/*
 * Shows one layout, given by resource ID in the fragment arguments, as a modal that slides in from
 * the right screen edge. When dismissed, it slides out and finishes the hosting activity. The
 * factory stores the ID in the arguments bundle and onCreate reads it back. onCreateView inflates
 * the layout offscreen, and onViewCreated then starts the slide-in.
 */
package modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import logging.Logger
import animation.SlideAnimations

    class ModalFragment : Fragment() {
        
        private var layoutId: Int = 0
        private var loggingEnabled: Boolean = true
        
        companion object {
            val factory = ModalFragmentFactory()
        }
        
        class ModalFragmentFactory {
            fun newInstance(layoutId: Int): ModalFragment {
                val fragment = ModalFragment()
                val args = Bundle()
                // The key must match the one read in onCreate. Arguments are kept by the framework
                // when the fragment is recreated.
                args.putInt("modal_layout_id", layoutId)
                fragment.arguments = args
                return fragment
            }
        }
        
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            
            // 0 means no layout. Both missing arguments and a missing key fall back to 0, which
            // onCreateView logs as NO_LAYOUT.
            layoutId = arguments?.getInt("modal_layout_id", 0) ?: 0
            
            Logger.debug("ModalFragment", "CREATE", "Modal layout ID: $layoutId", loggingEnabled)
        }
        
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            
            return if (layoutId != 0) {
                try {
                    Logger.debug("ModalFragment", "INFLATE", "Inflating modal layout: $layoutId", loggingEnabled)
                    
                    val view = inflater.inflate(layoutId, container, false)
                    // Starts the view one display width to the right, so the slide-in in
                    // onViewCreated animates it from offscreen back to 0.
                    view.translationX = resources.displayMetrics.widthPixels.toFloat()
                    view
                } catch (e: Exception) {
                    Logger.error("ModalFragment", "INFLATE_ERR", "Failed to inflate modal layout: $layoutId", e, loggingEnabled)
                    // This empty FrameLayout fallback is not offset, so slideIn leaves it where it
                    // is.
                    FrameLayout(requireContext())
                }
            } else {
                Logger.warn("ModalFragment", "NO_LAYOUT", "No modal layout ID provided", loggingEnabled)
                FrameLayout(requireContext())
            }
        }
        
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            
            SlideAnimations.instance.slideIn(view)
            Logger.debug("ModalFragment", "VIEW_READY", "Modal view created and ready", loggingEnabled)
        }
        
        
        /**
         * Does nothing if there is no view. Otherwise the activity finishes only after the
         * slide-out animation ends.
         */
        fun dismiss() {
            view?.let { view ->
                SlideAnimations.instance.slideOut(view) {
                    
                    activity?.finish()
                }
            }
        }
    }
