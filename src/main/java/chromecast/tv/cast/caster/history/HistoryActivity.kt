/*
 * Shows the stored history through HistoryAdapter under a History toolbar, handing the adapter
 * this activity.
 */
package chromecast.tv.cast.caster.history

import android.os.Bundle
import chromecast.tv.cast.caster.ui.BaseListActivity

class HistoryActivity : BaseListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showList("History", HistoryAdapter().also { it.activity = this })
    }
}
