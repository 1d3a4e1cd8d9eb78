/*
 * Shows the stored bookmarks through BookmarkAdapter, handing it this activity so a tap can close
 * the screen.
 */
package chromecast.tv.cast.caster.bookmarks

import android.os.Bundle
import chromecast.tv.cast.caster.ui.BaseListActivity

class BookmarkActivity : BaseListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showList("Bookmarks", BookmarkAdapter().also { it.activity = this })
    }
}
