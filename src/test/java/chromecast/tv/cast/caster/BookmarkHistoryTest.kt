/*
 * Checks that bookmarks and history travel from the browser to their list screens and back. Pages
 * are bookmarked from the menu or recorded when they finish loading, stored through Room DAOs,
 * listed, removed and reopened in a new tab. Every DAO call runs in inBackground because Room
 * rejects the main thread. Checks use waitFor because the writes happen on worker threads. The
 * last test opens a database file left at an older schema version.
 */
package chromecast.tv.cast.caster

import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.bookmarks.BookmarkActivity
import chromecast.tv.cast.caster.history.HistoryActivity
import chromecast.tv.cast.caster.tabs.TabInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BookmarkHistoryTest : AppTest() {

    /**
     * Rows load from the database in the background, so this waits for the adapter to reach size
     * before laying the rows out.
     */
    private fun list(activity: android.app.Activity, size: Int): List<android.view.View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter!!.itemCount == size }
        return rows(list)
    }

    private fun address(row: android.view.View) = row.findViewById<TextView>(R.id.address).text.toString()

    @Test
    fun bookmarksAreAddedFromTheMenuListedOpenedAndRemoved() {
        val browser = start(TabActivity::class.java)
        for (url in listOf("http://one.example/", "http://two.example/")) {
            TabInfo.currentWebView().loadUrl(url)
            shadowOf(browser).clickMenuItem(R.id.add_bookmark)
        }
        // Both menu clicks write in the background; a count of 2 shows that neither bookmark was
        // dropped or stored twice.
        waitFor { inBackground { Database.db!!.bookmarkDao().getAll().size } == 2 }

        shadowOf(browser).clickMenuItem(R.id.show_bookmarks)
        val bookmarks = start(BookmarkActivity::class.java, started(browser, BookmarkActivity::class.java))
        val rows = list(bookmarks, 2)
        assertEquals(listOf("http://one.example/", "http://two.example/"), rows.map { address(it) })
        // Removing the first row must leave only the second address in the table.
        rows[0].findViewById<android.view.View>(R.id.remove).performClick()
        waitFor { inBackground { Database.db!!.bookmarkDao().getAll().map { it.url } } == listOf("http://two.example/") }

        // Tapping the remaining row opens its address in a new tab, making 2 tabs, and finishes
        // the list screen.
        list(bookmarks, 1)[0].performClick()
        assertEquals(2, TabInfo.count())
        assertEquals("http://two.example/", shadowOf(TabInfo.currentWebView()).lastLoadedUrl)
        assertTrue(bookmarks.isFinishing)
    }

    @Test
    fun finishedPagesAreListedNewestFirstOpenedAndRemoved() {
        val browser = start(TabActivity::class.java)
        val webView = TabInfo.currentWebView()
        // Makes the shadow fire page-finished callbacks for each loadUrl, which is what history
        // records.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        for (url in listOf("http://old.example/", "http://new.example/")) {
            webView.loadUrl(url)
            idle()
            // Keeps the two visits apart in time, which the newest-first order below relies on.
            Thread.sleep(5)
        }
        // The home address is loaded last; the table is expected to hold only the two visits, not
        // the home page.
        webView.loadUrl("caster://home")
        idle()
        waitFor { inBackground { Database.db!!.historyDao().getAll().size } == 2 }

        shadowOf(browser).clickMenuItem(R.id.show_history)
        val history = start(HistoryActivity::class.java, started(browser, HistoryActivity::class.java))
        val rows = list(history, 2)
        assertEquals(listOf("http://new.example/", "http://old.example/"), rows.map { address(it) })
        rows[0].findViewById<android.view.View>(R.id.remove).performClick()
        rows[0].findViewById<android.view.View>(R.id.remove).performClick() // a quick second tap
        // The two taps on one row must remove only that entry, leaving the older address.
        waitFor { inBackground { Database.db!!.historyDao().getAll().map { it.address } } == listOf("http://old.example/") }

        list(history, 1)[0].performClick()
        assertEquals(2, TabInfo.count())
        assertEquals("http://old.example/", shadowOf(TabInfo.currentWebView()).lastLoadedUrl)
        assertTrue(history.isFinishing)
    }

    @Test
    fun aDatabaseStoredByAnOlderVersionStillOpens() {
        Database.db!!.close()
        Database.db = null
        // The app's database file name; its parent folder may not exist yet in a fresh test.
        val file = app.getDatabasePath("hdchromecastdb").apply { parentFile!!.mkdirs() }
        // An empty file stamped with schema version 2; initDb must still open it, and the bookmark
        // table must read as empty.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply { version = 2 }.close()
        Database.initDb(app)
        assertEquals(0, inBackground { Database.db!!.bookmarkDao().getAll().size })
    }
}
