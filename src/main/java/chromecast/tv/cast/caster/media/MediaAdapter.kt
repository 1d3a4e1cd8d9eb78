/*
 * Lists saved media in a RecyclerView and turns taps into cast actions. Rows are read from the
 * Room DAO on a background thread, then added on the UI thread in the query's newest-first order.
 * Tapping a row casts it, opens a connection, or shows the premium screen. The remove icon deletes
 * the row from both the list and the database.
 */
package chromecast.tv.cast.caster.media

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chromecast.tv.cast.caster.Database
import chromecast.tv.cast.caster.R
import chromecast.tv.cast.sdk.CastControlsActivity
import chromecast.tv.cast.sdk.CastManager
import com.bumptech.glide.Glide
import com.connectsdk.core.Util
import java.util.Date

class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only changed on the UI thread, by the loading runnables and the remove handler.
     */
    private var items: MutableList<Media> = mutableListOf()
    /**
     * Must be set before any row is bound, or Glide and click handling throw
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: MediaActivity

    init {
        // Loads the saved media off the main thread; the list itself changes on the UI thread
        AsyncTask.execute(Runnable {
            val db = Database.db

            val dao = db?.mediaDao()

            // Each row is posted and refreshed separately; a null database or DAO leaves the list
            // empty.
            dao?.getAll()?.forEach {
                Util.runOnUI {
                    items.add(it)
                    notifyDataSetChanged()
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_medias_adapter, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ViewHolder).view

        val media = items[position]

        view.findViewById<TextView>(R.id.title).text = media.title
        view.findViewById<TextView>(R.id.address).text = media.address
        // The time is read as epoch milliseconds.
        view.findViewById<TextView>(R.id.extra_info).text = Date(media.time).toLocaleString()

        // With no poster, the image comes from the media address itself, with a placeholder and a
        // 0.1 thumbnail while it loads.
        if (media.poster != "") {
            Glide.with(activity).load(media.poster).into(view.findViewById<ImageView>(R.id.videothumb))
        } else {
            Glide.with(activity)
                .load(media.address)
                .placeholder(R.drawable.videothum)
                .thumbnail(0.1f)
                .into(view.findViewById<ImageView>(R.id.videothumb))
        }

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                val manager = CastManager.getInstance()

                if (manager.isConnected) {
                    // Counts only connected taps. With totalTrial 3, the fourth tap and every
                    // later one show the premium screen when premium is enabled and the user isn't
                    // premium.
                    activity.countCast = activity.countCast + 1

                    if (activity.countCast > activity.totalTrial && activity.enablePremium && !activity.isPremiumUser()) {
                        activity.showPremium()
                    } else {
                        manager.playMedia(
                            media.address,
                            "video/mp4",
                            media.title,
                            media.time.toString(),
                            media.poster
                        )

                        // Opens the controls screen 300 ms after playback is requested.
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {
                            CastManager.getInstance().startControlsActivity(activity,
                                CastControlsActivity::class.java)
                        }, 300)
                    }
                } else {
                    // With no device connected, the tap only starts a connection and nothing is
                    // played.
                    manager.openConnection(activity)
                }
            }

        })

        view.findViewById<ImageView>(R.id.remove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                // Uses the holder's current position, because the position captured at bind time
                // goes stale once earlier rows are removed.
                val index = holder.getAdapterPosition()

                // The item may already be gone, e.g. after a quick second tap
                if (index == RecyclerView.NO_POSITION) {
                    return
                }

                // The delete runs in the background while the list updates at once, so the row
                // disappears without waiting for the database.
                AsyncTask.execute(Runnable {
                    Database.db?.mediaDao()?.delete(media)
                })

                items.removeAt(index)

                notifyItemRemoved(index)
            }
        })
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
