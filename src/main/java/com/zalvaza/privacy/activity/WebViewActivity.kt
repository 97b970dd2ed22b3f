/*
 * Shows a linked page full screen: a bare WebView becomes the content view and loads the URL from
 * the EXTRA_URL string extra. Without that extra, nothing is loaded and the view stays blank.
 */
package com.zalvaza.privacy.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page of a consent's link.
 */
class WebViewActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_URL = "com.zalvaza.privacy.activity.WebViewActivity.EXTRA_URL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }
}
