package chromecast.tv.cast.caster.channels

import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.Database
import chromecast.tv.cast.caster.R
import com.bumptech.glide.Glide
import com.connectsdk.core.Util

/**
 * Lists channels. channels holds every loaded channel. filteredChannels is what the list
 * shows, and the title filter narrows it.
 */
class ChannelAdapter(addressUrl: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {
    /**
     * getItemCount and onBindViewHolder read only this list. After an empty filter query it is a
     * copy of channels.
     */
    var filteredChannels: MutableList<Channel> = mutableListOf()
    var channels: MutableList<Channel> = mutableListOf()
    /**
     * Must be set before the first bind, because Glide and the row click both use it.
     */
    lateinit var activity: ChannelActivity
    /**
     * Reads every channel row on a background thread. Each row is appended to both lists, and its
     * change notice sent, on the UI thread.
     */
    fun processGetDataAndPublishOnView() {
        AsyncTask.execute {
            val db = Database.db
            val items = db?.channelDao()?.getAll()
            items?.forEach {
                try {
                    Util.runOnUI {
                        channels.add(it)
                        filteredChannels.add(it)
                        notifyItemInserted(filteredChannels.size - 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Notifies at once, on the caller's thread. indexOf returns the first equal entry, so a
     * duplicate channel reports the earlier position.
     */
    fun processAddItemDirectly(channel: Channel) {
        channels.add(channel)
        filteredChannels.add(channel)
        notifyItemInserted(filteredChannels.indexOf(channel))
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_channels_adapter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return filteredChannels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        val item = filteredChannels[position]
        holder.view.findViewById<TextView>(R.id.title).apply {
            text = item.title
        }
        holder.view.findViewById<TextView>(R.id.address).apply {
            text = item.address
        }
        holder.view.findViewById<TextView>(R.id.extra_info).apply {
            text = item.info
        }/*glide*/

        // With an empty thumbnail Glide is skipped, and the image view keeps what it showed
        // before.
        if (item.thumnail != "")
            Glide.with(activity)
                .load(item.thumnail)
                .placeholder(R.drawable.videothum)
                .into(holder.view.findViewById(R.id.videothumb))
        holder.view.setOnClickListener {
            activity.startDownloadAndStreaming(item)
        }

    }

    fun clearList() {
        channels.clear()
        filteredChannels.clear()
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // An empty query restores the full list as a copy, so adding a channel later does
                // not add it twice. The shown list is replaced only in publishResults, on the UI
                // thread.
                val filtered: MutableList<Channel> = if (charString.isEmpty()) {
                    ArrayList(channels)
                } else {
                    val matches: MutableList<Channel> = ArrayList()
                    for (row in channels) {
                        // Matches a case-insensitive substring of the title.
                        if (row.title.toLowerCase().contains(charString.toLowerCase())) {
                            matches.add(row)
                        }
                    }
                    matches
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                if (filterResults.values != null) {
                    // values is the list built in performFiltering, so this is the list the rows
                    // are drawn from.
                    filteredChannels = filterResults.values as ArrayList<Channel>
                }
                notifyDataSetChanged()
            }
        }
    }
    /**
     * Loading starts in the constructor, before activity can have been set.
     */
    init {
        processGetDataAndPublishOnView()
    }

}
