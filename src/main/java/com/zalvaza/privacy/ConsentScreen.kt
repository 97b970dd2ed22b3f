/*
 * Opens a consent screen for Unity. The JSON request is decoded into a ConsentRequest and passed
 * to ConsentScreenActivity as an intent extra. The listener stays in this object so the activity
 * can report back when the user confirms.
 */
package com.zalvaza.privacy

import android.content.Intent
import android.util.Log
import com.zalvaza.UnityApi
import com.zalvaza.privacy.activity.ConsentScreenActivity
import com.zalvaza.privacy.serialization.ConsentRequest
import com.zalvaza.privacy.unityproxy.UnityProxyListener
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object ConsentScreen {

    val TAG : String = "ConsentScreen"

    @JvmStatic
    val instance : ConsentScreen = ConsentScreen

    var unityProxyListener : UnityProxyListener? = null

    fun requestDisplay(requestJsonString: String, listener: UnityProxyListener?) {
        Log.i(TAG, "requestDisplay")

        // Overwrites any earlier listener, so only the latest caller gets the response.
        unityProxyListener = listener

        // Malformed JSON throws here, before any activity starts or any pause.
        val request = Json.decodeFromString<ConsentRequest>(requestJsonString)

        val activity = UnityApi.getCurrentActivity()
        val intent = Intent(activity, ConsentScreenActivity::class.java)
        intent.putExtra(ConsentScreenActivity.EXTRA_CONSENT_REQUEST, request)
        activity.startActivity(intent)

        if (request.pauseUnity) {
            UnityApi.pause(true)
        }
    }
}
