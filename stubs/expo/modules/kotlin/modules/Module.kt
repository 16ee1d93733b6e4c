// Stand-in for Expo modules, a host program that ships as source for its own Gradle build and runs on
// React Native's runtime, neither of which runs here: only what this project calls, plus the host entry
// points its tests use.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

abstract class Module {
    /** Set by the host before it calls the module's functions. */
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinition
}

class ModuleDefinition(body: ModuleDefinition.() -> Unit) {
    private val functions = HashMap<String, (List<Any?>, Promise) -> Unit>()
    var name = ""
        private set

    init {
        body()
    }

    fun Name(name: String) {
        this.name = name
    }

    /**
     * Ignores the names here; Expo uses them to declare the events a module sends.
     */
    fun Events(vararg names: String) {}

    fun AsyncFunction(name: String, body: (Promise) -> Unit) {
        functions[name] = { _, promise -> body(promise) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) {
        functions[name] = { args, promise -> body(args[0] as P0, promise) }
    }

    /** Host entry point: calls a function by its name with the JS arguments (a JS number is a Double). */
    fun call(name: String, args: List<Any?>, promise: Promise) = functions.getValue(name)(args, promise)
}
