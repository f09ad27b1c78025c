/*
 * Sets up the library's shared status manager before inflating the layout, so the continuity
 * button in example_activity finds a default status and a registered provider already in place.
 * READY and CASTING are the two statuses the example moves between, and only READY opens a modal
 * when clicked.
 */
package example

import android.app.Activity
import android.os.Bundle
import app.display.DisplayMode
import model.ButtonAppearance
import tv.belsario.screen.status.api.BelsarioContinuityStatusManager
import tv.belsario.screen.status.api.StatusManagerConfig

/**
 * The caller's side of the library: a default status, a provider, and a layout that holds the
 * drop-in BelsarioContinuityButton.
 */
class ExampleActivity : Activity() {

    companion object {
        /** A click opens the example's modal. */
        val READY = ExampleStatus("ready", "waiting", ButtonAppearance(android.R.drawable.ic_media_play),
            DisplayMode.ShowModal, R.layout.example_modal)

        /** A click does nothing. */
        val CASTING = ExampleStatus("casting", "playing", ButtonAppearance(android.R.drawable.ic_media_pause))
    }

    /**
     * Public so a caller can post statuses through it; because it starts with no status, READY
     * stays current until something is posted.
     */
    val provider = ExampleProvider(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val statusManager = BelsarioContinuityStatusManager.getInstance()
        // Initialize comes before addProvider and setContentView, so the button has a current
        // status to show as soon as it is inflated.
        statusManager.initialize(StatusManagerConfig(emptyList(), READY))
        statusManager.addProvider(provider)
        setContentView(R.layout.example_activity)
    }
}
