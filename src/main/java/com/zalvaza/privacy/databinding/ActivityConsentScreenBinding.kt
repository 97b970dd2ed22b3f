/*
 * Inflates the consent screen layout and looks up three views when the binding is built: the web
 * view, the container that consent fields go into, and the play button.
 */
package com.zalvaza.privacy.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import com.zalvaza.privacy.R

/**
 * The views of layout/activity_consent_screen.xml.
 */
class ActivityConsentScreenBinding private constructor(val root: View) {

    val webView: WebView = root.findViewById(R.id.web_view)
    val consentFieldContainer: LinearLayout = root.findViewById(R.id.consent_field_container)
    val playButton: Button = root.findViewById(R.id.play_button)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityConsentScreenBinding {
            // A null parent with attachToRoot false returns the layout's own root, not attached
            // anywhere until a caller adds it.
            return ActivityConsentScreenBinding(inflater.inflate(R.layout.activity_consent_screen, null, false))
        }
    }
}
