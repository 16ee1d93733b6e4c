/*
 * Exposes AlphaVideoView to React Native, maps the source, loop and alphaDirection props onto the
 * view's properties, and registers its two events.
 */
package com.daltelin.social.alphavideo

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class AlphaVideoViewManager : SimpleViewManager<AlphaVideoView>() {

    override fun getName(): String = "AlphaVideoView"

    override fun createViewInstance(reactContext: ThemedReactContext): AlphaVideoView {
        return AlphaVideoView(reactContext)
    }

    @ReactProp(name = "source")
    fun setSource(view: AlphaVideoView, source: ReadableMap?) {
        // A null source map gives a null uri, which the view reports as an invalid source.
        view.sourceUri = source?.getString("uri")
    }

    /**
     * The default applies when JS omits or resets the prop.
     */
    @ReactProp(name = "loop", defaultBoolean = false)
    fun setLoop(view: AlphaVideoView, loop: Boolean) {
        view.loop = loop
    }

    /**
     * Which half of the frame carries the alpha channel; "right" when unset.
     */
    @ReactProp(name = "alphaDirection")
    fun setAlphaDirection(view: AlphaVideoView, dir: String?) {
        view.alphaDirection = dir ?: "right"
    }

    /**
     * Both events bubble, and each is delivered to the JavaScript prop of the same name.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any>? {
        return MapBuilder.of(
            "onFinish", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFinish")),
            "onAlphaError", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onAlphaError"))
        )
    }
}
