/*
 * Checks that each Logger level writes "[ACTION] message" to the Android log under the given tag,
 * that an empty message leaves just "[ACTION]", and that a final flag of false writes nothing.
 * Robolectric's ShadowLog records the entries so the test can read back their level, text and
 * throwable.
 */
package logging

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun `writes the bracketed action and the message only when enabled`() {
        val failure = IllegalStateException()
        Logger.debug("Test", "INIT", "ready", true)
        Logger.info("Test", "SUB", "", true)
        Logger.warn("Test", "SKIP", "late", true)
        Logger.error("Test", "ERR", "failed", failure, true)
        Logger.debug("Test", "OFF", "debug", false)
        Logger.info("Test", "OFF", "info", false)
        Logger.warn("Test", "OFF", "warn", false)
        Logger.error("Test", "OFF", "error", failure, false)

        val logs = ShadowLog.getLogsForTag("Test")
        assertEquals(
            listOf(Log.DEBUG to "[INIT] ready", Log.INFO to "[SUB]", Log.WARN to "[SKIP] late", Log.ERROR to "[ERR] failed"),
            logs.map { it.type to it.msg }
        )
        // The throwable given to error is attached to the log entry as the same instance.
        assertSame(failure, logs.last().throwable)
    }
}
