// Stand-in for the alpha player, a GL video renderer that no registry serves here: it draws nothing,
// and plays a file by reporting its start and, unless looping, its end.
package com.ss.ugc.android.alpha_player.model

import android.content.Context
import androidx.lifecycle.LifecycleOwner

enum class AlphaVideoViewType { GL_TEXTURE_VIEW }

enum class ScaleType

class Configuration(val context: Context, val lifecycleOwner: LifecycleOwner) {
    var alphaVideoViewType = AlphaVideoViewType.GL_TEXTURE_VIEW
}

class DataSource {
    internal var baseDir = ""
    internal var portraitPath = ""
    internal var looping = false

    fun setBaseDir(baseDir: String) = apply { this.baseDir = baseDir }

    fun setPortraitPath(path: String, scaleType: Int) = apply { portraitPath = path }

    /**
     * Ignored here; the alpha player keeps this path for landscape.
     */
    fun setLandscapePath(path: String, scaleType: Int) = this

    fun setLooping(looping: Boolean) = apply { this.looping = looping }
}
