// Stand-in for JPush, a push service whose server cannot be had here: init registers the device on a
// later main-looper turn with an id made once and kept in the app's preferences; no push arrives.
package cn.jpush.android.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

object JPushInterface {
    private const val PREFERENCES = "jpush_registration"
    private const val REGISTRATION_ID = "registration_id"

    /**
     * Does nothing here; in JPush it turns debug logging on or off.
     */
    @JvmStatic
    fun setDebugMode(debug: Boolean) {}

    @JvmStatic
    fun init(context: Context) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        Handler(Looper.getMainLooper()).post {
            if (!preferences.contains(REGISTRATION_ID)) {
                preferences.edit().putString(REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply()
            }
        }
    }

    /** "" until the device is registered. */
    @JvmStatic
    fun getRegistrationID(context: Context): String =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "")!!
}
