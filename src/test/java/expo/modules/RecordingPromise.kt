/*
 * A Promise that keeps the resolved value, or the rejection code and message, for tests to read
 * after idling the looper; toString shows the rejection first if there is one.
 */
package expo.modules

import expo.modules.kotlin.Promise

/** The JS side of a promise: records how it settled. */
class RecordingPromise : Promise {
    var resolved: Any? = null
    var rejected: String? = null
    var message: String? = null

    override fun resolve(value: Any?) {
        resolved = value
    }

    override fun reject(code: String, message: String?, cause: Throwable?) {
        rejected = code
        this.message = message
    }

    override fun toString() = if (rejected != null) "rejected $rejected: $message" else "resolved $resolved"
}
