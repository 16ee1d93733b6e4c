// Stand-in for React Native, a host program whose bridge needs a JS engine and native libraries that
// cannot load here: only what this project calls, plus the host entry points its tests use.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule

class ReactApplicationContext(base: Context) : ContextWrapper(base)

open class ReadableMap {
    protected val values = LinkedHashMap<String, Any?>()

    /** Null for a missing key. */
    fun getString(name: String): String? = values[name] as String?

    override fun toString(): String = values.toString()
}

class WritableMap : ReadableMap() {
    fun putString(key: String, value: String?) {
        values[key] = value
    }
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = WritableMap()
}
