/*
 * Loads every bookmark on a background thread when built and publishes them on the UI thread;
 * after that, items is the list the rows show. A tap hands the address to TabInfo and closes the
 * screen. A removal deletes the row in the background while the list changes at once.
 */
package chromecast.tv.cast.caster.bookmarks

import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.Database
import chromecast.tv.cast.caster.R
import chromecast.tv.cast.caster.tabs.TabInfo
import com.connectsdk.core.Util

/**
 * Lists the bookmarks; a tap opens the page in a new tab, the cross removes it.
 */
class BookmarkAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<Bookmark>()
    /**
     * Must be set before the first tap, as BookmarkActivity does when it creates the adapter.
     */
    lateinit var activity: BookmarkActivity

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    init {
        AsyncTask.execute {
            // With no database the list stays empty.
            val bookmarks = Database.db?.bookmarkDao()?.getAll() ?: return@execute
            Util.runOnUI {
                items.addAll(bookmarks)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_sites_adapter, parent, false)
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ViewHolder).view
        val bookmark = items[position]
        view.findViewById<TextView>(R.id.title).text = bookmark.title
        view.findViewById<TextView>(R.id.address).text = bookmark.url
        view.findViewById<ImageView>(R.id.favicon).setImageResource(R.drawable.ic_public_black_24dp)
        view.setOnClickListener {
            // TabInfo.activity must already be set; the new tab becomes the current one.
            TabInfo.addTab(bookmark.url)
            activity.finish()
        }
        view.findViewById<ImageView>(R.id.remove).setOnClickListener {
            // Read at tap time because earlier removals shift the positions bound to rows.
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            AsyncTask.execute { Database.db?.bookmarkDao()?.delete(bookmark) }
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }
}
