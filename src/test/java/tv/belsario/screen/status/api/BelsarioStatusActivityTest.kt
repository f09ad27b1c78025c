/*
 * Tests BelsarioStatusActivity, which hosts a ModalFragment in fragment_container built from the
 * layout id in its intent. The helpers build the intent through createModalIntent, launch the
 * activity through its full lifecycle, and advance the main looper by 500 ms so pending animations
 * and posted work finish. The tests cover the slide-in on resume, the delayed finish after back,
 * replacing the modal on a new intent, and the empty FrameLayout fallback.
 */
package tv.belsario.screen.status.api

import android.os.Looper
import android.widget.FrameLayout
import java.time.Duration
import modal.ModalFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.belsario.screen.status.R

@RunWith(RobolectricTestRunner::class)
class BelsarioStatusActivityTest {

    private fun intent(layoutId: Int) = BelsarioStatusActivity.createModalIntent(RuntimeEnvironment.getApplication(), layoutId)

    private fun launch(layoutId: Int) = Robolectric.buildActivity(BelsarioStatusActivity::class.java, intent(layoutId)).setup()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun BelsarioStatusActivity.modalView() =
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as ModalFragment).requireView()

    @Test
    fun `the modal slides in, and back slides it out and then finishes`() {
        // The activity stops after start so the modal can be seen at its starting offset, one
        // screen width to the right, before resume.
        val controller = Robolectric.buildActivity(BelsarioStatusActivity::class.java, intent(android.R.layout.simple_list_item_1)).create().start()
        val activity = controller.get()
        val modal = activity.modalView()
        val width = activity.resources.displayMetrics.widthPixels.toFloat()
        assertNotNull(modal.findViewById(android.R.id.text1))
        assertEquals(width, modal.translationX)
        controller.resume().visible()
        assertEquals(0f, modal.translationX)
        assertEquals(500, modal.animate().duration)

        // Back starts the slide-out, and finishing waits for it to end, so the activity is not
        // finishing until the looper has run for 500 ms.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        idle()
        assertEquals(width, modal.translationX)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `a new intent replaces the modal, and layout 0 finishes at once`() {
        val controller = launch(android.R.layout.simple_list_item_1)
        controller.newIntent(intent(android.R.layout.simple_list_item_2))
        idle()
        assertNotNull(controller.get().modalView().findViewById(android.R.id.text2))

        // A layout id of 0 makes the activity finish during setup.
        assertTrue(launch(0).get().isFinishing)
    }

    @Test
    fun `layout 0 or one that fails to inflate gives an empty FrameLayout`() {
        // A <merge> layout inflates only into a root.
        val activity = launch(R.layout.belsario_continuity_button).get()
        assertEquals(0, (activity.modalView() as FrameLayout).childCount)

        // The fragment is created directly with layout 0, because an activity launched with 0
        // finishes at once.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ModalFragment.factory.newInstance(0))
            .commitNow()
        assertEquals(0, (activity.modalView() as FrameLayout).childCount)
    }
}
