// Stand-in for the Unity player's side of the plug-in: Unity does not run here. It returns the
// activity that the start hands it and keeps whether the game is paused.
package com.zalvaza

import android.app.Activity

object UnityApi {

    var activity: Activity? = null

    var paused = false
        private set

    fun getCurrentActivity(): Activity = activity!!

    fun pause(pause: Boolean) {
        paused = pause
    }
}
