// Stand-in for Expo modules, a host program that ships as source for its own Gradle build and runs on
// React Native's runtime, neither of which runs here: only what this project calls, plus the host entry
// points its tests use.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

/** What the host gives a module: its React context and current activity, either of which may be missing. */
class AppContext(val reactContext: Context?, val currentActivity: Activity?)

/** How an AsyncFunction settles on the JS side. */
interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?, cause: Throwable?)
}
