/*
 * Builds a row for one Consent showing its prompt, an optional on/off switch and buttons that open
 * its URLs in WebViewActivity. All setup runs once in the init block. Flipping the switch writes
 * granted back onto the same Consent instance, then notifies consentUpdatedListener. One URL uses
 * the layout's own button, while several URLs each get an inflated row in consentUrlContainer.
 */
package com.zalvaza.privacy.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvaza.privacy.R
import com.zalvaza.privacy.activity.WebViewActivity
import com.zalvaza.privacy.databinding.ViewConsentFieldBinding
import com.zalvaza.privacy.serialization.Consent

/**
 * The consent comes before context, so the generated overloads are (consent, context) and
 * (consent, context, attrs), and XML inflation cannot create this view.
 */
class ConsentField @JvmOverloads constructor(
        consent: Consent,
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     *
     * A listener for interacting with a [ConsentField].
     */
    fun interface ConsentUpdatedListener {

        /**
         *
         * Called when a consent has been updated.
         *
         * @param consent the updated consent
         */
        fun consentUpdated(consent: Consent)

    }

    // Listener

    var consentUpdatedListener: ConsentUpdatedListener? = null

    // Initialization block:
    // Assemble and display the consent field.

    init {
        val inflater = LayoutInflater.from(context)
        // Passing this as the parent attaches the inflated views directly to this LinearLayout.
        val binding = ViewConsentFieldBinding.inflate(inflater, this)

        // Consents of type 0 cannot be toggled, so the switch is hidden
        if (consent.type == 0) {
            binding.consentSwitch.visibility = GONE
        } else {
            binding.consentSwitch.apply {
                // The checked state is set before the listener is attached, so the initial value
                // does not trigger consentUpdated.
                isChecked = consent.granted
                setOnCheckedChangeListener { _, isChecked ->
                    consent.granted = isChecked
                    // The listener is read when the switch is toggled, so one assigned after
                    // construction still gets updates. With no listener, the new value is still
                    // stored on the consent.
                    consentUpdatedListener?.consentUpdated(consent)
                }
            }
        }
        binding.promptTextView.text = consent.prompt

        // In the single-URL case the label is never shown, and only the url is used.
        if (consent.consentUrls.size == 1) {
            binding.urlButton.visibility = VISIBLE
            binding.urlButton.setOnClickListener {
                context.startActivity(
                        Intent(context, WebViewActivity::class.java).putExtra(
                                WebViewActivity.EXTRA_URL,
                                consent.consentUrls.first().url)
                )
            }
        } else if (consent.consentUrls.size > 1) {
            for (consentUrl in consent.consentUrls) {
                // attachToRoot is false, so the row takes its layout params from the container but
                // is only added by the addView call below.
                val urlRow = inflater.inflate(
                        R.layout.view_consent_field_url_container,
                        binding.consentUrlContainer,
                        false)
                urlRow.findViewById<TextView>(R.id.url_text_view).text = consentUrl.label
                // Each click listener captures its own consentUrl, so three URLs give three
                // buttons, each opening a different address.
                urlRow.findViewById<ImageButton>(R.id.url_button).setOnClickListener {
                    context.startActivity(
                            Intent(context, WebViewActivity::class.java).putExtra(
                                    WebViewActivity.EXTRA_URL,
                                    consentUrl.url)
                    )
                }

                binding.consentUrlContainer.addView(urlRow)
            }
        }
    }
}
