/*
 * Shows saved history rows in a RecyclerView, in the newest-first order the DAO returns them.
 * Construction starts a background load that appends rows on the UI thread. activity must be set
 * before any row is bound, because favicon loading and row taps use it. Tapping a row passes its
 * address to TabInfo.addTab and closes the activity. The remove button drops the row from the list
 * at once and deletes it from the database on a background thread.
 */
package chromecast.tv.cast.caster.history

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
import com.bumptech.glide.Glide
import com.connectsdk.core.Util
import java.net.URL
import java.util.Date

class HistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Additions are posted through Util.runOnUI, and removals come from click handlers.
     */
    private var items = mutableListOf<History>()
    lateinit var activity: HistoryActivity

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_sites_adapter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        val item = items[position]
        holder.view.findViewById<TextView>(R.id.title).apply {
            text = item.title
        }
        holder.view.findViewById<TextView>(R.id.address).apply {
            text = item.address
        }
        holder.view.findViewById<TextView>(R.id.extra_info).apply {
            // time is read as milliseconds since the epoch and shown in the device locale's date
            // and time format.
            val date = Date(item.time)
            text = date.toLocaleString()
        }/*glide*/

        // The favicon is requested over HTTPS from the root of the address's host. The placeholder
        // shows while it loads.
        val domainName = URL(item.address).host
        val favicon = "https://${domainName}/favicon.ico"
        Glide.with(activity)
            .load(favicon)
            .placeholder(R.drawable.ic_public_black_24dp)
            .into(holder.view.findViewById(R.id.favicon))
        holder.view.setOnClickListener {
            TabInfo.addTab(item.address)
            activity.finish()

        }
        holder.view.findViewById<ImageView>(R.id.remove).setOnClickListener {
            // adapterPosition is read at tap time because earlier removals shift the rows, so the
            // position given to onBindViewHolder may be stale.
            val pos = holder.adapterPosition
            // The row may already be gone, e.g. after a quick second tap
            if (pos == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            // The database delete runs off the UI thread and is not awaited, so the list change
            // below happens at once.
            AsyncTask.execute {
                val db = Database.db
                db?.historyDao()?.delete(item)
            }
            items.removeAt(pos)
            notifyItemRemoved(pos)

        }

    }

    init {
        // Loads all history in the background. Every row is added, with a full refresh, on the UI
        // thread.
        AsyncTask.execute {
            val db = Database.db
            val items = db?.historyDao()?.getAll()
            items?.forEach {
                Util.runOnUI {
                    this.items.add(it)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
