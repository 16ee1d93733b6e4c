/*
 * Wraps an alpha-channel video player in a React Native view: setting sourceUri either plays a
 * cached MP4 or downloads it on a background thread, saves it in a per-URI cache directory and
 * then plays it on the main thread. Playback is started once, by whichever comes first of the next
 * pre-draw or a 300 ms fallback. A repeating check restarts the player while its start callback
 * has not fired. Results reach JavaScript as onAlphaError and onFinish events, sent only while
 * attached. Detaching cancels the download and pending work and releases the player.
 */
package com.daltelin.social.alphavideo

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.ss.ugc.android.alpha_player.IMonitor
import com.ss.ugc.android.alpha_player.IPlayerAction
import com.ss.ugc.android.alpha_player.controller.IPlayerController
import com.ss.ugc.android.alpha_player.controller.PlayerController
import com.ss.ugc.android.alpha_player.model.AlphaVideoViewType
import com.ss.ugc.android.alpha_player.model.Configuration
import com.ss.ugc.android.alpha_player.model.DataSource
import com.ss.ugc.android.alpha_player.model.ScaleType

import java.io.File
import java.io.FileOutputStream

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class AlphaVideoView(context: Context) : FrameLayout(context) {

    /**
     * The cast throws ClassCastException if the view is built with any Context other than a
     * ThemedReactContext.
     */
    private val reactContext = context as ThemedReactContext
    private val mainHandler = Handler(Looper.getMainLooper())
    private val httpClient = OkHttpClient()

    /**
     * Created lazily by ensurePlayer and cleared on detach; a later ensurePlayer call builds a
     * fresh one.
     */
    private var playerController: IPlayerController? = null
    /**
     * DataSource of the latest play call, which the retry check reuses to restart the player.
     */
    private var pendingDs: DataSource? = null
    /**
     * Set by the player's start callback and reset by each play; until it is true, decode errors
     * are not reported and endAction sends nothing.
     */
    private var started = false
    /**
     * Set by emitFinish so that onFinish goes out at most once per play call.
     */
    private var didFinish = false
    private var retryCount = 0
    private var retryRunnable: Runnable? = null
    /**
     * The download in progress, if any; cancelled when a new source arrives or the view detaches.
     */
    private var inFlightCall: Call? = null
    private var startFallback: Runnable? = null
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    /**
     * Which half of the frame carries the alpha channel; "right" by default.
     */
    var alphaDirection: String = "right"

    /**
     * Every assignment, even of the same value or null, runs handleSourceChange again.
     */
    var sourceUri: String? = null
        set(value) {
            field = value
            handleSourceChange()
        }

    /**
     * Read only when play builds the DataSource, so a change takes effect at the next playback.
     */
    var loop: Boolean = false

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Returns the cached controller or builds one; the current activity must exist and be a
     * LifecycleOwner, and any failure, including a thrown Throwable, becomes an onAlphaError event
     * and a null result.
     */
    private fun ensurePlayer(): IPlayerController? {
        playerController?.let { return it }
        val activity = reactContext.currentActivity ?: run {
            emitError("player init failed: no activity")
            return null
        }
        val lifecycleOwner = activity as? LifecycleOwner
        if (lifecycleOwner == null) {
            emitError("player init failed: activity is not LifecycleOwner")
            return null
        }
        return try {
            val configuration = Configuration(activity, lifecycleOwner)
            configuration.alphaVideoViewType = AlphaVideoViewType.GL_TEXTURE_VIEW

            val player = PlayerController.get(configuration, null)
            player.setMonitor(object : IMonitor {
                override fun monitor(result: Boolean, playType: String, what: Int, extra: Int, errorInfo: String) {
                    if (!result && started) {
                        emitError("decode: type=$playType what=$what extra=$extra info=$errorInfo")
                    }
                }
            })
            player.setPlayerAction(object : IPlayerAction {
                override fun startAction() {
                    started = true
                    // The player has started, so the pending restart from scheduleRetryCheck must
                    // not run.
                    cancelRetry()
                }
                override fun endAction() {
                    if (started) emitFinish()
                }
                override fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int, scaleType: ScaleType) {}
            })
            player.attachAlphaView(this)
            playerController = player
            player
        } catch (e: Throwable) {
            emitError("player init failed: ${e.message}")
            null
        }
    }

    /**
     * Validates the URI, then plays the cached file if it exists, or else downloads it first.
     */
    private fun handleSourceChange() {
        val uri = sourceUri
        if (uri.isNullOrEmpty()) {
            emitError("invalid source")
            return
        }
        // Builds the player up front, so an init failure is reported now; play calls ensurePlayer
        // again later.
        ensurePlayer()
        val cacheDir = AlphaVideoCacheHelper.videoCacheDir(context, uri)
        val cachedMp4 = File(cacheDir, "video.mp4")
        // A newer source supersedes the pending download, cached or not; the cancelled call's
        // exception is not reported because isCanceled is checked below.
        inFlightCall?.cancel()

        if (cachedMp4.exists()) {
            mainHandler.post { play(cacheDir, "video.mp4") }
            return
        }

        val request = Request.Builder().url(uri).build()
        val call = httpClient.newCall(request)
        inFlightCall = call

        // The blocking execute runs off the main thread; every event and the play call are posted
        // back to mainHandler.
        Thread {
            try {
                call.execute().use { response ->
                    if (response.code() != 200) {
                        mainHandler.post { emitError("download failed: ${response.code()}") }
                        return@Thread
                    }
                    val body = response.body()
                    if (body == null) {
                        mainHandler.post { emitError("download failed: empty body") }
                        return@Thread
                    }
                    cacheDir.mkdirs()
                    // The whole body is buffered in memory before the MP4 check, so nothing is
                    // written when the check fails.
                    val bytes = body.bytes()
                    if (!AlphaVideoCacheHelper.isLikelyMp4(bytes)) {
                        mainHandler.post { emitError("not mp4 (magic byte)") }
                        return@Thread
                    }
                    FileOutputStream(cachedMp4).use { it.write(bytes) }
                    // If a newer source cancelled this call before the post ran, the stale video
                    // is not played.
                    mainHandler.post { if (!call.isCanceled) play(cacheDir, "video.mp4") }
                }
            } catch (e: Exception) {
                // Removes any partly written file so a later exists() check does not treat it as
                // cached.
                cachedMp4.delete()
                if (!call.isCanceled) {
                    mainHandler.post { emitError("download: ${e.message}") }
                }
            } finally {
                // Clears the field on the main thread, where it is set, only if no newer download
                // has replaced it meanwhile.
                mainHandler.post { if (inFlightCall === call) inFlightCall = null }
            }
        }.start()
    }

    /**
     * Resets per-playback state, builds a DataSource that uses the same file for portrait and
     * landscape, and arranges for the player to start exactly once.
     */
    private fun play(baseDir: File, mp4FileName: String) {
        val pc = ensurePlayer() ?: return
        didFinish = false
        started = false
        retryCount = 0
        cancelRetry()
        cancelPendingStart()

        val ds = DataSource()
            .setBaseDir(baseDir.absolutePath)
            .setPortraitPath(mp4FileName, 1)
            .setLandscapePath(mp4FileName, 1)
            .setLooping(loop)
        pendingDs = ds

        // Start the player once the view is about to draw (after layout), via a
        // one-shot OnPreDrawListener.
        val start = Runnable {
            // Removing the pre-draw listener here means only one of the two start paths ever calls
            // start.
            cancelPendingStart()
            pc.start(ds)
            scheduleRetryCheck()
        }

        val preDraw = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The delayed fallback is no longer needed once a pre-draw arrived.
                cancelPendingStart()
                // Start runs in a later message rather than during the draw pass; returning true
                // lets this frame draw.
                post { pc.start(ds); scheduleRetryCheck() }
                return true
            }
        }
        viewTreeObserver.addOnPreDrawListener(preDraw)
        preDrawListener = preDraw

        // Fallback in case no pre-draw arrives within the delay.
        mainHandler.postDelayed(start, 300L)
        startFallback = start
    }

    /** Removes whichever of the pre-draw listener and the delayed fallback has not started yet. */
    private fun cancelPendingStart() {
        startFallback?.let { mainHandler.removeCallbacks(it) }
        preDrawListener?.let { viewTreeObserver.removeOnPreDrawListener(it) }
        startFallback = null
        preDrawListener = null
    }

    /**
     * Checks RETRY_DELAY_MS after each start whether the start callback fired, and restarts the
     * player if not; with 3 and 400 ms, restarts happen at about 400, 800 and 1200 ms, and at 1600
     * ms onFinish is sent.
     */
    private fun scheduleRetryCheck() {
        cancelRetry()
        val run = Runnable {
            // Nothing to do once playback began or finish was already sent.
            if (started || didFinish) return@Runnable
            // After MAX_RETRIES restarts with no start callback, playback counts as finished
            // rather than failed.
            if (retryCount >= MAX_RETRIES) {
                emitFinish()
                return@Runnable
            }
            retryCount += 1
            val pc = playerController ?: return@Runnable
            val ds = pendingDs ?: return@Runnable
            pc.start(ds)
            scheduleRetryCheck()
        }
        retryRunnable = run
        mainHandler.postDelayed(run, RETRY_DELAY_MS)
    }

    private fun cancelRetry() {
        retryRunnable?.let { mainHandler.removeCallbacks(it) }
        retryRunnable = null
    }

    private fun emitError(message: String) {
        // Events for a detached view are dropped; id is the React tag that routes the event to the
        // JS component.
        if (!isAttachedToWindow) return
        val event = Arguments.createMap().apply {
            putString("message", message)
        }
        reactContext.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(id, "onAlphaError", event)
    }

    private fun emitFinish() {
        if (didFinish) return
        // Marked before the attached check, so a finish while detached still blocks later ones.
        didFinish = true
        cancelRetry()
        if (!isAttachedToWindow) return
        reactContext.getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(id, "onFinish", Arguments.createMap())
    }

    override fun onDetachedFromWindow() {
        inFlightCall?.cancel()
        inFlightCall = null
        cancelRetry()
        cancelPendingStart()
        pendingDs = null
        // Callbacks are replaced with no-ops before release so that late player callbacks cannot
        // send events or change this view's state.
        playerController?.setPlayerAction(object : IPlayerAction {
            override fun startAction() {}
            override fun endAction() {}
            override fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int, scaleType: ScaleType) {}
        })
        playerController?.setMonitor(object : IMonitor {
            override fun monitor(result: Boolean, playType: String, what: Int, extra: Int, errorInfo: String) {}
        })
        playerController?.detachAlphaView(this)
        playerController?.release()
        playerController = null
        super.onDetachedFromWindow()
    }

    companion object {
        private const val MAX_RETRIES = 3
        private const val RETRY_DELAY_MS = 400L
    }
}
