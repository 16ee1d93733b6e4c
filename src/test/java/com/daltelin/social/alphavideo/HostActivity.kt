package com.daltelin.social.alphavideo

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** The app's activity, as the host gives it: a plain Activity that is a LifecycleOwner. */
class HostActivity : Activity(), LifecycleOwner {
    /**
     * A fixed RESUMED state that keeps no observers, which is enough for a player that needs a
     * LifecycleOwner.
     */
    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState = State.RESUMED
        override fun addObserver(observer: LifecycleObserver) {}
        override fun removeObserver(observer: LifecycleObserver) {}
    }
}
