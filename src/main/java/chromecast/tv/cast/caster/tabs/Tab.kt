/*
 * Each tab inflates its own view_tab layout. It then links that layout's WebView to the hosting
 * activity and to the progress bar that WebViewClient shows and hides during loads.
 */
package chromecast.tv.cast.caster.tabs

import android.view.LayoutInflater
import android.widget.FrameLayout
import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.TabActivity
import chromecast.tv.cast.caster.WebView

/**
 * One browser tab: the app's WebView under its progress bar.
 */
class Tab(activity: TabActivity) : FrameLayout(activity) {
    init {
        LayoutInflater.from(activity).inflate(R.layout.view_tab, this, true)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.activity = activity
        webView.progressBar = findViewById(R.id.progress_bar)
    }
}
