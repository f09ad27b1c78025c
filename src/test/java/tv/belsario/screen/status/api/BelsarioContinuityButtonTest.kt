/*
 * Tests the continuity button against the real status manager and an ExampleProvider. The button
 * is built lazily, after the manager has been initialized with READY and the provider added, and
 * it is made the activity's content so that it sits in a window. tearDown destroys the shared
 * manager so each test starts with no status. The tests cover how the button draws each status,
 * that it ignores updates while detached, and which statuses make a click start
 * BelsarioStatusActivity.
 */
package tv.belsario.screen.status.api

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.display.DisplayMode
import example.ExampleActivity.Companion.CASTING
import example.ExampleActivity.Companion.READY
import example.ExampleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.belsario.screen.status.R

@RunWith(RobolectricTestRunner::class)
class BelsarioContinuityButtonTest {

    private val statusManager = BelsarioContinuityStatusManager.getInstance()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val provider = ExampleProvider(null)
    /**
     * The lazy delegate runs initialize and addProvider the first time a test touches button or
     * icon, after the field initializers have created the activity.
     */
    private val button: BelsarioContinuityButton by lazy {
        statusManager.initialize(StatusManagerConfig(emptyList(), READY))
        statusManager.addProvider(provider)
        val attributes = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.vzb_continuityButtonSettledIconSize, "20dp")
            .build()
        BelsarioContinuityButton(activity, attributes).also { activity.setContentView(it) }
    }
    private val icon by lazy { button.findViewById<ImageView>(R.id.belsario_continuity_icon)!! }

    private fun shownIcon() = shadowOf(icon.drawable).createdFromResId

    @After
    fun tearDown() = statusManager.destroy()

    @Test
    fun `shows each status icon with its style while it is in the window`() {
        val background = button.findViewById<View>(R.id.belsario_continuity_background)!!
        assertEquals(android.R.drawable.ic_media_play, shownIcon())
        // The 20dp attribute comes out as 20 px because Robolectric's default density is 1.
        assertEquals(20, icon.layoutParams.height)
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.continuity_button_background_size_default), background.layoutParams.width)
        assertEquals(R.drawable.belsario_continuity_background_selector, shadowOf(background.background).createdFromResId)
        assertEquals(activity.getColorStateList(R.color.belsario_continuity_icon_tint_selector).defaultColor, icon.imageTintList!!.defaultColor)

        provider.post(CASTING)
        assertEquals(android.R.drawable.ic_media_pause, shownIcon())
        (button.parent as ViewGroup).removeView(button)
        // While the button is out of the window, a post does not change the icon; setContentView
        // attaches it again, and it then shows the current READY.
        provider.post(READY)
        assertEquals(android.R.drawable.ic_media_pause, shownIcon())
        activity.setContentView(button)
        assertEquals(android.R.drawable.ic_media_play, shownIcon())

        // Built without attributes, the icon falls back to the default size dimension.
        val plainIcon = BelsarioContinuityButton(activity).findViewById<View>(R.id.belsario_continuity_icon)!!
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.continuity_button_icon_size_default), plainIcon.layoutParams.height)
    }

    @Test
    fun `a click opens the status modal only for ShowModal with a layout`() {
        button.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BelsarioStatusActivity::class.java.name, intent.component!!.className)
        assertEquals(READY.statusModal, intent.getIntExtra("modal_layout_id", 0))

        // Each case breaks one condition: a modal layout of 0, a click action other than
        // ShowModal, and CASTING's default action. nextStartedActivity is null when nothing was
        // started.
        for (status in listOf(READY.copy(statusModal = 0), READY.copy(clickAction = DisplayMode.ShowNotification), CASTING)) {
            provider.post(status)
            button.performClick()
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }
}
