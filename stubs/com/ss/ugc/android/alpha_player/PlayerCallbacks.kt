// Stand-in for the alpha player, a GL video renderer that no registry serves here: it draws nothing,
// and plays a file by reporting its start and, unless looping, its end.
package com.ss.ugc.android.alpha_player

import com.ss.ugc.android.alpha_player.model.ScaleType

interface IMonitor {
    fun monitor(result: Boolean, playType: String, what: Int, extra: Int, errorInfo: String)
}

interface IPlayerAction {
    fun startAction()
    fun endAction()
    fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int, scaleType: ScaleType)
}
