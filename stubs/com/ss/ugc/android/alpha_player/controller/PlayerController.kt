// Stand-in for the alpha player, a GL video renderer that no registry serves here: it draws nothing,
// and plays a file by reporting its start and, unless looping, its end.
package com.ss.ugc.android.alpha_player.controller

import android.view.ViewGroup
import com.ss.ugc.android.alpha_player.IMonitor
import com.ss.ugc.android.alpha_player.IPlayerAction
import com.ss.ugc.android.alpha_player.model.Configuration
import com.ss.ugc.android.alpha_player.model.DataSource
import java.io.File

interface IPlayerController {
    fun setMonitor(monitor: IMonitor)
    fun setPlayerAction(playerAction: IPlayerAction)
    fun attachAlphaView(parentView: ViewGroup)
    fun detachAlphaView(parentView: ViewGroup)
    fun start(dataSource: DataSource)
    fun release()
}

class PlayerController private constructor(val configuration: Configuration) : IPlayerController {
    private var monitor: IMonitor? = null
    private var playerAction: IPlayerAction? = null
    private var released = false

    override fun setMonitor(monitor: IMonitor) {
        this.monitor = monitor
    }

    override fun setPlayerAction(playerAction: IPlayerAction) {
        this.playerAction = playerAction
    }

    /**
     * Adds no view here; the alpha player puts its GL view into the parent.
     */
    override fun attachAlphaView(parentView: ViewGroup) {}

    override fun detachAlphaView(parentView: ViewGroup) {}

    /** Called on the main thread; answers there at once. */
    override fun start(dataSource: DataSource) {
        if (released) return
        val file = File(dataSource.baseDir, dataSource.portraitPath)
        if (!file.exists()) {
            monitor?.monitor(false, "start", 0, 0, "file not found: $file")
            return
        }
        playerAction?.startAction()
        if (!dataSource.looping) playerAction?.endAction()
    }

    override fun release() {
        released = true
    }

    companion object {
        @JvmStatic
        fun get(configuration: Configuration, mediaPlayer: Any?): PlayerController = PlayerController(configuration)
    }
}
