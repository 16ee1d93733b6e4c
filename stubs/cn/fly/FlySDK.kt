// Stand-in for MobTech's one-click login, a sign-in service that is not rebuilt here: it shows no login
// page, answers on the main looper, and fails with a VerifyException saying why when the SDK was not
// initialised, the privacy policy was not granted or the SIM is not ready.
package cn.fly

import android.content.Context

object FlySDK {
    internal var context: Context? = null
    internal var policyGranted = false

    @JvmStatic
    fun init(context: Context, appKey: String, appSecret: String) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun submitPolicyGrantResult(granted: Boolean) {
        policyGranted = granted
    }
}
