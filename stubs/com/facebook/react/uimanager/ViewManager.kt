// Stand-in for React Native, a host program whose bridge needs a JS engine and native libraries that
// cannot load here: only what this project calls, plus the host entry points its tests use.
package com.facebook.react.uimanager

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

abstract class ViewManager<T : View, C> {
    abstract fun getName(): String

    protected abstract fun createViewInstance(reactContext: ThemedReactContext): T

    open fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any>? = null

    /** Host entry point: makes a view whose id is its React tag, which events are addressed by. */
    fun createView(reactTag: Int, reactContext: ThemedReactContext): T =
        createViewInstance(reactContext).also { it.id = reactTag }
}

abstract class SimpleViewManager<T : View> : ViewManager<T, Any?>()

/**
 * The context views are made with. The host hands in the JS side's modules (such as its
 * RCTEventEmitter), which getJSModule returns.
 */
class ThemedReactContext(base: Context, val currentActivity: Activity?, private vararg val jsModules: Any) :
    ContextWrapper(base) {
    fun <T> getJSModule(type: Class<T>): T = type.cast(jsModules.first { type.isInstance(it) })
}
