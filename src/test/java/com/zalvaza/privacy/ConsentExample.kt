/*
 * Drives one full consent round by hand under Robolectric, with a plain activity playing the game.
 * A request read from a file goes to requestDisplay, and the screen that call started is built
 * from the recorded intent. The run presses Play only if the request's grants allow it. It prints
 * the pause state before and after, and the listener prints the JSON sent back.
 */
package com.zalvaza.privacy

import android.app.Activity
import android.widget.Button
import com.zalvaza.UnityApi
import com.zalvaza.privacy.activity.ConsentScreenActivity
import com.zalvaza.privacy.unityproxy.UnityProxyListener
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays the game's part, which Unity plays in the real program, under Robolectric.
 * mvn -q test -Dtest=ConsentExample -Drequest=FILE (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
class ConsentExample {

    @Test
    fun run() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The screen's start is later read from this activity, so UnityApi must hold it before
        // requestDisplay runs.
        UnityApi.activity = game

        // The path comes from the request system property and falls back to the bundled sample; a
        // missing file makes readText throw.
        val json = File(System.getProperty("request") ?: "src/test/resources/request.json").readText()
        ConsentScreen.instance.requestDisplay(json, object : UnityProxyListener {
            override fun ConsentUpdated(json: String) = println("ConsentUpdated: $json")
        })

        // Robolectric records the started activity; build it as Android would start it.
        val intent = shadowOf(game).nextStartedActivity
        // nextStartedActivity is null if requestDisplay started nothing, and the build then runs
        // without the request.
        val screen = Robolectric.buildActivity(ConsentScreenActivity::class.java, intent).setup().get()
        println("Game paused: ${UnityApi.paused}")

        val playButton = screen.findViewById<Button>(R.id.play_button)
        // Play is enabled only when every required consent, hidden ones included, is granted, so
        // with some requests the run ends here without a reply.
        if (playButton.isEnabled) {
            playButton.performClick()
        } else {
            println("The play button is not enabled")
        }
        println("Game paused: ${UnityApi.paused}")
    }
}
