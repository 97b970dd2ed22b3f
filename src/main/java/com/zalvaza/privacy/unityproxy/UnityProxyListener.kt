package com.zalvaza.privacy.unityproxy

/**
 * Implemented by the game and handed to [com.zalvaza.privacy.ConsentScreen.requestDisplay]; Unity
 * passes it in through a Java proxy.
 */
interface UnityProxyListener {

    /**
     * Called when the player confirms, with the grants as JSON.
     */
    fun ConsentUpdated(json: String)
}
