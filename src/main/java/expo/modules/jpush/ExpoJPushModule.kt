/*
 * Exposes a "register" async function that starts the JPush SDK once and resolves the device's
 * push registration ID. The first call initializes the SDK and polls for the ID on the main
 * looper; any later call returns the current ID straight away without polling. The isInitialized
 * flag is shared by all calls.
 */
package expo.modules.jpush

import android.os.Handler
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ExpoJPushModule : Module() {
  private var isInitialized = false

  override fun definition() = ModuleDefinition {
    Name("ExpoJPush")

    Events("onPushMessage")

    AsyncFunction("register") { appKey: String, promise: Promise ->
      val context = appContext.reactContext
      if (context == null) {
        promise.reject("ERR_NO_CONTEXT", "Application context not available", null)
        return@AsyncFunction
      }

      // 如果已初始化，直接获取 registrationId
      if (isInitialized) {
        // This returns whatever ID the SDK holds right now, which can be empty if the first call's
        // polling has not finished yet.
        promise.resolve(JPushInterface.getRegistrationID(context))
        return@AsyncFunction
      }

      JPushInterface.setDebugMode(false)
      JPushInterface.init(context)
      // The flag is set before any ID arrives, so a second call during polling skips init and does
      // not wait.
      isInitialized = true

      // 轮询等待 registrationId
      val handler = Handler(Looper.getMainLooper())
      // Checks run every 500 ms while attempts goes from 0 to 10, which is 11 checks over about
      // 5.5 s before the promise is rejected.
      var attempts = 0
      // 使用递归本地函数轮询
      fun checkRegId() {
        val regId = JPushInterface.getRegistrationID(context)
        if (regId.isNotEmpty()) {
          promise.resolve(regId)
        } else if (attempts < 10) {
          attempts++
          handler.postDelayed({ checkRegId() }, 500)
        } else {
          promise.reject("ERR_PUSH_INIT", "极光推送注册超时", null)
        }
      }
      handler.postDelayed({ checkRegId() }, 500)
    }
  }
}
