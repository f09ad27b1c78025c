/*
 * Drives the example from start to finish: it launches ExampleActivity, clicks the continuity
 * button, follows any started intent into BelsarioStatusActivity, and prints the icon, the modal's
 * position and the finish state at each step. The local helpers showButton and click share the
 * activity, the button and the manager. The script runs them once under READY, then posts CASTING
 * through the activity's provider and runs them again, so the second click prints "opens nothing".
 * The manager is destroyed at the end because getInstance hands the same instance to every caller.
 */
package example

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.belsario.screen.status.api.BelsarioContinuityButton
import tv.belsario.screen.status.api.BelsarioContinuityStatusManager
import tv.belsario.screen.status.api.BelsarioStatusActivity

/**
 * Starts the example app under Robolectric, Android's stand-in here, and does what a user does,
 * printing what the user sees: mvn -B -ntp test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val button = activity.findViewById<BelsarioContinuityButton>(R.id.continuityButton)!!
        val icon = button.findViewById<ImageView>(R.id.belsario_continuity_icon)!!
        val statusManager = BelsarioContinuityStatusManager.getInstance()
        fun showButton() = println("Button: status ${statusManager.getCurrentStatus()?.status}, icon " +
            activity.resources.getResourceEntryName(shadowOf(icon.drawable).createdFromResId))
        fun click() {
            button.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            println("Click: opens ${intent?.component?.shortClassName ?: "nothing"}")
            if (intent == null) return
            // The status activity is only created and started here, so the modal can be read at
            // its starting offset before resume lets it slide in.
            val controller = Robolectric.buildActivity(BelsarioStatusActivity::class.java, intent).create().start()
            val statusActivity = controller.get()
            val modal = statusActivity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
            print("  modal starts at x=${modal.translationX}")
            controller.resume().visible()
            println(", slides in to x=${modal.translationX} and shows: ${(modal as TextView).text}")
            statusActivity.onBackPressed()
            // Advancing the main looper by 500 ms lets the slide-out finish and the activity
            // finish after it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            println("Back: modal at x=${modal.translationX}, status activity finished: ${statusActivity.isFinishing}")
        }

        showButton()
        click()
        println("Provider posts: ${ExampleActivity.CASTING.status}")
        activity.provider.post(ExampleActivity.CASTING)
        showButton()
        click()
        statusManager.destroy()
    }
}
