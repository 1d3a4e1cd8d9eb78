/*
 * Lists stored playlists through IptvAdapter and adds new ones from two text fields. Each new row
 * is written on a background thread, then appended to the adapter on the UI thread once stored.
 */
package chromecast.tv.cast.caster.bookmarks

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import chromecast.tv.cast.caster.Database
import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.channels.ChannelActivity
import chromecast.tv.cast.caster.iptv.Iptv
import chromecast.tv.cast.caster.iptv.IptvAdapter
import chromecast.tv.cast.caster.ui.BaseListActivity

/**
 * The saved IPTV playlists: a name and an m3u address each. A tap opens the playlist's channels.
 */
class IptvActivity : BaseListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = IptvAdapter().also { it.activity = this }
        // activity_iptv adds the name and address fields and the add button to the usual toolbar
        // and list.
        showList("IPTV playlists", adapter, R.layout.activity_iptv)

        findViewById<View>(R.id.iptv_add).setOnClickListener {
            val name = findViewById<EditText>(R.id.iptv_name)
            val address = findViewById<EditText>(R.id.iptv_address)
            val iptv = Iptv(name.text.toString(), address.text.toString().trim())
            // The fields are cleared before the write finishes; the Iptv object already holds
            // their text.
            name.text.clear()
            address.text.clear()
            AsyncTask.execute {
                Database.db?.iptvDao()?.insert(iptv)
                runOnUiThread {
                    adapter.playlists.add(iptv)
                    adapter.notifyItemInserted(adapter.playlists.size - 1)
                }
            }
        }
    }

    fun startChanelActivity(address: String) {
        startActivity(Intent(this, ChannelActivity::class.java).putExtra("address", address))
    }
}
