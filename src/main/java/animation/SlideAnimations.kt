/*
 * Slides a view horizontally over 500 ms. slideIn brings its translationX back to 0 and slideOut
 * moves it right by the display width. Each then runs its optional callback when the animation
 * ends.
 */
package animation

import android.view.View

    abstract class SlideAnimations {
        
        companion object {
            val instance: SlideAnimationsCompanion = SlideAnimationsCompanion()
        }
        
        class SlideAnimationsCompanion {
            fun slideIn(view: View, onEnd: (() -> Unit)? = null) {
                view.animate()
                    .translationX(0f)
                    .setDuration(500)
                    .withEndAction {
                        
                        onEnd?.invoke()
                    }
                    .start()
            }
            
            fun slideOut(view: View, onEnd: (() -> Unit)? = null) {
                // This is the width of the whole display, not the parent's width, so a view that
                // starts at translation 0 ends just past the right screen edge.
                val screenWidth = view.context.resources.displayMetrics.widthPixels
                view.animate()
                    .translationX(screenWidth.toFloat())
                    .setDuration(500)
                    .withEndAction {
                        onEnd?.invoke()
                    }
                    .start()
            }
        }
    }
