// Stand-in for React Native, a host program whose bridge needs a JS engine and native libraries that
// cannot load here: only what this project calls, plus the host entry points its tests use.
package com.facebook.react.common

object MapBuilder {
    @JvmStatic
    fun <K, V> of(k1: K, v1: V): Map<K, V> = mapOf(k1 to v1)

    @JvmStatic
    fun <K, V> of(k1: K, v1: V, k2: K, v2: V): Map<K, V> = mapOf(k1 to v1, k2 to v2)
}
