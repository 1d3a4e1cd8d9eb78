/*
 * Tests the saved playlist screen and the channel screen against a local HttpServer that serves an
 * M3U playlist, a redirect to it and an empty playlist. ChannelActivity reads the address extra
 * and fetches and parses the playlist in the background. It stores the channels in the database
 * and fills ChannelAdapter, whose filteredChannels the loaded helper polls. Free users see the
 * list wrapped with banner ads, while premium users, granted through
 * BillingClient.grantForTesting, get the plain adapter. A tapped channel first asks for a TV, then
 * casts to StandInTv and opens the cast controls.
 */
package chromecast.tv.cast.caster

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.bookmarks.IptvActivity
import chromecast.tv.cast.caster.channels.Channel
import chromecast.tv.cast.caster.channels.ChannelActivity
import chromecast.tv.cast.caster.channels.ChannelAdapter
import chromecast.tv.cast.caster.iptv.Iptv
import chromecast.tv.cast.sdk.CastControlsActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.clockbyte.admobadapter.bannerads.AdmobBannerRecyclerAdapterWrapper
import com.connectsdk.device.StandInTv
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

class IptvChannelTest : AppTest() {
    /**
     * Created by serve before each test and stopped by stopServing after it.
     */
    private lateinit var server: HttpServer
    /**
     * Port 0 makes the system pick a free port, so the real port is read back from the server.
     */
    private val base get() = "http://localhost:${server.address.port}"

    /**
     * Of the five entries, only three are expected to be kept; the entries titled Video site and
     * Blog are dropped. A group-title becomes the channel's info, and the text after the last
     * comma becomes its title.
     */
    private val playlist = """#EXTM3U
#EXTINF:-1 group-title="News" tvg-logo="",World News
http://tv.example/news.m3u8
#EXTINF:-1,Video site
https://www.youtube.com/watch?v=1
#EXTINF:-1 group-title="Sport",Sport One
http://tv.example/sport.m3u8
#EXTINF:-1,Blog
http://fluxustv.blogspot.com/live
#EXTINF:-1 group-title="News",Local News
http://tv.example/local.m3u8
"""

    @Before
    fun serve() {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Each handler waits, adds Location when one is given, then writes the body.
        fun answer(path: String, code: Int, body: String, location: String? = null) = server.createContext(path) {
            Thread.sleep(200) // as over a network: the screen has read the emptied table by then
            location?.let { l -> it.responseHeaders.add("Location", l) }
            val bytes = body.toByteArray()
            // -1 tells HttpServer that no body follows, which is the redirect's case; otherwise
            // the exact length is sent.
            it.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            it.responseBody.use { out -> out.write(bytes) }
        }
        answer("/list.m3u", 200, playlist)
        // The 302 points back to the playlist, so the fetch must follow redirects.
        answer("/moved", 302, "", "/list.m3u")
        answer("/empty.m3u", 200, "#EXTM3U\n")
        server.start()
    }

    @After
    fun stopServing() = server.stop(0)

    private fun channels(address: String): ChannelActivity =
        start(ChannelActivity::class.java, Intent(app, ChannelActivity::class.java).putExtra("address", address))

    private fun loaded(activity: ChannelActivity, count: Int): ChannelAdapter {
        // The fetch runs off the main thread, so this polls until count channels are filtered in.
        waitFor { activity.viewAdapter.filteredChannels.size == count }
        return activity.viewAdapter
    }

    @Test
    fun playlistsAreAddedListedOpenedAndRemoved() {
        val iptv = start(IptvActivity::class.java)
        iptv.findViewById<EditText>(R.id.iptv_name).setText("Home TV")
        iptv.findViewById<EditText>(R.id.iptv_address).setText("$base/list.m3u")
        iptv.findViewById<View>(R.id.iptv_add).performClick()
        val list = iptv.findViewById<RecyclerView>(R.id.recycler_view)
        // The playlist is saved in the background, so its row appears later.
        waitFor { list.adapter!!.itemCount == 1 }
        val row = rows(list)[0]
        assertEquals("Home TV", row.findViewById<TextView>(R.id.title).text)

        row.performClick()
        assertEquals("$base/list.m3u", started(iptv, ChannelActivity::class.java).getStringExtra("address"))
        // Two taps on remove open two confirm dialogs for the same row; confirming both must still
        // leave the list empty.
        row.findViewById<View>(R.id.remove).performClick()
        row.findViewById<View>(R.id.remove).performClick()
        for (dialog in ShadowDialog.getShownDialogs().takeLast(2)) { // both ask for the same row
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        assertEquals(0, list.adapter!!.itemCount)
        // The stored row must be gone as well.
        waitFor { inBackground { Database.db!!.iptvDao().getAll() }.isEmpty() }
    }

    @Test
    fun storedPlaylistsAreListedEvenOneTypedWithoutItsScheme() {
        inBackground {
            Database.db!!.iptvDao().insert(Iptv("Home TV", "$base/list.m3u"))
            // An address without a scheme is stored exactly as typed and must still be listed.
            Database.db!!.iptvDao().insert(Iptv("Kids", "tv.example/kids.m3u"))
        }
        val list = start(IptvActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Home TV", "Kids"), rows(list).map { it.findViewById<TextView>(R.id.title).text })
    }

    @Test
    fun channelsAreFetchedThroughRedirectsSearchedAndShownBetweenAds() {
        val activity = channels("$base/moved")
        val adapter = loaded(activity, 3)
        // The three kept channels stay in playlist order.
        assertEquals(listOf("World News", "Sport One", "Local News"), adapter.filteredChannels.map { it.title })
        // info holds the entry's group-title.
        assertEquals("Sport", adapter.filteredChannels[1].info)
        waitFor { inBackground { Database.db!!.channelDao().getAll().size } == 3 }

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val wrapper = list.adapter as AdmobBannerRecyclerAdapterWrapper
        // Three channels plus one banner make 4 items. Position 2 has a different view type, the
        // banner, while 0 and 3 are both channels.
        assertEquals(4, wrapper.itemCount)
        assertNotEquals(wrapper.getItemViewType(0), wrapper.getItemViewType(2))
        assertEquals(wrapper.getItemViewType(0), wrapper.getItemViewType(3))

        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Matching ignores case: news finds World News and Local News.
        search.setQuery("news", false)
        waitFor { adapter.filteredChannels.size == 2 }
        search.setQuery("", false)
        waitFor { adapter.filteredChannels.size == 3 }
        // A channel added directly counts at once, and a later search includes it, giving 3
        // matches.
        adapter.processAddItemDirectly(Channel("Late News", "http://tv.example/late.m3u8", "News", ""))
        assertEquals(4, adapter.itemCount)
        search.setQuery("news", false)
        waitFor { adapter.filteredChannels.size == 3 }
        adapter.clearList()
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun premiumUsersGetThePlainList() {
        // A purchased permanence item makes the user premium.
        BillingClient.grantForTesting(BillingClient.SkuType.INAPP, Purchase("chromecast.permanence", "t", Purchase.PurchaseState.PURCHASED, true))
        val activity = channels("$base/list.m3u")
        loaded(activity, 3)
        assertTrue(activity.findViewById<RecyclerView>(R.id.recycler_view).adapter is ChannelAdapter)
    }

    @Test
    fun noAddressOrAnEmptyListShowsNoChannelAndAnUnreachableAddressClosesTheScreen() {
        // Without an address extra, the screen lists nothing.
        assertEquals(0, start(ChannelActivity::class.java).viewAdapter.itemCount)
        val empty = channels("$base/empty.m3u")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // An empty playlist leaves the list empty and shows this toast.
        assertEquals("No channel found. Please check your url and try again", ShadowToast.getTextOfLatestToast())
        assertEquals(0, empty.viewAdapter.itemCount)

        // With the server stopped, the fetch fails and the screen finishes.
        server.stop(0)
        val unreachable = channels("$base/list.m3u")
        waitFor { unreachable.isFinishing }
    }

    @Test
    fun aTappedChannelIsCastOnceATvIsPicked() {
        val activity = channels("$base/list.m3u")
        loaded(activity, 3)
        val row = rows(activity.findViewById(R.id.recycler_view))[1]
        assertEquals("Sport One", row.findViewById<TextView>(R.id.title).text)
        row.performClick()
        // The first tap opens the TV picker and choosing its first entry connects; only the second
        // tap casts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        row.performClick()
        val tv = StandInTv.getInstance()
        assertEquals("http://tv.example/sport.m3u8", tv.url)
        // An .m3u8 stream is cast with the HLS MIME type.
        assertEquals("application/x-mpegurl", tv.mimeType)
        assertEquals("Sport One", tv.title)
        // The controls open after a delay, which 300 ms of looper time covers.
        idleFor(300)
        started(activity, CastControlsActivity::class.java)
    }
}
