package com.daltelin.social.alphavideo

import android.content.Context

import com.unicom.xiaowo.account.shield.storage.HashUtil

import java.io.File

/**
 * isLikelyMp4 needs at least 8 bytes because an MP4 starts with a 4-byte box size, followed by the
 * box type.
 */
object AlphaVideoCacheHelper {

    /**
     * One directory under the app's cache for each URI, named by the URI's digest.
     */
    fun videoCacheDir(context: Context, uri: String): File =
        File(File(context.cacheDir, "alpha_video"), HashUtil.hash(uri))

    /**
     * True when the bytes carry the MP4 "ftyp" box type at offset 4.
     */
    fun isLikelyMp4(bytes: ByteArray): Boolean =
        bytes.size >= 8 && String(bytes, 4, 4, Charsets.US_ASCII) == "ftyp"
}
