/*
 * Shows the stored Media rows through MediaAdapter under a Videos toolbar, handing the adapter
 * this activity as the other list screens do.
 */
package chromecast.tv.cast.caster.media

import android.os.Bundle
import chromecast.tv.cast.caster.ui.BaseListActivity

/**
 * The videos found on the pages browsed since the browser started.
 */
class MediaActivity : BaseListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showList("Videos", MediaAdapter().also { it.activity = this })
    }
}
