/*
 * Shows the saved Iptv rows from the Room database in a RecyclerView and lets the user open or
 * delete each one. On construction it reads all rows once off the UI thread and appends them to
 * playlists one at a time on the UI thread. Binding fills the title, address and info fields,
 * loads a favicon with Glide, sends a row tap to activity.startChanelActivity and asks for
 * confirmation before deleting. activity is lateinit, so it must be set before the first bind.
 */
package chromecast.tv.cast.caster.iptv

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.bookmarks.IptvActivity
import chromecast.tv.cast.caster.Database

import com.bumptech.glide.Glide
import com.connectsdk.core.Util

import java.net.URL

class IptvAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for getItemCount and binding; it is only changed on the UI thread, so each
     * change lines up with its notify call.
     */
    var playlists: MutableList<Iptv> = mutableListOf()
    lateinit var activity: IptvActivity

    /**
     * If Database.db is null at construction, the list stays empty. Calling the loader again
     * appends every row a second time, because playlists is not cleared first.
     */
    init {processingGetDataFromDbAndPublishOnView()}

    fun processingGetDataFromDbAndPublishOnView() {
        // Room queries run on a background thread here; list changes and their notifications are
        // posted back to the UI thread.
        AsyncTask.execute {
            val dao: IptvDao? = Database.db?.iptvDao()
            val items: List<Iptv>? = if (Database.db != null && dao != null) {dao.getAll()} else null
            if (items != null) {
                for (item in items) {
                    try {
                        Util.runOnUI(Runnable {
                            playlists.add(item)
                            // Each item is posted on its own, so the index is taken when the post
                            // runs; three rows give inserts at 0, 1 and 2.
                            notifyItemInserted(playlists.size - 1)
                        })
                    } catch (e: Exception) {e.printStackTrace()}
                }
            }
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val  view = LayoutInflater.from(parent.context).inflate(R.layout.view_sites_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return playlists.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val playlist = playlists[position]
        val title: TextView = viewHolder.view.findViewById(R.id.title)
        title.text = playlist.title

        val address: TextView = viewHolder.view.findViewById(R.id.address)
        address.text = playlist.address

        val extraInfo: TextView = viewHolder.view.findViewById(R.id.extra_info)
        extraInfo.text = playlist.info

        // Only an http(s) address gets a favicon. Anything else, such as an address typed without
        // its scheme, would make URL() throw.
        if (URLUtil.isNetworkUrl(playlist.address)) {
            val host: String = URL(playlist.address).host
            Glide.with(activity)
                .load("https://" + host + "/favicon.ico")
                .placeholder(R.drawable.ic_public_black_24dp)
                .into(viewHolder.view.findViewById<ImageView>(R.id.favicon))
        }

        viewHolder.view.setOnClickListener { activity.startChanelActivity(playlist.address) }

        val removeButton: ImageView = viewHolder.view.findViewById(R.id.remove)
        removeButton.setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            builder.setTitle("Remove Bookmark?")
            builder.setPositiveButton("Yes", DialogInterface.OnClickListener {
                    dialog: DialogInterface?, which: Int ->
                val removePosition = viewHolder.adapterPosition
                // The row may already be gone, e.g. after confirming a second dialog for it
                if (removePosition == RecyclerView.NO_POSITION) {
                    return@OnClickListener
                }
                // Room deletes by primary key, so the row with this address is removed. The list
                // update below does not wait for this background delete.
                AsyncTask.execute {
                    val dao: IptvDao? = Database.db?.iptvDao()

                    if (Database.db != null && dao != null) {
                        dao.delete(playlist)}
                }
                playlists.removeAt(removePosition)
                notifyItemRemoved(removePosition)
            })
            builder.setNegativeButton("No", DialogInterface.OnClickListener {
                    dialog, which ->  // do nothing
            })
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }
}
