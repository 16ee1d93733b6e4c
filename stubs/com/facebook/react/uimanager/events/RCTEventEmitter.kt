// Stand-in for React Native, a host program whose bridge needs a JS engine and native libraries that
// cannot load here: only what this project calls, plus the host entry points its tests use.
package com.facebook.react.uimanager.events

import com.facebook.react.bridge.WritableMap

/** The JS side's event receiver, which the host hands to ThemedReactContext. */
fun interface RCTEventEmitter {
    fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?)
}
