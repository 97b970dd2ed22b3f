/*
 * Adds one consent field's views to a given parent and binds them: the switch, the prompt text,
 * the link button and the link container. The layout's root is a merge, so inflating with the
 * parent attaches the children straight to it. The binding therefore keeps the parent as its root
 * and finds each view by id under it.
 */
package com.zalvaza.privacy.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvaza.privacy.R

/**
 * The views of layout/view_consent_field.xml, whose root is a merge: they are added to the parent.
 */
class ViewConsentFieldBinding private constructor(val root: ViewGroup) {

    val consentSwitch: CompoundButton = root.findViewById(R.id.consent_switch)
    val promptTextView: TextView = root.findViewById(R.id.prompt_text_view)
    val urlButton: ImageButton = root.findViewById(R.id.url_button)
    val consentUrlContainer: LinearLayout = root.findViewById(R.id.consent_url_container)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): ViewConsentFieldBinding {
            inflater.inflate(R.layout.view_consent_field, parent)
            // Lookups search the whole parent and return the first view with each id, so each
            // field needs a parent of its own.
            return ViewConsentFieldBinding(parent)
        }
    }
}
