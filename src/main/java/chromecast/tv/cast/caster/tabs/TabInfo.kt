/*
 * Shared by the browser and the list screens; tabs and currentIndex live for the process.
 * addTab(url) needs activity set first because it builds the Tab from it.
 */
package chromecast.tv.cast.caster.tabs

import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.TabActivity
import chromecast.tv.cast.caster.WebView

/**
 * The browser's open tabs. currentIndex is -1 while there is no tab; adding a tab makes it the
 * current one.
 */
object TabInfo {
    lateinit var activity: TabActivity
    var currentIndex = -1
    val tabs = mutableListOf<Tab>()

    fun addTab(tab: Tab) {
        tabs.add(tab)
        currentIndex = tabs.size - 1
    }

    fun addTab(url: String) {
        val tab = Tab(activity)
        tab.findViewById<WebView>(R.id.web_view).loadUrl(url)
        addTab(tab)
    }

    /**
     * Throws while currentIndex is -1, so callers need at least one tab.
     */
    fun currentTab(): Tab = tabs[currentIndex]

    fun currentWebView(): WebView = currentTab().findViewById(R.id.web_view)

    fun count(): Int = tabs.size
}
