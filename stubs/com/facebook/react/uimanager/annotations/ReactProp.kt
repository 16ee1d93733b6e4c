// Stand-in for React Native, a host program whose bridge needs a JS engine and native libraries that
// cannot load here: only what this project calls, plus the host entry points its tests use.
package com.facebook.react.uimanager.annotations

@Target(AnnotationTarget.FUNCTION)
annotation class ReactProp(val name: String, val defaultBoolean: Boolean = false)
