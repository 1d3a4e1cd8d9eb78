/*
 * Hooks into the WebView's page lifecycle. The start of a load shows the tab's progress bar. The
 * end hides it, refreshes the bottom bar, remembers the address, logs web pages to history and
 * then runs VideoFinder's script. Every request also passes through shouldInterceptRequest, which
 * answers HOME from memory and gives ad hosts an empty body.
 */
package chromecast.tv.cast.caster

import android.graphics.Bitmap
import android.os.AsyncTask
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import androidx.preference.PreferenceManager
import chromecast.tv.cast.caster.adblock.Adblocker
import chromecast.tv.cast.caster.history.History

/**
 * Shows the progress bar while a page loads, keeps the bottom bar, the last page and the history
 * up to date, asks the page for its videos, serves the app's home page and refuses ad hosts.
 */
class WebViewClient : android.webkit.WebViewClient() {

    override fun onPageStarted(view: android.webkit.WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        (view as WebView).progressBar?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: android.webkit.WebView, url: String) {
        super.onPageFinished(view, url)
        // The casts assume this client is only set on the app's own WebView subclass, which
        // carries the progress bar and the bar helpers.
        view as WebView
        view.progressBar?.visibility = View.GONE
        view.updateButtonbar()
        // loadHome opens this page again when the user's home page is not the app's own.
        PreferenceManager.getDefaultSharedPreferences(view.context).edit().putString("lastweb", url).apply()
        // Only http and https addresses reach history, so HOME and other local pages are left out.
        if (URLUtil.isNetworkUrl(url)) {
            val history = History(null, view.title ?: url, url, System.currentTimeMillis())
            AsyncTask.execute { Database.db?.historyDao()?.insert(history) }
        }
        view.evaluateJavascript(VideoFinder.SCRIPT, null)
    }

    override fun shouldInterceptRequest(view: android.webkit.WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        if (url == HOME) {
            // HOME is never fetched; its page is built from HOME_PAGE.
            return WebResourceResponse("text/html", "utf-8", HOME_PAGE.byteInputStream())
        }
        if (Adblocker.isAd(url)) {
            return WebResourceResponse("text/plain", "utf-8", ByteArray(0).inputStream())
        }
        return super.shouldInterceptRequest(view, request)
    }

    companion object {
        const val HOME = "caster://home"
        private const val HOME_PAGE = "<html><head><title>Home</title></head><body>" +
            "<h1>Caster</h1><p>Type an address or a search in the bar above, then cast the videos found on the page.</p>" +
            "</body></html>"
    }
}
