// Stand-in for Facebook's deferred app links, which its servers answer: here the fetch answers
// with the link set on deferredLink beforehand, or null for an install that came from no ad.
package com.facebook.applinks

import android.content.Context
import android.net.Uri

class AppLinkData(val targetUri: Uri) {
    interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        var deferredLink: String? = null

        fun fetchDeferredAppLinkData(context: Context, handler: CompletionHandler) =
            handler.onDeferredAppLinkDataFetched(deferredLink?.let { AppLinkData(Uri.parse(it)) })
    }
}
