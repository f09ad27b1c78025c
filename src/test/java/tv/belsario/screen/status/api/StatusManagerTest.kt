/*
 * Tests BelsarioContinuityStatusManager, the single instance that getInstance returns, using
 * ExampleProvider and ExampleStatus values that differ only by name. start initializes the manager
 * with idle as the default and adds a fresh provider. tearDown destroys the manager so no config,
 * provider or subscriber carries into the next test. heard collects what subscribers receive: a
 * subscriber is given the current status as soon as it subscribes, and then each change.
 */
package tv.belsario.screen.status.api

import example.ExampleProvider
import example.ExampleStatus
import model.ButtonAppearance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusManagerTest {

    private val statusManager = BelsarioContinuityStatusManager.getInstance()
    private val idle = status("idle")
    private val casting = status("casting")
    private val error = status("error")
    private val heard = mutableListOf<BelsarioContinuityStatus>()

    private fun status(name: String) = ExampleStatus(name, "", ButtonAppearance(0))

    /** A caller's rule: it can resolve the statuses that [matches] accepts and answers [answer], or the current status. */
    private fun rule(answer: BelsarioContinuityStatus?, matches: (BelsarioContinuityStatus) -> Boolean) =
        object : BelsarioContinuityRule {
            override val name = "test"
            override fun canResolve(currentStatus: BelsarioContinuityStatus?, newStatus: BelsarioContinuityStatus) = matches(newStatus)
            // A null answer returns the current status, so the rule keeps the status as it is and
            // subscribers hear nothing new; start always supplies idle as the current status.
            override fun resolve(currentStatus: BelsarioContinuityStatus?, newStatus: BelsarioContinuityStatus) = answer ?: currentStatus!!
        }

    /** A provider of another class than ExampleProvider. */
    private class OtherProvider(status: BelsarioContinuityStatus?) : BelsarioContinuityStatusProvider by ExampleProvider(status)

    private fun start(rules: List<BelsarioContinuityRule> = emptyList()) = ExampleProvider(null).also {
        statusManager.initialize(StatusManagerConfig(rules, idle))
        statusManager.addProvider(it)
    }

    @After
    fun tearDown() = statusManager.destroy()

    @Test
    fun `initialize sets the default status once until destroy clears everything`() {
        assertSame(statusManager, BelsarioContinuityStatusManager.getInstance())
        val first = start()
        statusManager.subscribe { heard += it }
        // A second initialize before destroy is ignored, so the default stays idle.
        statusManager.initialize(StatusManagerConfig(emptyList(), casting))
        assertEquals(idle, statusManager.getCurrentStatus())

        statusManager.destroy()
        // After destroy, the first provider's post no longer reaches the manager, and the current
        // status is null.
        first.post(error)
        assertNull(statusManager.getCurrentStatus())
        assertEquals(emptyList<BelsarioContinuityStatusProvider>(), statusManager.getProviders())
        statusManager.initialize(StatusManagerConfig(emptyList(), casting))
        assertEquals(casting, statusManager.getCurrentStatus())
        // A provider that already holds a status makes it current as soon as it is added,
        // replacing the default. heard stays [idle] because destroy also dropped the subscriber.
        statusManager.addProvider(ExampleProvider(error))
        assertEquals(error, statusManager.getCurrentStatus())
        assertEquals(listOf(idle), heard)
    }

    @Test
    fun `a provider publishes its status and its updates until it is removed`() {
        statusManager.initialize(StatusManagerConfig(emptyList(), idle))
        val provider = ExampleProvider(casting)
        statusManager.addProvider(provider)
        assertEquals(casting, statusManager.getCurrentStatus())
        provider.post(error)
        assertEquals(error, statusManager.getCurrentStatus())

        statusManager.removeProvider(provider)
        provider.post(idle)
        assertEquals(error, statusManager.getCurrentStatus())
        assertEquals(emptyList<BelsarioContinuityStatusProvider>(), statusManager.getProviders())
    }

    @Test
    fun `one provider per class is kept and each is listed`() {
        val first = start()
        val second = ExampleProvider(casting)
        // A second provider of the same class is not added, so its posts leave the status alone;
        // OtherProvider belongs to another class and is added.
        statusManager.addProvider(second)
        second.post(error)
        assertEquals(idle, statusManager.getCurrentStatus())

        val other = OtherProvider(null)
        statusManager.addProvider(other)
        assertEquals(idle, statusManager.getCurrentStatus())
        assertEquals(setOf(first, other), statusManager.getProviders().toSet())
    }

    @Test
    fun `the first rule that can resolve decides, else the new status replaces the current one`() {
        // Rules are tried in order. Posting error skips the first rule and meets the second, which
        // keeps idle. Posting buffering fails the first two and meets the third, which answers
        // casting. Posting idle matches no rule, so it simply replaces casting.
        val provider = start(listOf(rule(error) { false }, rule(null) { it == error }, rule(casting) { it != idle }))
        statusManager.subscribe { heard += it }

        provider.post(error)
        assertEquals(listOf<BelsarioContinuityStatus>(idle), heard)
        provider.post(status("buffering"))
        assertEquals(listOf(idle, casting), heard)
        provider.post(idle)
        assertEquals(listOf(idle, casting, idle), heard)
    }

    @Test
    fun `subscribers hear the current status and each change until they unsubscribe`() {
        val provider = start()
        val unsubscribe = statusManager.subscribe { heard += it }
        assertEquals(listOf<BelsarioContinuityStatus>(idle), heard)
        provider.post(casting)
        assertEquals(listOf(idle, casting), heard)

        // subscribe returns the function that removes this subscriber.
        unsubscribe()
        provider.post(error)
        assertEquals(listOf(idle, casting), heard)
    }

    @Test
    fun `a throwing or unsubscribing subscriber does not stop the others`() {
        val provider = start()
        lateinit var leave: () -> Unit
        // lateinit lets the callback call its own unsubscribe function. It leaves while casting is
        // being delivered, and neither that nor the throwing subscriber after it stops delivery to
        // the last subscriber.
        leave = statusManager.subscribe { if (it == casting) leave() }
        statusManager.subscribe { throw IllegalStateException() }
        statusManager.subscribe { heard += it }
        provider.post(casting)
        assertEquals(listOf(idle, casting), heard)
    }
}
