/*
 * Shows the consent screen from the parceled ConsentRequest: an HTML body in a WebView, one
 * ConsentField per visible consent, and a confirm button. The button is enabled only while every
 * required consent is granted. Confirming closes the screen, resumes Unity and sends the response
 * JSON to the listener held by ConsentScreen.
 */
package com.zalvaza.privacy.activity

import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.zalvaza.UnityApi
import com.zalvaza.privacy.ConsentScreen
import com.zalvaza.privacy.R
import com.zalvaza.privacy.databinding.ActivityConsentScreenBinding
import com.zalvaza.privacy.serialization.Consent
import com.zalvaza.privacy.serialization.ConsentRequest
import com.zalvaza.privacy.serialization.ConsentResponse
import com.zalvaza.privacy.view.ConsentField

class ConsentScreenActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_CONSENT_REQUEST =
            "com.zalvaza.privacy.activity.ConsentScreenActivity.EXTRA_CONSENT_REQUEST"
    }

    /**
     * The empty default keeps the field non-null until onCreate replaces it with the intent's
     * request.
     */
    private var consentRequest = ConsentRequest()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val request = intent.getParcelableExtra<ConsentRequest>(EXTRA_CONSENT_REQUEST)
        // Without a request, onCreate returns before the layout is inflated.
        if (request == null) {
            Log.e(ConsentScreen.TAG, "Trying to open a Consent Screen Activity without consent request, aborting")
            return
        }

        consentRequest = request

        val binding = ActivityConsentScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set the default font size for the WebView
        binding.webView.settings.defaultFontSize = resources.getDimension(R.dimen.webview_default_font_size).toInt()
        // Base64-encoding the body lets loadData take the HTML bytes as they are, under the stated
        // UTF-8 charset.
        binding.webView.loadData(Base64.encodeToString(consentRequest.body.toByteArray(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64")

        for (consent: Consent in consentRequest.consents) {
            // Hidden consents get no field but still count in checkPlayRequirements.
            if (consent.hidden) {
                continue;
            }

            val consentFieldView = ConsentField(consent, this)
            // Every change rechecks all consents. Each field gets the same Consent object that the
            // check reads.
            consentFieldView.consentUpdatedListener = ConsentField.ConsentUpdatedListener {
                binding.playButton.isEnabled = checkPlayRequirements()
            }

            binding.consentFieldContainer.addView(consentFieldView)
        }

        binding.playButton.text = consentRequest.confirmButtonTitle
        binding.playButton.isEnabled = checkPlayRequirements()
        binding.playButton.setOnClickListener { playButtonOnClick() }
    }

    /**
     * Returns false at the first consent that is required but not granted, hidden ones included.
     * For example, a list of (required, not granted) and (optional, not granted) gives false, and
     * gives true once the first is granted. An empty list gives true.
     */
    private fun checkPlayRequirements(): Boolean {
        for (consent: Consent in consentRequest.consents) {
            if (consent.required && !consent.granted) {
                return false
            }
        }
        return true
    }

    private fun playButtonOnClick() {
        finish()
        UnityApi.pause(false)
        // The response is built from consentRequest, whose Consent objects the fields were given;
        // with no listener nothing is sent.
        ConsentScreen.instance.unityProxyListener?.ConsentUpdated(ConsentResponse(consentRequest).jsonString())
    }

    /**
     * No super call, so the back button never closes the screen.
     */
    override fun onBackPressed() {
        // Back button is not allowed to close this Activity
        // Don't call the super implementation to prevent the action
    }
}
