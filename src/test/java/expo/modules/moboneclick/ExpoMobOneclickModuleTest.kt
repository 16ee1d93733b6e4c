/*
 * Checks the one-click login module's prefetch and getLoginToken through its definition, as the
 * Expo host calls them. prefetch should resolve after exactly 1500 ms of looper time as available
 * with no masked phone, and a repeat call should then answer at once. A second prefetch while one
 * is pending resolves as unavailable. With no SIM, prefetch resolves as unavailable and
 * getLoginToken rejects with ERR_LOGIN_TOKEN, naming the SIM. With no activity it rejects with
 * ERR_NO_ACTIVITY.
 */
package expo.modules.moboneclick

import android.app.Activity
import android.os.Looper
import android.telephony.TelephonyManager
import expo.modules.RecordingPromise
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.ModuleDefinition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExpoMobOneclickModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created without setup; the tests only hand it over as the current activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    private val available = mapOf("available" to true, "maskedPhone" to null)
    private val unavailable = mapOf("available" to false, "maskedPhone" to null)

    private fun module(activity: Activity?) =
        ExpoMobOneclickModule().apply { appContext = AppContext(app, activity) }.definition()

    private fun ModuleDefinition.start(name: String, vararg args: Any?) =
        RecordingPromise().also { call(name, args.toList(), it) }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun prefetchThenLoginToken() {
        val module = module(activity)
        val prefetch = module.start("prefetch")
        // Idling 1499 ms and then 1 ms pins the resolve time to exactly 1500 ms.
        idle(1499)
        assertNull(prefetch.resolved)
        idle(1)
        assertEquals(available, prefetch.resolved)
        assertEquals(available, module.start("prefetch").resolved)

        val login = module.start("getLoginToken", 3000.0)
        // idle(0) runs only tasks already due, such as the verify answer posted to the main
        // looper.
        idle(0)
        val token = login.resolved as Map<*, *>
        assertTrue((token["token"] as String).isNotEmpty())
        assertTrue((token["opToken"] as String).isNotEmpty())
    }

    @Test
    fun pendingPrefetchMissingSimAndMissingActivity() {
        val pending = module(activity)
        pending.start("prefetch")
        // The first prefetch is never idled, so this second call is expected to resolve at once as
        // unavailable.
        assertEquals(unavailable, pending.start("prefetch").resolved)

        // The SIM state is app-wide, and FlyVerify fails on any state other than SIM_STATE_READY.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        val noSim = module(activity)
        val prefetch = noSim.start("prefetch")
        idle(1500)
        assertEquals(unavailable, prefetch.resolved)
        val login = noSim.start("getLoginToken", 3000.0)
        idle(0)
        assertEquals("ERR_LOGIN_TOKEN", login.rejected)
        assertTrue(login.message!!.contains("SIM"))

        // A null activity must reject at once, with no looper time.
        assertEquals("ERR_NO_ACTIVITY", module(null).start("getLoginToken", 3000.0).rejected)
    }
}
