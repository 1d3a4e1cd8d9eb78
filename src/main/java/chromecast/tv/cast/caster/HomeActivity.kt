/*
 * Sets up the database first and then shows four buttons. They open the tabbed browser, the saved
 * IPTV playlists, the channel list and the premium offer. BaseActivity supplies showPremium and
 * the after-launch prompts.
 */
package chromecast.tv.cast.caster

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import chromecast.tv.cast.caster.bookmarks.IptvActivity
import chromecast.tv.cast.caster.channels.ChannelActivity
import chromecast.tv.cast.caster.ui.BaseActivity

/**
 * The hub the launcher hands off to. BaseActivity shows the after-launch premium offer or rating
 * prompt only on this screen.
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every screen opened from here reads Database.db.
        Database.initDb(this)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<View>(R.id.open_browser).setOnClickListener {
            startActivity(Intent(this, TabActivity::class.java))
        }
        findViewById<View>(R.id.open_iptv).setOnClickListener {
            startActivity(Intent(this, IptvActivity::class.java))
        }
        // The channel list of this country, as remote config gives it.
        findViewById<View>(R.id.open_channels).setOnClickListener {
            // ChannelActivity reads its playlist from the "address" extra.
            // IptvActivity.startChanelActivity uses the same key, so both paths open the same
            // screen with a different list.
            startActivity(Intent(this, ChannelActivity::class.java).putExtra("address", chanelRadiosURL))
        }
        findViewById<View>(R.id.open_premium).setOnClickListener { showPremium() }
    }
}
