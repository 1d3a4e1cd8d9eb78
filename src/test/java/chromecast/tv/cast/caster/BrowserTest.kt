/*
 * Drives TabActivity, the tabbed browser, through Robolectric's WebView shadow. It covers the
 * built-in home page, what the address bar does with typed text, the bottom bar, opening and
 * switching tabs, settings that shape new WebViews, ad blocking in the request interceptor and
 * downloads. Tabs live in the static TabInfo list, so checks read TabInfo rather than the
 * activity, and loaded reports the last URL the shadow was asked to load. The recreation test
 * relies on the saved Bundle to bring back the current tab, or to start a single new tab once the
 * tab list is gone.
 */
package chromecast.tv.cast.caster

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.tabs.TabInfo
import chromecast.tv.cast.caster.tabs.TabListActivity
import com.yanzhenjie.album.Album
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BrowserTest : AppTest() {

    /**
     * Defaults to the current tab's WebView, looked up at each call.
     */
    private fun loaded(webView: WebView = TabInfo.currentWebView()) = shadowOf(webView).lastLoadedUrl

    private fun browse(): TabActivity = start(TabActivity::class.java)

    @Test
    fun browserOpensOnTheHomePageAndSearchesOrLoadsWhatIsTyped() {
        val activity = browse()
        assertEquals(1, TabInfo.count())
        assertEquals("caster://home", loaded())
        // Starting the browser configures the album library with the app's MediaLoader.
        assertTrue(Album.getAlbumConfig().albumLoader is MediaLoader)
        // The client's interceptor answers the caster home address with a built-in HTML page
        // instead of a network load.
        val home = TabInfo.currentWebView().webViewClient.shouldInterceptRequest(TabInfo.currentWebView(), request("caster://home"))!!
        assertEquals("text/html", home.mimeType)
        assertTrue(home.data.reader().readText().contains("<title>Home</title>"))

        val bar = activity.findViewById<AutoCompleteTextView>(R.id.address_bar)
        bar.setText("example.com")
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // One word containing a dot is taken as an address and gets the http scheme.
        assertEquals("http://example.com", loaded())
        bar.setText("cast a video")
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Text with spaces becomes a search query, and each space turns into +.
        assertEquals("https://www.google.com/search?q=cast+a+video", loaded())
        bar.setText("node.js & npm")
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Even with dots in it, text containing spaces is searched. The & is encoded as %26 so it
        // stays inside the q parameter.
        assertEquals("https://www.google.com/search?q=node.js+%26+npm", loaded())
    }

    @Test
    fun bottomBarActsOnTheCurrentTab() {
        val activity = browse()
        val webView = TabInfo.currentWebView()
        shadowOf(webView).pushEntryToHistory("http://a.example/")
        shadowOf(webView).pushEntryToHistory("http://b.example/")
        // Two history entries allow going back but not forward; refreshForwardButton updates both
        // buttons from that history.
        activity.refreshForwardButton()
        assertTrue(activity.findViewById<View>(R.id.backward).isEnabled)
        assertFalse(activity.findViewById<View>(R.id.forward).isEnabled)

        activity.findViewById<View>(R.id.rl_backward).performClick()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        // After one step back, forward becomes possible.
        assertTrue(activity.findViewById<View>(R.id.forward).isEnabled)
        activity.findViewById<View>(R.id.rl_forward).performClick()
        assertEquals(1, shadowOf(webView).goForwardInvocations)
        // The menu slot of the bottom bar reloads the page.
        activity.findViewById<View>(R.id.rl_menu).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        webView.loadUrl("http://b.example/")
        // Home returns to the home address even after another page was loaded.
        activity.findViewById<View>(R.id.rl_home).performClick()
        assertEquals("caster://home", loaded(webView))
    }

    @Test
    fun newTabsAreCountedListedAndSwitchedAndTheCurrentOneSurvivesRecreation() {
        // Built through a controller so that this same activity can later be paused, saved and
        // destroyed.
        val controller = Robolectric.buildActivity(TabActivity::class.java).setup()
        val activity = controller.get()
        idle()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.open_new_tab))
        assertEquals(2, TabInfo.count())
        assertEquals(1, TabInfo.currentIndex)
        // The badge shows the new tab count.
        assertEquals("2", activity.findViewById<TextView>(R.id.multiwindow_size).text)
        TabInfo.tabs[0].findViewById<WebView>(R.id.web_view).loadUrl("http://first.example/")

        activity.findViewById<View>(R.id.rl_multiwindow).performClick()
        val tabList = start(TabListActivity::class.java, started(activity, TabListActivity::class.java))
        val rows = rows(tabList.findViewById<RecyclerView>(R.id.recycler_view))
        // Each row is a TextView showing its tab's address; row 0 is the first tab.
        assertEquals("http://first.example/", (rows[0] as TextView).text)
        rows[0].performClick()
        assertEquals(0, TabInfo.currentIndex)
        assertTrue(tabList.isFinishing)

        val state = Bundle()
        controller.pause().saveInstanceState(state).stop().destroy()
        // Set to another index on purpose: the recreated activity must restore index 0 from the
        // saved Bundle.
        TabInfo.currentIndex = 1
        val recreated = Robolectric.buildActivity(TabActivity::class.java).setup(state).get()
        assertEquals(0, TabInfo.currentIndex)
        // The recreated screen shows the existing WebView of tab 0, not a new one.
        assertSame(TabInfo.tabs[0], recreated.findViewById<FrameLayout>(R.id.frame_layout).getChildAt(0))

        TabInfo.tabs.clear() // the process was ended: only the saved state is left
        val restored = Robolectric.buildActivity(TabActivity::class.java).setup(state).get()
        // With no tabs left, restoring from the Bundle starts exactly one new tab.
        assertEquals(1, TabInfo.count())
        assertSame(TabInfo.tabs[0], restored.findViewById<FrameLayout>(R.id.frame_layout).getChildAt(0))
    }

    @Test
    fun homeAndNewTabsFollowTheSettingsAndTheLastFinishedPage() {
        val settings = start(SettingsActivity::class.java)
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        // Every key the settings screen must offer.
        for (key in listOf("homepage", "javascript", "load_image", "viewport", "cookies", "3rd_party_cookies")) {
            assertNotNull(key, fragment.findPreference(key))
        }
        // Clicking the switch turns the stored javascript flag from its default true to false.
        fragment.findPreference<SwitchPreferenceCompat>("javascript")!!.performClick()
        assertFalse(prefs.getBoolean("javascript", true))
        prefs.edit().putString("homepage", "http://start.example/").commit()

        val activity = browse()
        val webView = TabInfo.currentWebView()
        // A new tab loads the homepage setting and applies the javascript setting.
        assertEquals("http://start.example/", loaded(webView))
        assertFalse(webView.settings.javaScriptEnabled)

        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        webView.loadUrl("http://news.example/today")
        idle()
        // Each finished page is stored under lastweb.
        assertEquals("http://news.example/today", prefs.getString("lastweb", null))
        activity.findViewById<View>(R.id.rl_home).performClick()
        // Home then goes to the last finished page rather than the homepage setting, and a new tab
        // does the same.
        assertEquals("http://news.example/today", loaded(webView))
        activity.addTab()
        assertEquals("http://news.example/today", loaded())
    }

    @Test
    fun adHostsGetAnEmptyResponseAndOtherHostsPass() {
        browse()
        val webView = TabInfo.currentWebView()
        val client = webView.webViewClient
        // A subdomain of the blocked host gets a response with an empty body.
        val blocked = client.shouldInterceptRequest(webView, request("https://stats.g.doubleclick.net/ad.js"))!!
        assertEquals(0, blocked.data.readBytes().size)
        // The bare blocked host is answered too, so the match covers the host and its subdomains.
        assertNotNull(client.shouldInterceptRequest(webView, request("https://doubleclick.net/")))
        // A null response lets the WebView load normally; the host name appearing only in the path
        // does not block the request.
        assertNull(client.shouldInterceptRequest(webView, request("https://example.com/doubleclick.net")))
        // A host that only ends in the same letters, without a dot before them, is not blocked.
        assertNull(client.shouldInterceptRequest(webView, request("https://notdoubleclick.net/")))
    }

    @Test
    fun downloadsAskForStorageFirstThenQueueTheFile() {
        val activity = browse()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.open_new_tab))
        // The download listener is read from the newly opened second tab.
        val listener = shadowOf(TabInfo.currentWebView()).downloadListener
        val manager = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

        // Without the storage permission, a download asks for it and queues nothing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        listener.onDownloadStart("http://files.example/docs/report.pdf", "agent", "", "application/pdf", 100)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(0, manager.requestCount)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        listener.onDownloadStart("http://files.example/docs/report.pdf", "agent", "", "application/pdf", 100)
        // A blob: address is not queued, so the count stays at 1.
        listener.onDownloadStart("blob:https://files.example/1", "agent", "", "application/pdf", 100)
        assertEquals(1, manager.requestCount)
        // The title is the last segment of the URL path.
        assertEquals("report.pdf", shadowOf(manager.getRequest(0)).title)
    }
}
