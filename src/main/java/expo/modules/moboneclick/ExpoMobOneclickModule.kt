/*
 * Wraps FlySDK one-click phone verification for JS. "prefetch" runs pre-verification and caches a
 * successful result, and "getLoginToken" runs full verification and resolves its tokens. Both call
 * initSDK first, which starts the SDK once and records policy consent. The module keeps shared
 * state across calls: isInitialized, the cached prefetch map, and a flag for a prefetch in
 * progress.
 */
package expo.modules.moboneclick

import android.os.Handler
import android.os.Looper
import cn.fly.FlySDK
import cn.fly.verify.FlyVerify
import cn.fly.verify.PreVerifyCallback
import cn.fly.verify.VerifyCallback
import cn.fly.verify.common.exception.VerifyException
import cn.fly.verify.datatype.VerifyResult
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ExpoMobOneclickModule : Module() {
  private var isInitialized = false
  /**
   * Only set on pre-verify success; once set, every later prefetch resolves this map without
   * calling the SDK.
   */
  private var prefetchResult: Map<String, Any?>? = null
  /**
   * Set before pre-verify starts and cleared in both doPreVerify callbacks.
   */
  private var isPrefetching = false

  /**
   * Both callbacks resolve instead of rejecting, so prefetch never fails. A failure resolves
   * available false and is not cached, so a later prefetch tries again.
   */
  internal fun doPreVerify(promise: Promise) {
    FlyVerify.preVerify(object : PreVerifyCallback() {
      override fun onComplete(data: Void?) {
        prefetchResult = mapOf("available" to true, "maskedPhone" to null)
        isPrefetching = false
        promise.resolve(prefetchResult!!)
      }
      override fun onFailure(e: VerifyException?) {
        isPrefetching = false
        promise.resolve(mapOf("available" to false, "maskedPhone" to null))
      }
    })
  }

  override fun definition() = ModuleDefinition {
    Name("ExpoMobOneclick")

    // ── prefetch 预取号码认证 ───────────────────
    AsyncFunction("prefetch") { promise: Promise ->
      // 已有缓存结果，直接返回
      prefetchResult?.let {
        promise.resolve(it)
        return@AsyncFunction
      }
      // 正在预取，先返回不可用
      if (isPrefetching) {
        // An overlapping call resolves "unavailable" at once instead of waiting for the running
        // prefetch.
        promise.resolve(mapOf("available" to false, "maskedPhone" to null))
        return@AsyncFunction
      }

      // This is read before initSDK sets the flag, so only the call that actually initializes the
      // SDK waits 1500 ms.
      val needDelay = !isInitialized
      // On failure initSDK has already rejected the promise, so the function just returns.
      if (!initSDK(promise)) return@AsyncFunction
      isPrefetching = true

      // SDK 初始化后等待就绪，再预取
      if (needDelay) {
        Handler(Looper.getMainLooper()).postDelayed({ doPreVerify(promise) }, 1500)
      } else {
        doPreVerify(promise)
      }
    }

    // ── 一键登录 ───────────────────────────────
    AsyncFunction("getLoginToken") { timeoutMs: Double, promise: Promise ->
      val activity = appContext.currentActivity
      if (activity == null) {
        promise.reject("ERR_NO_ACTIVITY", "无法获取当前页面", null)
        return@AsyncFunction
      }
      if (!initSDK(promise)) return@AsyncFunction

      FlyVerify.verify(object : VerifyCallback() {
        override fun onComplete(data: VerifyResult?) {
          if (data != null) {
            promise.resolve(
              mapOf(
                "token" to (data.token ?: ""),
                "opToken" to (data.opToken ?: ""),
                "operator" to (data.operator ?: "")
              )
            )
          } else {
            promise.reject("ERR_NO_TOKEN", "获取 token 失败", null)
          }
        }

        override fun onFailure(e: VerifyException?) {
          val msg = e?.message ?: "号码认证失败"
          promise.reject("ERR_LOGIN_TOKEN", msg, null)
        }

        // Picking another login method is reported with the same code and message as a cancel.
        override fun onOtherLogin() {
          promise.reject("ERR_USER_CANCELLED", "用户取消了授权", null)
        }

        override fun onUserCanceled() {
          promise.reject("ERR_USER_CANCELLED", "用户取消了授权", null)
        }
      })
    }
  }

  /**
   * Returns true once the SDK is started. If the key or secret trims to empty, or there is no
   * react context, it rejects the given promise and returns false, and the flag stays false so a
   * later call tries again.
   */
  private fun initSDK(promise: Promise): Boolean {
    if (isInitialized) return true

    val appKey = "YOUR_MOB_APP_KEY".trim()
    val appSecret = "YOUR_MOB_APP_SECRET".trim()
    if (appKey.isEmpty() || appSecret.isEmpty()) {
      promise.reject("ERR_MISSING_CONFIG", "MOB AppKey/AppSecret 未配置", null)
      return false
    }

    val context = appContext.reactContext
    if (context == null) {
      promise.reject("ERR_NO_ACTIVITY", "无法获取当前页面", null)
      return false
    }

    FlySDK.init(context, appKey, appSecret)
    // Consent is submitted as granted every time the SDK is initialized.
    FlySDK.submitPolicyGrantResult(true)
    isInitialized = true
    return true
  }
}
