/*
 * Drives AlphaVideoViewManager as the React Native host would, against a local HTTP server, and
 * checks the events the view sends to JS. showView builds the view inside an activity and records
 * each event by name, React tag and message. setSource then sets a source and polls until the
 * first event arrives. The tests cover the download cache (one request per URI), the error
 * messages for bad sources, looping that holds back onFinish, and a cached source cancelling a
 * pending download.
 */
package com.daltelin.social.alphavideo

import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AlphaVideoViewTest {
    private val server = MockWebServer()
    /**
     * Each entry is "name@tag" paired with the event's message field, or null when the event
     * carries no map.
     */
    private val events = mutableListOf<Pair<String, String?>>()
    private lateinit var manager: AlphaVideoViewManager
    private lateinit var view: AlphaVideoView

    @After
    fun shutDown() = server.shutdown()

    /**
     * Eight bytes with "ftyp" at offset 4, which is all that isLikelyMp4 reads; the leading size
     * bytes are not checked there.
     */
    private fun mp4() = Buffer().write(byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray())

    /**
     * The default is a HostActivity, which is a LifecycleOwner; the last test passes a plain
     * Activity to get the init failure.
     */
    private fun showView(activity: Activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()) {
        val js = RCTEventEmitter { tag, name, event -> events += "$name@$tag" to event?.getString("message") }
        manager = AlphaVideoPackage().createViewManagers(ReactApplicationContext(activity.application)).single()
            as AlphaVideoViewManager
        view = manager.createView(7, ThemedReactContext(activity, activity, js))
        activity.setContentView(view)
        // Runs the work the main looper has queued for attaching the view before any source is
        // set.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Sets the source as JS would; the first event that comes within a bound, or null. */
    private fun setSource(uri: String): Pair<String, String?>? {
        events.clear()
        manager.setSource(view, Arguments.createMap().apply { putString("uri", uri) })
        // At most 100 rounds, each with 20 ms of real sleep (so the server and other threads can
        // move) and 100 ms of looper time for posted callbacks. That is about 2 s real and 10 s of
        // looper time, and null comes back if nothing arrived.
        repeat(100) {
            if (events.isEmpty()) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }
        return events.firstOrNull()
    }

    /**
     * The file where a downloaded source is expected to land: video.mp4 in that URI's digest-named
     * cache directory.
     */
    private fun cached(uri: String) = File(AlphaVideoCacheHelper.videoCacheDir(view.context, uri), "video.mp4")

    @Test
    fun downloadsOncePlaysAndFinishesFromCache() {
        showView()
        server.enqueue(MockResponse().setBody(mp4()))
        val uri = server.url("/intro.mp4").toString()
        assertEquals("onFinish@7" to null, setSource(uri))
        assertTrue(cached(uri).exists())
        // The same URI again must finish without a new request; requestCount staying at 1 proves
        // the cached file was used.
        assertEquals("onFinish@7" to null, setSource(uri))
        assertEquals(1, server.requestCount)
        server.enqueue(MockResponse().setBody(mp4()))
        assertEquals("onFinish@7" to null, setSource(server.url("/outro.mp4").toString()))
        assertEquals(2, server.requestCount)
        // A redraw after a looping source starts no earlier, finished source again.
        manager.setLoop(view, true)
        // While looping, no onFinish comes, so the whole polling bound passes and null comes back.
        assertNull(setSource(uri))
        view.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(events.isEmpty())

        // A cached source chosen while another still downloads cancels that download.
        server.enqueue(MockResponse().setBody(mp4()).setBodyDelay(300, TimeUnit.MILLISECONDS))
        val slow = server.url("/slow.mp4").toString()
        manager.setLoop(view, false)
        // The slow source is set without waiting, so its download is still running when the cached
        // URI is picked next.
        manager.setSource(view, Arguments.createMap().apply { putString("uri", slow) })
        assertEquals("onFinish@7" to null, setSource(uri))
        // Waits past the 300 ms body delay. One event and no cached file for the slow URI show
        // that its download was dropped.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(1, events.size)
        assertFalse(cached(slow).exists())
    }

    @Test
    fun reportsBadSourcesAndDoesNotFinishWhileLooping() {
        showView()
        // An empty URI is rejected before any request, with the message "invalid source".
        assertEquals("onAlphaError@7" to "invalid source", setSource(""))
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals("download failed: 404", setSource(server.url("/missing.mp4").toString())?.second)
        server.enqueue(MockResponse().setBody("<html>not a video</html>"))
        val page = server.url("/page.mp4").toString()
        assertEquals("not mp4 (magic byte)", setSource(page)?.second)
        // A body that fails the magic-byte check must not be left in the cache.
        assertFalse(cached(page).exists())

        manager.setLoop(view, true)
        server.enqueue(MockResponse().setBody(mp4()))
        val looping = server.url("/loop.mp4").toString()
        assertNull(setSource(looping))
        assertTrue(cached(looping).exists())
    }

    @Test
    fun reportsAnActivityThatIsNotALifecycleOwner() {
        // A plain Activity is not a LifecycleOwner, so player setup is expected to fail once the
        // download succeeds.
        showView(Robolectric.buildActivity(Activity::class.java).setup().get())
        server.enqueue(MockResponse().setBody(mp4()))
        assertEquals("player init failed: activity is not LifecycleOwner", setSource(server.url("/a.mp4").toString())?.second)
    }
}
