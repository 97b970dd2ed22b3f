/*
 * Checks the consent screen end to end under Robolectric. Each test writes request JSON with the
 * consent and request helpers and passes it through open. open runs requestDisplay from a plain
 * activity playing the game, then builds the ConsentScreenActivity that was started. The test then
 * inspects the views, UnityApi's pause flag and the JSON the listener collected. JUnit creates the
 * game and received fields fresh for each test, but UnityApi is a singleton object, so open resets
 * its state every time.
 */
package com.zalvaza.privacy

import android.app.Activity
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvaza.UnityApi
import com.zalvaza.privacy.activity.ConsentScreenActivity
import com.zalvaza.privacy.activity.WebViewActivity
import com.zalvaza.privacy.serialization.Consent
import com.zalvaza.privacy.serialization.ConsentRequest
import com.zalvaza.privacy.serialization.ConsentUrl
import com.zalvaza.privacy.unityproxy.UnityProxyListener
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConsentScreenTest {

    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Every ConsentUpdated payload in arrival order; tests compare the whole list, so an extra or
     * missing call fails them.
     */
    private val received = mutableListOf<String>()
    private val listener = object : UnityProxyListener {
        override fun ConsentUpdated(json: String) {
            received += json
        }
    }

    /**
     * Writes every key out. The prompt is always "Prompt <type>", and urls is the raw inside of
     * the consentUrls array: consent(1) is not required, not granted, not hidden and has no links.
     */
    private fun consent(type: Int, required: Boolean = false, granted: Boolean = false, hidden: Boolean = false, urls: String = "") =
        """{"type":$type,"required":$required,"granted":$granted,"hidden":$hidden,"prompt":"Prompt $type","consentUrls":[$urls]}"""

    /**
     * Uses a fixed body and a Play title. pause maps to pauseUnity, so request() with no arguments
     * is an empty request that pauses.
     */
    private fun request(vararg consents: String, pause: Boolean = true) =
        """{"body":"<p>Hi</p>","confirmButtonTitle":"Play","pauseUnity":$pause,"consents":[${consents.joinToString(",")}]}"""

    /** Does the game's part: requestDisplay, then Android starts the screen it asked for. */
    private fun open(json: String): ConsentScreenActivity {
        // Clears state an earlier test left in the singleton, so the screen starts from this game
        // and the paused assertions reflect only this request.
        UnityApi.activity = game
        UnityApi.pause(false)
        ConsentScreen.instance.requestDisplay(json, listener)
        // nextStartedActivity also removes the start from Robolectric's queue, so each open builds
        // only its own screen.
        return Robolectric.buildActivity(ConsentScreenActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    /**
     * Container children follow the visible consents in order, so hidden ones are skipped: with
     * consents 0, 1 and a hidden 2, field(1) is consent 1.
     */
    private fun ConsentScreenActivity.field(index: Int) =
        findViewById<LinearLayout>(R.id.consent_field_container).getChildAt(index)

    private val ConsentScreenActivity.playButton get() = findViewById<Button>(R.id.play_button)

    @Test
    fun requestDisplayStartsTheScreenWithTheRequestAndPausesTheGame() {
        val json = request(consent(1, urls = """{"label":"Terms","url":"https://example.com/terms"}"""))
        val screen = open(json)
        assertEquals(ConsentScreenActivity::class.java.name, screen.intent.component?.className)

        val request = screen.intent.getParcelableExtra<ConsentRequest>(ConsentScreenActivity.EXTRA_CONSENT_REQUEST)
        // The request read from the intent equals one built from the JSON, so every field, link
        // label included, survives the trip.
        val consent = Consent(1, false, "Prompt 1", listOf(ConsentUrl("Terms", "https://example.com/terms")), false, false)
        assertEquals(ConsentRequest("<p>Hi</p>", "Play", listOf(consent), true), request)
        assertTrue(UnityApi.paused)
    }

    @Test
    fun requestDisplayPausesOnlyWhenAskedAndThrowsOnBadJson() {
        open(request(pause = false))
        assertFalse(UnityApi.paused)

        // The truncated JSON throws while parsing, and no activity is started on the game.
        assertThrows(SerializationException::class.java) { ConsentScreen.instance.requestDisplay("""{"consents":""", listener) }
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun playButtonClosesTheScreenResumesTheGameAndSendsTheGrants() {
        val screen = open(request(consent(0, required = true, granted = true), consent(1), consent(2, granted = true, hidden = true)))

        screen.playButton.performClick()

        // One click both finishes the screen and unpauses the game.
        assertTrue(screen.isFinishing)
        assertFalse(UnityApi.paused)
        // Consents come back in request order, the hidden consent 2 included, each with only its
        // type and grant.
        assertEquals(
            listOf("""{"consents":[{"type":0,"granted":true},{"type":1,"granted":false},{"type":2,"granted":true}]}"""),
            received)
    }

    @Test
    fun showsTheBodyAFieldPerVisibleConsentAndTheTitledPlayButton() {
        // The quote, hash and percent sign are characters that loadData could read as URL syntax;
        // loading the body as base64 keeps them intact, which decoding the loaded data checks.
        val body = "<p style='color:#f00'>100% yours</p>"
        val screen = open(request(consent(0, required = true, granted = true), consent(1, granted = true), consent(2, hidden = true))
            .replace("<p>Hi</p>", body))

        val webView = screen.findViewById<WebView>(R.id.web_view)
        val loaded = shadowOf(webView).lastLoadData
        assertEquals("base64", loaded.encoding)
        assertEquals(body, String(Base64.decode(loaded.data, Base64.DEFAULT)))
        assertEquals(16, webView.settings.defaultFontSize)
        // Three consents but only two fields, because the hidden consent 2 gets none.
        assertEquals(2, screen.findViewById<LinearLayout>(R.id.consent_field_container).childCount)
        // The required consent's field shows no switch.
        assertEquals(View.GONE, screen.field(0).findViewById<View>(R.id.consent_switch).visibility)
        assertTrue(screen.field(1).findViewById<CompoundButton>(R.id.consent_switch).isChecked)
        assertEquals("Prompt 1", screen.field(1).findViewById<TextView>(R.id.prompt_text_view).text)
        assertEquals("Play", screen.playButton.text)
        assertTrue(screen.playButton.isEnabled)
    }

    @Test
    fun playButtonNeedsEveryRequiredConsentHiddenOnesIncluded() {
        // A hidden required consent counts even though no switch can grant it. Ungranted, it keeps
        // Play disabled while consent 1 is granted; granted in the request, it lets Play enable
        // with consent 1 off.
        assertFalse(open(request(consent(1, granted = true), consent(2, required = true, hidden = true))).playButton.isEnabled)
        assertTrue(open(request(consent(1), consent(2, required = true, granted = true, hidden = true))).playButton.isEnabled)
    }

    @Test
    fun withoutARequestTheScreenLogsAnErrorAndStaysEmpty() {
        // Built without an intent, so no request extra reaches the screen: it logs an error under
        // ConsentScreen.TAG and never sets its layout.
        val screen = Robolectric.buildActivity(ConsentScreenActivity::class.java).setup().get()

        assertNull(screen.findViewById<View>(R.id.play_button))
        assertTrue(ShadowLog.getLogsForTag(ConsentScreen.TAG).any { it.type == Log.ERROR })
    }

    @Test
    fun flippingASwitchSetsTheGrantAndThePlayButtonFollows() {
        val screen = open(request(consent(1, required = true)))
        assertFalse(screen.playButton.isEnabled)

        // Turning the switch on must both store the grant and recheck Play, which the enabled
        // button and the later reply prove.
        screen.field(0).findViewById<CompoundButton>(R.id.consent_switch).performClick()
        assertTrue(screen.playButton.isEnabled)
        screen.playButton.performClick()

        assertEquals(listOf("""{"consents":[{"type":1,"granted":true}]}"""), received)
    }

    @Test
    fun backDoesNothing() {
        val screen = open(request())

        // Back keeps the screen open.
        screen.onBackPressed()

        assertFalse(screen.isFinishing)
    }

    @Test
    fun linkButtonsOpenTheirPagesOneLinkOnTheFieldSeveralInRows() {
        val screen = open(request(
            consent(1, urls = """{"url":"https://example.com/one"}"""),
            consent(2, urls = """{"label":"A","url":"https://example.com/a"},{"label":"B","url":"https://example.com/b"}""")))

        // A field with exactly one link shows its own link button. With several links that button
        // is gone and each link gets a row, with its label and a button, in the link container.
        val oneLink = screen.field(0).findViewById<ImageButton>(R.id.url_button)
        assertEquals(View.VISIBLE, oneLink.visibility)
        oneLink.performClick()
        // The click starts WebViewActivity with the link in EXTRA_URL, even though this link has
        // no label.
        assertEquals("https://example.com/one", shadowOf(screen).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_URL))

        val severalLinks = screen.field(1)
        assertEquals(View.GONE, severalLinks.findViewById<View>(R.id.url_button).visibility)
        val rows = severalLinks.findViewById<LinearLayout>(R.id.consent_url_container)
        assertEquals(2, rows.childCount)
        assertEquals("B", rows.getChildAt(1).findViewById<TextView>(R.id.url_text_view).text)
        rows.getChildAt(1).findViewById<ImageButton>(R.id.url_button).performClick()

        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // WebViewActivity sets a bare WebView as its content view, so it is the first child of the
        // content frame.
        val pageView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://example.com/b", shadowOf(pageView).lastLoadedUrl)
    }
}
