// Stand-in for MobTech's one-click login, a sign-in service that is not rebuilt here: it shows no login
// page, answers on the main looper, and fails with a VerifyException saying why when the SDK was not
// initialised, the privacy policy was not granted or the SIM is not ready.
package cn.fly.verify.datatype

class VerifyResult(val token: String?, val opToken: String?, val operator: String?)
