/*
 * Tests the media list and casting. VideoFinder, the JavaScript interface on a tab's WebView,
 * turns a page report into Media rows. The browser's count button shows how many were found, and
 * MediaActivity lists them. Tapping a row first needs a TV, picked in a dialog through
 * CastManager; a later tap casts the row to StandInTv and opens CastControlsActivity. With premium
 * enabled, totalTrial in the remote config caps the casts, after which a tap opens PremiumActivity
 * instead.
 */
package chromecast.tv.cast.caster

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.bookmarks.PremiumActivity
import chromecast.tv.cast.caster.media.Media
import chromecast.tv.cast.caster.media.MediaActivity
import chromecast.tv.cast.caster.tabs.TabInfo
import chromecast.tv.cast.sdk.CastControlsActivity
import chromecast.tv.cast.sdk.CastManager
import com.connectsdk.device.StandInTv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MediaCastTest : AppTest() {
    /**
     * A singleton whose url, mimeType, title and playing state record what the app sent; AppTest
     * resets it after each test.
     */
    private val tv = StandInTv.getInstance()

    private fun mediaRows(activity: MediaActivity, size: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount == size }
        return rows(list)
    }

    /** Picks the stand-in TV in the device picker that the last tap opened. */
    private fun pickTv() {
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(StandInTv.NAME, shadowOf(picker).items.single())
        shadowOf(picker).clickOnItem(0)
        assertTrue(CastManager.getInstance().isConnected)
    }

    @Test
    fun videosReportedByAPageAreCountedListedAndRemoved() {
        // This row exists before the browser starts, and the browser is expected to clear the
        // table when it starts.
        inBackground { Database.db!!.mediaDao().insert(Media(null, "old", "http://old.example/a.mp4", "", 1)) }
        val browser = start(TabActivity::class.java)
        waitFor { inBackground { Database.db!!.mediaDao().getAll() }.isEmpty() }

        val finder = shadowOf(TabInfo.currentWebView()).getJavascriptInterface(VideoFinder.NAME) as VideoFinder
        inBackground {
            // The report gives the page address, a title and videoList, where each video lists its
            // sources. The empty source is expected to be skipped, leaving 2 videos.
            finder.report(
                """{"from": "http://videos.example/", "title": "Clips", "videoList": [
                {"sources": [{"source": "http://videos.example/one.mp4", "duration": 60}], "poster": "http://videos.example/one.jpg"},
                {"sources": [{"source": "http://videos.example/two.mp4"}, {"source": ""}]}]}"""
            )
        }
        // The count reaches the menu item after the background report.
        waitFor { browser.countButton?.title == "2" }
        assertTrue(browser.countButton!!.isVisible)

        // The menu item with id tab_list_button opens the media list.
        shadowOf(browser).clickMenuItem(R.id.tab_list_button)
        val media = start(MediaActivity::class.java, started(browser, MediaActivity::class.java))
        val rows = mediaRows(media, 2)
        // Compared as sets, so row order is not checked.
        assertEquals(setOf("http://videos.example/one.mp4", "http://videos.example/two.mp4"),
            rows.map { it.findViewById<TextView>(R.id.address).text.toString() }.toSet())
        // Removing a row drops it from the list and from the table.
        rows[0].findViewById<View>(R.id.remove).performClick()
        mediaRows(media, 1)
        waitFor { inBackground { Database.db!!.mediaDao().getAll().size } == 1 }
    }

    @Test
    fun aTapPicksATvThenCastsAndOpensTheControls() {
        inBackground { Database.db!!.mediaDao().insert(Media(null, "Clip", "http://videos.example/clip.mp4", "", 7)) }
        val media = start(MediaActivity::class.java)
        val row = mediaRows(media, 1)[0]
        row.performClick()
        pickTv()
        // The first tap only connects, so nothing has been cast yet.
        assertNull(tv.url)

        row.performClick()
        assertEquals("http://videos.example/clip.mp4", tv.url)
        // The MIME type is video/mp4, matching the .mp4 address.
        assertEquals("video/mp4", tv.mimeType)
        assertEquals("Clip", tv.title)
        assertTrue(tv.isPlaying)
        idleFor(300)
        val controls = start(CastControlsActivity::class.java, started(media, CastControlsActivity::class.java))
        assertTrue(controls.findViewById<TextView>(R.id.cast_title).text.contains("Clip"))
        val toggle = controls.findViewById<Button>(R.id.cast_play_pause)
        toggle.performClick()
        assertFalse(tv.isPlaying)
        // While paused, the toggle reads Play.
        assertEquals("Play", toggle.text)
        toggle.performClick()
        assertTrue(tv.isPlaying)
        // Stop halts playback and closes the controls.
        controls.findViewById<View>(R.id.cast_stop).performClick()
        assertFalse(tv.isPlaying)
        assertTrue(controls.isFinishing)
    }

    @Test
    fun pastTheTrialWithPremiumEnabledTheTapOpensPremiumInstead() {
        // With premium enabled, free users get a trial of 2 casts.
        remoteConfig("""{"enablePremium": true, "totalTrial": 2}""")
        inBackground { Database.db!!.mediaDao().insert(Media(null, "Clip", "http://videos.example/clip.mp4", "", 7)) }
        val media = start(MediaActivity::class.java)
        val row = mediaRows(media, 1)[0]
        // The tap that picks the TV is not counted, so the next two taps use up the trial and
        // countCast becomes 2.
        row.performClick()
        pickTv()
        row.performClick()
        row.performClick()
        assertEquals(2, media.countCast)
        // Stopping first means that a playing TV afterwards would show a third cast.
        tv.stop()
        row.performClick()
        // Past the trial, the tap opens PremiumActivity and nothing plays.
        started(media, PremiumActivity::class.java)
        assertFalse(tv.isPlaying)
    }

    @Test
    fun theCastItemOffersToDisconnectOnceConnected() {
        val menu = start(TabActivity::class.java).findViewById<Toolbar>(R.id.toolbar).menu
        // The cast item is visible before any connection.
        assertTrue(menu.findItem(R.id.cast_menu).isVisible)
        menu.performIdentifierAction(R.id.cast_menu, 0)
        pickTv()
        // Once connected, the item's title names the TV.
        assertEquals("Connected to " + StandInTv.NAME, menu.findItem(R.id.cast_menu).title)
        menu.performIdentifierAction(R.id.cast_menu, 0)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // Using the item again asks to disconnect; confirming ends both the CastManager connection
        // and the TV's.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(CastManager.getInstance().isConnected)
        assertFalse(tv.isConnected)
    }
}
