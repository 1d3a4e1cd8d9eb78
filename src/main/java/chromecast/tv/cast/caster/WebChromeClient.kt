/*
 * Passes each page-load progress value to the progress bar of this package's WebView, when one is
 * set.
 */
package chromecast.tv.cast.caster

class WebChromeClient : android.webkit.WebChromeClient() {

    override fun onProgressChanged(view: android.webkit.WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        (view as WebView).progressBar?.setProgress(newProgress)
    }


}
