package br.com.brisatia.ubookapp.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import br.com.brisatia.ubookapp.app.Application

/**
 * Turns lifecycle callbacks into app state changes: start tells the Application singleton it moved
 * to the foreground, and stop tells it it moved to the background.
 */
class AppLifecycleListener : DefaultLifecycleObserver {

    /**
     * Create, destroy, pause and resume only defer to the default behaviour and add nothing of
     * their own.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Application.instance.onMoveToForeground()
    }

    /**
     * The lifecycle delivers stop only after a start, so each background notice follows a
     * foreground one.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Application.instance.onMoveToBackground()
    }
}
