// Stand-in for MobTech's one-click login, a sign-in service that is not rebuilt here: it shows no login
// page, answers on the main looper, and fails with a VerifyException saying why when the SDK was not
// initialised, the privacy policy was not granted or the SIM is not ready.
package cn.fly.verify

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import cn.fly.FlySDK
import cn.fly.verify.common.exception.VerifyException
import cn.fly.verify.datatype.VerifyResult
import java.util.UUID

abstract class PreVerifyCallback {
    abstract fun onComplete(data: Void?)
    abstract fun onFailure(e: VerifyException?)
}

abstract class VerifyCallback {
    abstract fun onComplete(data: VerifyResult?)
    abstract fun onFailure(e: VerifyException?)
    abstract fun onOtherLogin()
    abstract fun onUserCanceled()
}

object FlyVerify {
    @JvmStatic
    fun preVerify(callback: PreVerifyCallback) = answer(callback::onFailure) { callback.onComplete(null) }

    @JvmStatic
    fun verify(callback: VerifyCallback) = answer(callback::onFailure) { telephony ->
        callback.onComplete(VerifyResult(UUID.randomUUID().toString(), UUID.randomUUID().toString(), telephony.simOperatorName))
    }

    private fun answer(onFailure: (VerifyException) -> Unit, onReady: (TelephonyManager) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            val context = FlySDK.context
            val telephony = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            when {
                telephony == null -> onFailure(VerifyException("FlySDK.init was not called"))
                !FlySDK.policyGranted -> onFailure(VerifyException("privacy policy not granted"))
                telephony.simState != TelephonyManager.SIM_STATE_READY ->
                    onFailure(VerifyException("SIM not ready (state ${telephony.simState})"))
                else -> onReady(telephony)
            }
        }
    }
}
