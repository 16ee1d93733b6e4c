/*
 * Checks the push module's register function. Once the main looper runs, the first call resolves
 * with the device's registration id, and a second call resolves at once with the same id. Without
 * a React context the call rejects with ERR_NO_CONTEXT.
 */
package expo.modules.jpush

import android.os.Looper
import cn.jpush.android.api.JPushInterface
import expo.modules.RecordingPromise
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExpoJPushModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun ExpoJPushModule.register() =
        RecordingPromise().also { definition().call("register", listOf("app-key"), it) }

    @Test
    fun registerResolvesWithTheRegistrationIdThenAtOnce() {
        val module = ExpoJPushModule().apply { appContext = AppContext(app, null) }
        val first = module.register()
        // JPushInterface.init saves the id on a later main-looper turn; 500 ms of looper time lets
        // that posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val id = JPushInterface.getRegistrationID(app)
        assertTrue(id.isNotEmpty())
        assertEquals(id, first.resolved)
        // There is no idle here, so the second promise must already be resolved when register
        // returns.
        assertEquals(id, module.register().resolved)
    }

    @Test
    fun registerWithoutReactContextRejects() {
        val module = ExpoJPushModule().apply { appContext = AppContext(null, null) }
        // The rejection is expected at once, with no looper time given.
        assertEquals("ERR_NO_CONTEXT", module.register().rejected)
    }
}
