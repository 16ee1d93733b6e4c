/*
 * Runs the project's native parts end to end as their hosts would, printing results instead of
 * asserting them. An alpha video view plays the MP4 named by the video system property until its
 * first JS event arrives or the wait runs out. Then the push module registers, the one-click
 * module prefetches and asks for a login token, and the stored auth id is printed. call plays the
 * Expo host: it sets appContext, builds the definition, calls the function and gives its promise 6
 * s of looper time to settle.
 */
package com.daltelin.social.alphavideo

import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.unicom.xiaowo.account.shield.storage.AuthIdStore
import expo.modules.RecordingPromise
import expo.modules.jpush.ExpoJPushModule
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.moboneclick.ExpoMobOneclickModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays the hosts' part, as React Native, Expo and the app's activity would:
 * mvn -B -q test -Dtest=HostExample -Dvideo=<URL of an MP4>
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        var answered = false
        val js = RCTEventEmitter { tag, name, event ->
            println("JS event $name for view $tag: $event")
            answered = true
        }
        val manager = AlphaVideoPackage().createViewManagers(ReactApplicationContext(activity.application)).single()
            as AlphaVideoViewManager
        val view = manager.createView(1, ThemedReactContext(activity, activity, js))
        activity.setContentView(view)
        manager.setLoop(view, false)
        manager.setAlphaDirection(view, "right")
        manager.setSource(view, Arguments.createMap().apply { putString("uri", System.getProperty("video")) })
        // Up to 300 rounds, stopping at the first event: 15 s of real sleep and 30 s of looper
        // time in all.
        repeat(300) {
            if (!answered) {
                Thread.sleep(50)
                looper.idleFor(Duration.ofMillis(100))
            }
        }

        val appContext = AppContext(activity.application, activity)
        call(ExpoJPushModule(), appContext, "register", "app-key")
        val oneclick = ExpoMobOneclickModule()
        call(oneclick, appContext, "prefetch")
        // The timeout is passed as 5000.0 because a JS number reaches a module as a Double.
        call(oneclick, appContext, "getLoginToken", 5000.0)
        println("AuthIdStore.getAuthId: ${AuthIdStore.getAuthId(activity)}")
    }

    private fun call(module: Module, appContext: AppContext, function: String, vararg args: Any?) {
        // appContext is lateinit and must be set before any module function runs.
        module.appContext = appContext
        val definition = module.definition()
        val promise = RecordingPromise()
        definition.call(function, args.toList(), promise)
        // Six seconds of looper time lets promises settled by posted callbacks resolve before the
        // result is printed.
        looper.idleFor(Duration.ofSeconds(6))
        println("${definition.name}.$function: $promise")
    }
}
